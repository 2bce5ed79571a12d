/*
 * Hosts the logout screen. start launches it from a context, and onCreate sets the activity_logout
 * layout, then applies the default background and toolbar action bar through ViewUtils.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.utils.ViewUtils;

public class LogoutActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_logout);
        // Both ViewUtils calls come after setContentView, so the layout's views already exist when
        // they run.
        ViewUtils.setDefaultBackground(this);
        ViewUtils.getToolbarActionBar(this);
    }
}

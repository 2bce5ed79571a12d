/*
 * Hosts the FAQ screen. start launches it from a given context, onCreate sets the activity_faq
 * layout, and onStart records a Frequently Asked Questions screen view.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public class FaqActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, FaqActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_faq);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so every return to it counts as
        // another screen view.
        AppComponents.getAppManager().getAnalytics().trackScreen("Frequently Asked Questions");
    }
}

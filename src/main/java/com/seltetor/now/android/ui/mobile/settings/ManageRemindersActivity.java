/*
 * Shows the reminders layout, titles the toolbar with the reminders string, applies the default
 * background and reports a screen view on every start.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.utils.ViewUtils;

public class ManageRemindersActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageRemindersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_manage_reminders);
        ViewUtils.getToolbarActionBar(this).setTitle(Strings.reminders);
        ViewUtils.setDefaultBackground(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Since this runs in onStart rather than onCreate, coming back to the screen is tracked
        // again.
        AppComponents.getAppManager().requireTrackingManager().trackScreen("Manage Reminders");
    }
}

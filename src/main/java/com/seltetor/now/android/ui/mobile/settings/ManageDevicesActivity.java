/*
 * Shows the manage-devices layout with the default background and toolbar, forwards
 * runtime-permission results to EasyPermissions and reports a screen view each time the activity
 * starts.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.utils.ViewUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class ManageDevicesActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageDevicesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_manage_devices);
        ViewUtils.setDefaultBackground(this);
        ViewUtils.getToolbarActionBar(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions dispatches the result to permission callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reports another view.
        AppComponents.getAppManager().requireTrackingManager().trackScreen("Manage Devices");
    }
}

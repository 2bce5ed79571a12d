/*
 * Hosts the settings screen, which can be opened through launch or rebuilt with a back stack from
 * any of the listed deep links by the app navigator. onCreate sets the layout and then applies
 * window flags, orientation and theme. Each start reports the screen to analytics, and each pause
 * requests a StartApp ad. Permission results are passed to EasyPermissions so this activity can
 * get its callbacks.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.utils.ViewUtils;
import com.startapp.sdk.adsbase.StartAppAd;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingsActivity extends AppCompatActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Keep
    @DeepLink({"http://media.example/settings",
              "https://media.example/settings",
              "mediaapp://media.example/settings",
              "http://media.example/settings/videoquality",
              "https://media.example/settings/videoquality",
              "mediaapp://media.example/settings/videoquality",
              "http://media.example/mediaappphone://{phone_number}",
              "https://media.example/mediaappphone://{phone_number}",
              "mediaapp://media.example/mediaappphone://{phone_number}",
              "http://media.example/notifications/enable",
              "https://media.example/notifications/enable",
              "mediaapp://media.example/notifications/enable"})
    public static TaskStackBuilder deepLinkTask(Context context, Bundle parameters) {
        // The navigator is obtained with the application context rather than the caller's. It
        // builds the task stack for this activity from the deep link parameters.
        return AppComponents.getAppManager().getNavigator(context.getApplicationContext())
                .buildDeepLinkStack(SettingsActivity.class, parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppComponents.getAppManager().getUserDeviceApi();
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_settings);
        // All three ViewUtils calls run after setContentView, so they act on an activity whose
        // layout is already in place.
        ViewUtils.applyWindowFlags(this);
        ViewUtils.applyOrientation(this);
        ViewUtils.applyTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up button behaves like the back button, so it returns to whatever screen is
        // below rather than to a fixed parent.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override protected void onPause() {
        timber.log.Timber.d("onPause");
        super.onPause();
        // The ad is requested after super.onPause on every pause, including when the user leaves
        // the screen with back or Up.
        StartAppAd.showAd(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions receives this activity as a receiver, so it can send granted or denied
        // callbacks to it when it implements the library's callback interface.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override protected void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("Settings");
        // The screen detail is cleared with null so that no detail is reported together with the
        // Settings screen.
        AppComponents.getAppManager().getAnalytics().setScreenDetail(null);
    }
}

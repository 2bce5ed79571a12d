/*
 * Opens the user's mail app with a prefilled feedback message, then closes itself. onCreate calls
 * sendFeedbackEmail, which gathers the device id, refresh token, support info and build details
 * into the message body. It then starts an ACTION_SEND intent and shows a review prompt. The
 * activity finishes whether or not a mail client was found, and onStart records a Contact Us
 * screen view.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.utils.DeviceInfo;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.network.di.NetworkModule;
import app.mobile.common.resources.AppStrings;
import app.mobile.common.review.prompt.ReviewPrompt;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;
public class ContactUsActivity extends PreferenceActivity {

    private void sendFeedbackEmail() {
        // Placeholder kept when the DRM device id can't be read, so the email still goes out.
        String deviceId = "N/A";
        try {
            deviceId = NetworkModule.INSTANCE.getDeviceInfoService().getDeviceId();
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            Timber.e(e, "failed to get device id");
        }

        try {
            SessionManager sessionManager = AppComponents.getAppManager().getSessionManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(AppStrings.contact_us_email_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(AppStrings.dstv_now_like_to_provide_feedback));
            // The refresh token serves as the user code. A null or empty token becomes "N/A".
            String userCode = sessionManager.getRefreshToken();
            if (TextUtils.isEmpty(userCode)) {
                userCode = "N/A";
            }
            DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
            // The format string's placeholders are filled in this order: user code, support info,
            // device id, Build.SERIAL, model, incremental build version, then the DeviceInfo text.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(AppStrings.contact_us_email_structure), userCode, NetworkModule.INSTANCE.getConfig().getSupportInfo(), deviceId, Build.SERIAL, Build.MODEL, Build.VERSION.INCREMENTAL, deviceInfo.toString()));
            startActivity(intent);
            new ReviewPrompt().show(this, true);
            
        } catch (ActivityNotFoundException ex) {
            // No app handles message/rfc822, so a toast tells the user instead of crashing.
            Toast.makeText(this, getString(AppStrings.contact_us_no_mail_clients), Toast.LENGTH_LONG).show();
        }

        // Runs on both the success path and the no-mail-client path, so the activity never stays
        // open as a screen of its own.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendFeedbackEmail();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to EasyPermissions, which dispatches them to callbacks on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("Contact Us");
    }
}

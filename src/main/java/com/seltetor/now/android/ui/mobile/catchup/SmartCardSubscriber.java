package com.seltetor.now.android.ui.mobile.catchup;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;
import com.seltetor.now.android.ui.mobile.Strings;

import rx.SingleSubscriber;

/**
 * Opens the smart-card auth link that the session returns in a viewer; on error shows a toast.
 * Both outcomes are dropped once the activity is finishing.
 */
class SmartCardSubscriber extends SingleSubscriber<String> {

    final VodBaseVideoPlayerActivity activity;

    SmartCardSubscriber(VodBaseVideoPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(String authLink) {
        if (activity.isFinishing()) {
            return;
        }

        Uri uri = Uri.parse(EnvironmentHolder.getEnvironment().buildSmartcardsUrl(authLink));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onError(Throwable e) {
        if (activity.isFinishing()) {
            return;
        }

        Toast.makeText(activity.getApplicationContext(), Strings.video_addsmartcard_error, Toast.LENGTH_LONG).show();
    }
}

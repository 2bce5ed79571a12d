/*
 * Handles a single RxJava result that yields an auth link. On success it builds the smartcards URL
 * for the current environment and opens it with an ACTION_VIEW intent; on error it shows a long
 * toast.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.seltetor.now.android.ui.mobile.Strings;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;

import rx.SingleSubscriber;

class SmartcardLinkSubscriber extends SingleSubscriber<String> {
    final TvGuideItemDetailActivity activity;

    SmartcardLinkSubscriber(TvGuideItemDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(String authLink) {
        // Both callbacks stop once the activity is finishing, so nothing is started or shown from
        // a closing screen.
        if (activity.isFinishing()) {
            return;
        }

        Uri authedLayby = Uri.parse(EnvironmentHolder.getEnvironment().buildSmartcardsUrl(authLink));
        Intent associateWithLayby = new Intent(Intent.ACTION_VIEW, authedLayby);
        // startActivity throws ActivityNotFoundException if no installed app handles the URI.
        activity.startActivity(associateWithLayby);
    }

    @Override
    public void onError(Throwable e) {
        if (activity.isFinishing()) {
            return;
        }

        Toast.makeText(activity.getApplicationContext(),
                Strings.video_addsmartcard_error,
                Toast.LENGTH_LONG).show();
    }
}

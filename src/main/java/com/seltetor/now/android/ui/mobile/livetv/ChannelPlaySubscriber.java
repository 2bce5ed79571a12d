/*
 * Receives a URL from an rx Single on behalf of a ChannelsFragment. On success it rewrites the URL
 * through the current environment and opens it with an ACTION_VIEW intent; on error it shows a
 * long toast. Both callbacks do nothing once the fragment is detached or being removed.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;
import com.seltetor.now.android.ui.mobile.Strings;

import rx.SingleSubscriber;

class ChannelPlaySubscriber extends SingleSubscriber<String> {

    final ChannelsFragment fragment;

    ChannelPlaySubscriber(ChannelsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String url) {
        // The Single may complete after the fragment has left; starting an activity or showing a
        // toast from it is then skipped.
        if (fragment.isDetached() || fragment.isRemoving()) {
            return;
        }

        // The URL passes through the current environment's buildSmartcardsUrl before it is parsed.
        Uri uri = Uri.parse(EnvironmentHolder.getEnvironment().buildSmartcardsUrl(url));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        fragment.startActivity(intent);
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.isDetached() || fragment.isRemoving()) {
            return;
        }

        Toast.makeText(fragment.getActivity(), Strings.video_addsmartcard_error, Toast.LENGTH_LONG).show();
    }
}

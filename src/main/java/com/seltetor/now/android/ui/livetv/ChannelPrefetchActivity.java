/*
 * Loads a channel's metadata from the id in the launching intent and immediately starts playing
 * it, closing itself either way. The view model is built per channel id and its metadata LiveData
 * drives the flow: a failed result ends the activity, a successful one hands the data to the
 * navigator with an analytics id and then finishes.
 */
package com.seltetor.now.android.ui.livetv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.epg.VideoMetadataViewModel;
import com.seltetor.now.android.ui.LayoutIds;

public class ChannelPrefetchActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_channel_prefetch);

        // A missing extra yields a null id, which is passed to the factory as is.
        String channelId = getIntent().getStringExtra("channel_id");

        ViewModelProvider viewModelProvider = new ViewModelProvider(this,
            new VideoMetadataViewModel.VideoMetadataViewModelFactory(channelId));

        VideoMetadataViewModel videoMetadataViewModel = viewModelProvider
            .get(VideoMetadataViewModel.class);

        // Each emitted result either ends the activity on error or starts playback.
        videoMetadataViewModel.getMetadata().observe(this, asyncResult -> {
            if (asyncResult == null) {
                throw new IllegalStateException("This should never be null");
            }
            Throwable throwable = asyncResult.getException();
            if (throwable != null) {
                timber.log.Timber.e(throwable, "Failed to get channel metadata");
                finish();
                return;
            }

            // the channel was opened from a dynamic shortcut or a deep link
            String method = getIntent().getBooleanExtra("dynamic_shortcut", false) ?
                "Quick Action" : "Deep Link";
            AnalyticsListener.RequestParamsBuilder actionPayload = new AnalyticsListener.RequestParamsBuilder();
            actionPayload.setId(method);
            // Playback starts at a zero duration with the metadata as content; the payload id
            // tells analytics whether a shortcut or a deep link opened the channel.
            AppComponents.getAppManager().getNavigator(this)
                .playVideo(asyncResult.getData(), actionPayload, null, org.threeten.bp.Duration.ZERO, null);
            // Finishing after the hand-off keeps this screen out of the back stack.
            finish();
        });
    }
}

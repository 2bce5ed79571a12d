package com.seltetor.now.android.ui.mobile.player;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.core.app.TaskStackBuilder;

import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import org.threeten.bp.Duration;

/**
 * Host of {@link PlayerFragment} for live channels. It plays from the live edge with no stream
 * keys and no follow-on videos; the fragment adds the channel browse sheet for live metadata.
 */
public class LiveTvPlayerActivity extends PlayerActivity {

    public static void start(Context context, VideoMetadata metadata,
                             AnalyticsListener.RequestParamsBuilder contentDiscover,
                             AdRequestModel adRequest) {
        context.startActivity(createIntent(context, LiveTvPlayerActivity.class, metadata,
                contentDiscover, adRequest, Duration.ZERO, null, null));
    }

    public static void launch(Context context, VideoMetadata metadata,
                              AnalyticsListener.RequestParamsBuilder contentDiscover,
                              AdRequestModel adRequest) {
        start(context, metadata, contentDiscover, adRequest);
    }

    /**
     * Deep link entry (livetv/play/{channel_id}): the navigator swaps this activity for the
     * channel prefetch screen, which loads the channel and then starts playback.
     */
    @Keep
    public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
        return AppComponents.getAppManager()
                .getNavigator(context.getApplicationContext())
                .buildDeepLinkStack(LiveTvPlayerActivity.class, extras);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_live_tv_player;
    }
}

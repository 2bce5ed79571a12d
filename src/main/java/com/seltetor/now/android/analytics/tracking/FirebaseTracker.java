/*
 * Turns player and settings callbacks into Firebase Analytics events. Each handler builds a fresh
 * Bundle and adds its own fields. For video events it then calls addVideoParams for title,
 * identifiers and category, and addCommonParams for device fields. It logs the Bundle under a
 * fixed event name through the one FirebaseAnalytics instance held in analytics.
 */
package com.seltetor.now.android.analytics.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import app.network.di.NetworkModule;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Integrates Firebase Analytics by implementing {@link AnalyticsListener}
 * interface.
 *
 */
public class FirebaseTracker implements AnalyticsListener {

    private final FirebaseAnalytics analytics;

    public FirebaseTracker(Context context) {
        // FirebaseAnalytics.getInstance returns the process-wide instance, so creating several
        // trackers does not create several analytics clients.
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    //--------------------------------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------------------------------

    private void addCommonParams(Bundle bundle) {
        // Read on every event, not cached, so AppComponents must be initialised before the first
        // event is logged.
        String base36Id = AppComponents.getAppManager().getDeviceIdentity().getBase36Id();
        bundle.putString("base36id", base36Id);
        bundle.putString("device_brand", Build.BRAND);
        bundle.putString("device_model", Build.MODEL);
        // Depends on the static NetworkModule.analyticsConfig being set before any event arrives.
        bundle.putString("device_type", NetworkModule.analyticsConfig.getDeviceInfo().getDeviceType());
    }

    private void addSkipParam(Bundle bundle, boolean forward) {
        bundle.putString("skip_button", forward ? "skip_forward_centered" : "skip_backward_centered");
    }

    private void addVideoParams(VideoMetadata metadata, Bundle bundle) {
        // Live and catch-up content use different title keys. Only catch-up content also gets a
        // program title.
        if(metadata.isLiveFlag()) {
            bundle.putString("livetv_channel_title", metadata.getTitle());
        } else {
            String title = metadata.getTitle();
            bundle.putString("catchup_video_title", title);
            String seriesTitle = metadata.getSeriesTitle();
            // Programs without a series fall back to their own title. Example: title "Episode 3"
            // with an empty series title logs "Episode 3" under both catch-up keys.
            if(StringUtils.isEmpty(seriesTitle)) {
                seriesTitle = title;
            }
            bundle.putString("catchup_program_title", seriesTitle);
        }
        bundle.putString("man_item_id", metadata.getExtendedManItemId());
        bundle.putString("genrefid", metadata.getGenRefId());

        // Downloaded takes precedence over live: a downloaded item with the live flag set is still
        // categorised as DOWNLOAD. STREAMING applies only when neither flag is set.
        ContentCategory category = metadata.isDownloaded() ? ContentCategory.DOWNLOAD : (metadata.isLiveFlag() ? ContentCategory.LIVE : ContentCategory.STREAMING);

        bundle.putString("category", category.getValue());
    }

    //--------------------------------------------------------------------------------------------
    // Event Tracking
    //--------------------------------------------------------------------------------------------

    @Override
    public void onPlaybackDelay(VideoMetadata metadata, org.threeten.bp.Duration loadTime, String requestId) {
        Bundle bundle = new Bundle();
        // getSeconds keeps only whole seconds, so a load time of 2.7 s is logged as 2.
        bundle.putLong("playback_delay_seconds", loadTime.getSeconds());
        addVideoParams(metadata, bundle);
        addCommonParams(bundle);
        analytics.logEvent("playback_delay", bundle);
    }

    @Override
    public void onPlaybackFailed(VideoMetadata metadata, ExoPlaybackException error, String requestId) {
        Bundle bundle = new Bundle();
        // If the exception has no message, the key is stored with a null value rather than left
        // out.
        bundle.putString("error_message", error.getMessage());
        addVideoParams(metadata, bundle);
        addCommonParams(bundle);
        analytics.logEvent("playback_error", bundle);
    }

    @Override
    public void onPlaybackStateChanged(VideoMetadata metadata, int state) {
        // Track playback state
        String stateString = null;

        Bundle bundle = new Bundle();

        // Only codes 0 and 2 through 7 have names. Code 1 or any other value leaves stateString
        // null, so the debug log prints null and no event is logged.
        switch (state) {
            case 0:
                stateString = "NONE";
                break;
            case 2:
                stateString = "PAUSED";
                break;
            case 3:
                stateString = "PLAYING";
                break;
            case 4:
                stateString = "FASTFORWARD";
                break;
            case 5:
                stateString = "REWIND";
                break;
            case 6:
                stateString = "BUFFERING";
                break;
            case 7:
                stateString = "ERROR";
                break;
        }

        timber.log.Timber.d("TRACK STATE: %s", stateString);

        if(stateString != null) {
            bundle.putString("state", stateString);

            addVideoParams(metadata, bundle);
            addCommonParams(bundle);

            analytics.logEvent("playback_state", bundle);
        }
    }

    @Override
    public void onSettingsChanged(ParamMap params) {
        Bundle bundle = new Bundle();

        // Keys other than the four listed are skipped silently.
        for(String key : params.keySet()) {
            switch (key) {
                case "pref_live_stream_timeout_int":
                case "pref_max_bitrate":
                    // The value must be a non-null Long. Another type throws ClassCastException,
                    // and null fails when unboxed for putLong. The same rule holds for Boolean
                    // with kids_pin_state.
                    bundle.putLong(key, (Long)params.get(key));
                    break;
                case "kids_pin_state":
                    bundle.putBoolean(key, (Boolean) params.get(key));
                    break;
                case "kids_pin_action":
                    bundle.putString(key, (String) params.get(key));
                    break;
            }
        }

        addCommonParams(bundle);
        // The event is logged even when no key matched, carrying only the device fields.
        analytics.logEvent("settings_change", bundle);
    }

    @Override
    public void onMetadataLoaded(VideoMetadata metadata, org.threeten.bp.Duration loadTime, String requestId, boolean isAd, RequestParamsBuilder parameterBuilder) {
        Bundle bundle = new Bundle();
        // The "position" parameter holds the metadata load time in whole seconds, not a playback
        // position.
        bundle.putLong("position", loadTime.getSeconds());
        addVideoParams(metadata, bundle);
        addCommonParams(bundle);
        analytics.logEvent("playback_start", bundle);
    }

    @Override
    public void onSkipBackward(VideoMetadata metadata) {
        timber.log.Timber.d("TRACK SKIP BACKWARD: %s", metadata.getMediaId());

        Bundle bundle = new Bundle();
        addVideoParams(metadata, bundle);
        // The skip direction is the only field that separates the backward event from the forward
        // one, since both use the event name playback_skip.
        addSkipParam(bundle, false);
        addCommonParams(bundle);
        analytics.logEvent("playback_skip", bundle);
    }

    @Override
    public void onPictureInPicture(VideoMetadata metadata) {
        timber.log.Timber.d("TRACK PIP (PICTURE IN PICTURE) EVENT: %s", metadata.getMediaId());

        Bundle bundle = new Bundle();
        addVideoParams(metadata, bundle);
        addCommonParams(bundle);
        analytics.logEvent("playback_picture_in_picture", bundle);
    }

    @Override
    public void onSkipForward(VideoMetadata metadata) {
        timber.log.Timber.d("TRACK SKIP FORWARD: %s", metadata.getMediaId());

        Bundle bundle = new Bundle();
        addVideoParams(metadata, bundle);
        addSkipParam(bundle, true);
        addCommonParams(bundle);
        analytics.logEvent("playback_skip", bundle);
    }

}

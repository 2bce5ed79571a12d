/*
 * Provides three static entry points (start, startPlayer, launch) that all go through
 * createIntent. createIntent packs the video, ad request, position, lists and discovery data as
 * extras. Subclasses such as LiveTvPlayerActivity reuse createIntent with their own class and
 * override getLayoutId. onCreate adds the fragment and registers a lifecycle callback; when the
 * fragment's view is created, playFromIntent reads the extras back and calls playVideo.
 * onPlayerStopped finishes the activity when it is stopped while in picture-in-picture.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.offline.StreamKey;
import com.note.stopwatch.R;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.utils.ContentDiscoverIntents;

import org.threeten.bp.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen host of {@link PlayerFragment} for catch-up, downloaded and test streams. The video,
 * ad request, start position, stream keys and follow-on videos travel as intent extras and are
 * handed to the fragment once its view exists.
 */
public class PlayerActivity extends FragmentActivity implements PlayerHost {

    /**
     * createIntent writes these keys and playFromIntent reads them. They are package-visible.
     */
    static final String ARG_VIDEO = "arg_video";
    static final String ARG_AD_REQUEST = "arg_ad_request";
    static final String ARG_RESUME_POSITION = "resume_position";
    static final String ARG_STREAM_KEYS = "stream_keys";
    static final String ARG_VIDEO_LIST = "video_list";

    /**
     * The tag lets playFromIntent find the fragment added in onCreate.
     */
    private static final String TAG_PLAYER = "player_fragment";

    /**
     * This flag allows only one hand-over per instance. It is not saved, so a recreated activity
     * hands the video over again.
     */
    private boolean playbackStarted;

    public static void start(Context context, VideoMetadata metadata,
                             AnalyticsListener.RequestParamsBuilder contentDiscover,
                             AdRequestModel adRequest, Duration startPosition,
                             List<StreamKey> streamKeys, List<VideoMetadata> videoList) {
        // start, startPlayer and launch do the same thing.
        context.startActivity(createIntent(context, PlayerActivity.class, metadata, contentDiscover,
                adRequest, startPosition, streamKeys, videoList));
    }

    public static void startPlayer(Context context, VideoMetadata metadata,
                                   AnalyticsListener.RequestParamsBuilder contentDiscover,
                                   AdRequestModel adRequest, Duration startPosition,
                                   List<StreamKey> streamKeys, List<VideoMetadata> videoList) {
        start(context, metadata, contentDiscover, adRequest, startPosition, streamKeys, videoList);
    }

    public static void launch(Context context, VideoMetadata metadata,
                              AnalyticsListener.RequestParamsBuilder contentDiscover,
                              AdRequestModel adRequest, Duration startPosition,
                              List<StreamKey> streamKeys, List<VideoMetadata> videoList) {
        start(context, metadata, contentDiscover, adRequest, startPosition, streamKeys, videoList);
    }

    static Intent createIntent(Context context, Class<?> activityClass, VideoMetadata metadata,
                               AnalyticsListener.RequestParamsBuilder contentDiscover,
                               AdRequestModel adRequest, Duration startPosition,
                               List<StreamKey> streamKeys, List<VideoMetadata> videoList) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(ARG_VIDEO, metadata);
        intent.putExtra(ARG_AD_REQUEST, adRequest);
        intent.putExtra(ARG_RESUME_POSITION, startPosition);
        // Null lists are not written. playFromIntent then reads null: stream keys become an empty
        // list and the video list stays null.
        if (streamKeys != null) {
            intent.putParcelableArrayListExtra(ARG_STREAM_KEYS, new ArrayList<>(streamKeys));
        }
        if (videoList != null) {
            intent.putParcelableArrayListExtra(ARG_VIDEO_LIST, new ArrayList<>(videoList));
        }
        ContentDiscoverIntents.writeDiscoverData(intent, contentDiscover);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * LiveTvPlayerActivity overrides this to use its own layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_mobile_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The fragment's presenter exists once its view is created, and its onStart reads the
        // video: the video is handed over in between, once per activity instance.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // The callback runs for every fragment view in this manager, so it filters by type
                // and by the flag.
                if (!playbackStarted && f instanceof PlayerFragment) {
                    playbackStarted = true;
                    playFromIntent(getIntent());
                }
            }
        }, false);
        // The callback is registered before this commit, so it is in place whenever the fragment's
        // view is created.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mobile_player_container, new PlayerFragment(), TAG_PLAYER)
                    .commitNow();
        }
    }

    private void playFromIntent(Intent intent) {
        PlayerFragment fragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLAYER);
        VideoMetadata metadata = intent.getParcelableExtra(ARG_VIDEO);
        // Without the fragment or a video the activity closes instead of playing.
        if (fragment == null || metadata == null) {
            finish();
            return;
        }
        AdRequestModel adRequest = intent.getParcelableExtra(ARG_AD_REQUEST);
        // A missing start position becomes Duration.ZERO.
        Duration startPosition = (Duration) intent.getSerializableExtra(ARG_RESUME_POSITION);
        List<StreamKey> streamKeys = intent.getParcelableArrayListExtra(ARG_STREAM_KEYS);
        List<VideoMetadata> videoList = intent.getParcelableArrayListExtra(ARG_VIDEO_LIST);
        // The second argument is always false from this activity.
        fragment.playVideo(metadata, false, ContentDiscoverIntents.readDiscoverData(intent), adRequest,
                startPosition != null ? startPosition : Duration.ZERO,
                streamKeys != null ? streamKeys : new ArrayList<>(), videoList);
    }

    @Override
    public void onPlayerStopped(boolean returningFromExternal) {
        // Closing the picture-in-picture window stops the activity: the player goes with it.
        if (!returningFromExternal && isInPictureInPictureMode()) {
            finish();
        }
    }
}

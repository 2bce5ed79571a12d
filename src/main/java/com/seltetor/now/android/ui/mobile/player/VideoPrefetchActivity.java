/*
 * Shows a loading layout while it fetches the catch-up details for the id, on an IO thread, and
 * receives the result on the main thread. On success it maps the details to catch-up
 * VideoMetadata, starts PlayerActivity at position zero with empty lists, and finishes. On error
 * it logs and finishes. The subscription is kept so onDestroy can cancel it.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;

import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import org.threeten.bp.Duration;

import java.util.Collections;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Opens a catch-up video from its id ("video_id" extra): it loads the video's details, starts
 * {@link PlayerActivity} with them and then closes itself, so it never stays in the back stack.
 */
public class VideoPrefetchActivity extends FragmentActivity {

    /**
     * This is kept so onDestroy can cancel a request that is still running.
     */
    private Subscription subscription;

    /**
     * Deep link entry (catchup/video/{video_id}/play).
     */
    @Keep
    public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
        // The navigator builds the stack for this activity from the deep link extras.
        return AppComponents.getAppManager()
                .getNavigator(context.getApplicationContext())
                .buildDeepLinkStack(VideoPrefetchActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_video_prefetch);

        // A missing extra gives a null id, which is passed on unchanged.
        String videoId = getIntent().getStringExtra("video_id");
        subscription = AppComponents.getAppManager().createCatchupRepository().getCatchupDetails(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<CatchupDetails>() {
                    @Override
                    public void onSuccess(CatchupDetails details) {
                        VideoMetadata metadata = AppComponents.getAppManager().getVideoMetadataMapper()
                                .toVideoMetadata(details.video, details.program, AppSection.CATCHUP);
                        AnalyticsListener.RequestParamsBuilder params = new AnalyticsListener.RequestParamsBuilder();
                        // The analytics id is "Deep Link" only when the intent carries
                        // is_deep_link_flag set to true. Otherwise the builder is left empty.
                        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                            params.setId("Deep Link");
                        }
                        // There is no ad request and playback starts at zero. The empty lists are
                        // non-null, so createIntent writes them and the player reads back empty
                        // lists.
                        PlayerActivity.start(VideoPrefetchActivity.this, metadata, params, null,
                                Duration.ZERO, Collections.emptyList(), Collections.emptyList());
                        // Finishing right after starting the player keeps this screen out of the
                        // back stack.
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        timber.log.Timber.e(error, "Failed to get video details");
                        // On failure no player is started and the screen just closes.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops further callbacks, so a late result cannot start the player after
        // this activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}

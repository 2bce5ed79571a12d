/*
 * Reports how far a user watches on-demand video. Callers call setMetadata, then setDuration, then
 * startTracking with the player. An Rx interval then samples the player position on the main
 * thread. Each milestone fires through the analytics listener the first time a sample crosses it.
 * The reached flags and lastPosition are never reset in this class, so each milestone fires at
 * most once per tracker instance, even across stop and restart.
 */
package com.seltetor.now.android.analytics.tracking;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Polls the player on a fixed interval and reports each milestone once through onPlaybackMilestone.
 * Codes 5 and 6 mean 30 s and 60 s of position. Codes 1–4 mean 25, 50, 75 and 90 % of the
 * duration.
 */
public class PlaybackMilestoneTracker {
    /**
     * One-shot latches, one per milestone code, set when that milestone is reported.
     */
    private boolean reached30s = false;
    private boolean reached60s = false;
    private boolean reached25 = false;
    private boolean reached50 = false;
    private boolean reached75 = false;
    private boolean reached90 = false;

    /**
     * Millisecond positions computed by setDuration. They stay 0 until a positive duration has
     * been set.
     */
    private float threshold25;
    private float threshold50;
    private float threshold75;
    private float threshold90;

    /**
     * Position from the previous sample. A milestone fires only when the last sample was below its
     * mark and the current one is at or above it.
     */
    private float lastPosition = 0;
    private long durationMs;

    /**
     * When true, only the 30 s and 60 s milestones are held back. The percentage milestones still
     * fire.
     */
    private boolean suppressed = false;

    private AnalyticsListener tracker;
    private VideoMetadata metadata;
    private Subscription subscription;
    private ExoVideoPlayer player;

    public PlaybackMilestoneTracker() {
        // The listener is captured once, at construction, so AppComponents must already be ready.
        tracker = AppComponents.getAppManager().getAnalyticsListener();
    }

    private int getIntervalMs() {
        // With an initial delay of 0, the first sample is taken at once and then every 30 s. A
        // milestone can therefore be reported up to 30 s after it is passed.
        return 30_000; //Every Thirty seconds
    }

    private void setThreshold25(float threshold25) {
        this.threshold25 = threshold25;
    }

    private void setThreshold50(float threshold50) {
        this.threshold50 = threshold50;
    }

    private void setThreshold75(float threshold75) {
        this.threshold75 = threshold75;
    }

    private void setThreshold90(float threshold90) {
        this.threshold90 = threshold90;
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }

    public synchronized void startTracking(ExoVideoPlayer player) {
        // metadata must be set before this call, or isLiveFlag throws. Live content and a missing
        // or non-positive duration start nothing.
        if(durationMs <= 0 || metadata.isLiveFlag())
            return;
        if(subscription != null)
            return;
            stopTracking();
            this.player = player;
            timber.log.Timber.d("Start Tracking Milestone");
            // Ticks are produced on the computation scheduler and handled on the main thread, so
            // player reads and field updates in onNext run there.
            subscription = Observable.interval(0, getIntervalMs(), TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            timber.log.Timber.e(e.getMessage());
                        }

                        @Override
                        public void onNext(Long value) {
                            timber.log.Timber.d("Tracking Milestone at interval %s", value);
                            long position = PlaybackMilestoneTracker.this.player.getCurrentPosition();

                            if (!suppressed) {
                                // Example: samples at 29000 ms and then 59000 ms cross only the 30
                                // s mark. A seek from 10000 to 70000 ms between samples fires both
                                // codes 5 and 6 on the same tick.
                                if (!PlaybackMilestoneTracker.this.reached30s && position >= 30000 && PlaybackMilestoneTracker.this.lastPosition < 30000) {
                                    PlaybackMilestoneTracker.this.reached30s = true;
                                    tracker.onPlaybackMilestone(metadata, 5);
                                }

                                if (!PlaybackMilestoneTracker.this.reached60s && position >= 60000 && PlaybackMilestoneTracker.this.lastPosition < 60000) {
                                    PlaybackMilestoneTracker.this.reached60s = true;
                                    tracker.onPlaybackMilestone(PlaybackMilestoneTracker.this.metadata, 6);
                                }

                            }

                            // Duration-based marks use the same crossing test, so a jump past
                            // several percentages reports each of them in order 1 to 4 on one
                            // tick.
                            if (!PlaybackMilestoneTracker.this.reached25 && position >= threshold25 && PlaybackMilestoneTracker.this.lastPosition < threshold25) {
                                PlaybackMilestoneTracker.this.reached25 = true;
                                tracker.onPlaybackMilestone(metadata, 1);
                            }

                            if (!PlaybackMilestoneTracker.this.reached50 && position >= threshold50&& PlaybackMilestoneTracker.this.lastPosition < threshold50) {
                                PlaybackMilestoneTracker.this.reached50 = true;
                                tracker.onPlaybackMilestone(PlaybackMilestoneTracker.this.metadata, 2);
                            }

                            if (!PlaybackMilestoneTracker.this.reached75 && position >= threshold75 && PlaybackMilestoneTracker.this.lastPosition < threshold75) {
                                PlaybackMilestoneTracker.this.reached75 = true;
                                tracker.onPlaybackMilestone(PlaybackMilestoneTracker.this.metadata, 3);
                            }

                            if (!PlaybackMilestoneTracker.this.reached90 && position >= threshold90 && PlaybackMilestoneTracker.this.lastPosition < threshold90) {
                                PlaybackMilestoneTracker.this.reached90 = true;
                                tracker.onPlaybackMilestone(PlaybackMilestoneTracker.this.metadata, 4);
                            }

                            // Updated after all checks, so every check on this tick compares
                            // against the previous sample.
                            PlaybackMilestoneTracker.this.lastPosition = position;
                        }
            });
        }

    /**
     * After unsubscribing, no further ticks run, and the player reference is dropped. The reached
     * flags and thresholds are kept.
     */
    public void stopTracking() {
        if(subscription != null) {
            timber.log.Timber.d("Stop Tracking Milestone");
            subscription.unsubscribe();
            subscription = null;
        }
        player = null;
    }

    /**
     * setMetadata must come first. For live content, durationMs keeps its earlier value and the
     * thresholds are not recomputed.
     */
    public void setDuration(long duration) {
        if (metadata.isLiveFlag())
            return;
        this.durationMs = duration;
        if(duration <= 0)
            return;
        timber.log.Timber.d("Milestone Duration %s", duration);
        float secondsDurationInMillis = duration * 1f;

            // Example: a 600000 ms duration gives thresholds of 150000, 300000, 450000 and 540000
            // ms. Math.round returns an int, which is then stored as a float.
            setThreshold25(Math.round(secondsDurationInMillis*0.25f));
            setThreshold50(Math.round(secondsDurationInMillis*0.50f));
            setThreshold75(Math.round(secondsDurationInMillis*0.75f));
            setThreshold90(Math.round(secondsDurationInMillis*0.90f));

        timber.log.Timber.d("Tracking MILESTONE25: %1s Tracking MILESTONE50: %2s Tracking MILESTONE75: %3s Tracking MILESTONE90: %4s",this.threshold25,this.threshold50,this.threshold75, this.threshold90);
    }
}

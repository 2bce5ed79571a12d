/*
 * Checks that AdScheduler hands out each ad break once, at the playback step that crosses its
 * trigger. Every test builds a scheduler from the session the stub backend serves for trigger
 * types p, m and po with break points 30 and 60. It then asks the scheduler for breaks at
 * positions given as a previous and a current time.
 */
package adsdk.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velmenix.pulse.AdRequestSettings;
import com.velmenix.pulse.Pulse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The scheduler picks the break of the playback position from the ad server's session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSchedulerTest {

    /**
     * The server closes when this method returns, so the session JSON is fetched and parsed inside
     * the try block, and the scheduler keeps only the parsed session.
     */
    private static AdScheduler scheduler(AdRequestSettings.PlayPolicy policy) throws Exception {
        try (BackendServer server = BackendServer.start()) {
            AdScheduler scheduler = new AdScheduler(Pulse.SingletonHolder.instance);
            // playPolicy is set before the session is added, and it decides what a single position
            // update returns when it skips over several breaks.
            scheduler.playPolicy = policy;
            scheduler.extendSession(new VastAdParser().parseSession(VastAdParserTest.get(
                    server.baseUrl() + "/proxy/distributor/v2?rt=vp_3.0&tt=p,m,po&bp=30,60")));
            return scheduler;
        }
    }

    private static PlaybackPosition at(float previous, float now) {
        PlaybackPosition position = new PlaybackPosition();
        position.previousPosition = previous;
        position.lastPosition = now;
        return position;
    }

    @Test
    public void breaksComeByTriggerAndPositionOnce() throws Exception {
        AdScheduler scheduler = scheduler(AdRequestSettings.PlayPolicy.IGNORE);

        // A returned break counts as used, so the preroll comes at 0 s and a second call at the
        // same position gets null.
        assertEquals(AdRequestSettings.AdBreakType.PREROLL, breakType(scheduler.getPrerollAd(at(0, 0))));
        assertNull(scheduler.getPrerollAd(at(0, 0)));
        // The 30 s midroll fires only on the step that crosses 30. The step from 28 to 29.9 stays
        // short of it, 29.9 to 30.2 crosses it, and 30.2 to 30.4 finds it already played.
        assertNull(scheduler.getMidrollAd(at(28, 29.9f)));
        assertEquals(AdRequestSettings.AdBreakType.MIDROLL, breakType(scheduler.getMidrollAd(at(29.9f, 30.2f))));
        assertNull(scheduler.getMidrollAd(at(30.2f, 30.4f)));
        assertEquals(AdRequestSettings.AdBreakType.POSTROLL, breakType(scheduler.getPostrollAd(at(90, 90))));
    }

    @Test
    public void seekPastBreaksPlaysTheOnesThePolicyPicks() throws Exception {
        // A seek from 10 to 70 passes both midrolls at 30 and 60. The returned break has
        // getDuration 1 under PLAY_LAST and 2 under PLAY_ALL_ADS, so the policy decides how much
        // of what was skipped it covers.
        assertEquals(1, scheduler(AdRequestSettings.PlayPolicy.PLAY_LAST).getMidrollAd(at(10, 70)).getDuration());
        assertEquals(2, scheduler(AdRequestSettings.PlayPolicy.PLAY_ALL_ADS).getMidrollAd(at(10, 70)).getDuration());
    }

    /**
     * Maps a missing break to a null type, so a failed lookup shows up as an assertEquals mismatch
     * rather than a NullPointerException.
     */
    private static AdRequestSettings.AdBreakType breakType(AdBreak adBreak) {
        return adBreak == null ? null : adBreak.getState();
    }
}

/*
 * Tests VastAdParser.parseSession, first on session JSON from the stub backend and then on
 * hand-written JSON that must be rejected. The parsed AdResponse gives the session id and one
 * creative per insertion point. Each creative has its trigger conditions and its ads, and each ad
 * has a chain of sub-ads.
 */
package adsdk.internal.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velmenix.pulse.Ad;
import com.velmenix.pulse.AdCondition;
import com.velmenix.pulse.ValueCondition;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The ad server's session JSON parsed into insertion points, conditions and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastAdParserTest {

    /**
     * Reads the whole response body as UTF-8. AdSchedulerTest uses it too, so it is static and
     * package-private.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sessionFromTheAdServerParsesIntoInsertionPoints() throws Exception {
        try (BackendServer server = BackendServer.start()) {
            // The query asks for trigger types p and m, a break point at 30, and tid s1, which the
            // assertions below expect back.
            AdResponse session = new VastAdParser().parseSession(
                    get(server.baseUrl() + "/proxy/distributor/v2?rt=vp_3.0&tt=p,m&bp=30&tid=s1"));

            assertEquals("s1", session.adId);
            // The first insertion point is the preroll, with a before-content trigger.
            assertEquals(AdCondition.ConditionTrigger.ON_BEFORE_CONTENT, session.creatives.get(0).getConditions().get(0).trigger);
            // The second insertion point is the midroll. Its condition is a ValueCondition that
            // fires when the value is at least 30.
            ValueCondition midroll = (ValueCondition) session.creatives.get(1).getConditions().get(0);
            assertEquals(30f, midroll.threshold, 0f);
            assertEquals(ValueCondition.ComparisonOperator.GREATER_THAN_OR_EQUALS, midroll.operator);
            // The first entry of the preroll's ads yields two ads through getActions.
            List<Ad> preroll = session.creatives.get(0).getAds().get(0).getActions();
            assertEquals(2, preroll.size());
            // Each ad is a passback: the wrapper of the creative's VAST, then a no-fill.
            assertEquals(new URL(server.baseUrl() + "/proxy/vast/fresh-juice"), preroll.get(0).subAds.get(0).redirectUrl);
            // The second sub-ad has type INVENTORY, which ends each chain.
            assertEquals(Ad.AdType.INVENTORY, preroll.get(0).subAds.get(1).type);
        }
    }

    @Test
    public void sessionWithoutIdOrInsertionPointsIsRejected() {
        // The three inputs break one rule each, in order: there is no tid, the insertionPoint
        // array is empty, and the only point has an empty slot list, so none is supported.
        assertEquals("Session has no id.", failure("{\"lang\":\"en\"}"));
        assertEquals("Session has no insertion points.", failure("{\"tid\":\"s1\",\"lang\":\"en\",\"insertionPoint\":[]}"));
        assertEquals("Session has no supported insertion points.", failure("{\"tid\":\"s1\",\"lang\":\"en\",\"insertionPoint\":"
                + "[{\"conditions\":{\"condition\":[{\"type\":\"EVENT\",\"name\":\"OnBeforeContent\"}]},\"slot\":[]}]}"));
    }

    /**
     * Returns the SessionException message, or null if parsing succeeds, so an unexpected success
     * shows up in assertEquals.
     */
    private static String failure(String json) {
        try {
            new VastAdParser().parseSession(json);
            return null;
        } catch (SessionException e) {
            return e.getMessage();
        }
    }
}

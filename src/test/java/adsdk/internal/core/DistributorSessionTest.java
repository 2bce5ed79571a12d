/*
 * Tests how DistributorSession builds the ad server's session URL, and how AdConfig and
 * ContentAdSession carry request settings into later extension requests. The URL test overrides
 * load so no request goes out, then reads the query parameters back with Uri. The config tests
 * call mergeFrom and combine directly. The last test replaces queueRequest to record each AdConfig
 * the session would send.
 */
package adsdk.internal.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.velmenix.pulse.AdError;
import com.velmenix.pulse.CompletionListener;
import com.velmenix.pulse.AdRequestSettings;
import com.velmenix.pulse.AdRequester;
import com.velmenix.pulse.ContentMetadata;
import com.velmenix.pulse.Pulse;
import com.velmenix.pulse.RequestLauncher;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The session request URL carries the content metadata and request settings the app sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistributorSessionTest {

    @Test
    public void sessionUrlCarriesContentAndSettings() throws Exception {
        // A one-element array lets the anonymous subclass record the URL, because a captured local
        // must be effectively final.
        final URL[] requested = new URL[1];
        DistributorSession request = new DistributorSession(new EventDispatcher()) {
            @Override
            public void load(URL url, float timeout, RequestLauncher.RequestCallback resp) {
                // Only the URL is stored and resp is never called, so neither onSuccess nor
                // onError runs.
                requested[0] = url;
            }
        };

        ContentMetadata content = new ContentMetadata();
        // Custom data goes out with a cp. prefix, so this pair is expected as cp.pcode=embed.
        content.addCustomData("pcode", "embed");
        // Keywords are joined with commas into the t parameter, giving PA:42,AO:en.
        content.setKeywords(Arrays.asList("PA:42", "AO:en"));
        content.setContentId("movie-1");
        // A duration of 30f is expected as cd=30, with no decimal part.
        content.setDuration(30f);

        AdRequestSettings settings = new AdRequestSettings();
        // Each setter maps to one query parameter checked below: width to vwt, height to vht,
        // advertiser to ifa, creative id to appid, ad system to appver, and ad server to
        // appstoreurl.
        settings.setWidth(1920);
        settings.setHeight(1080);
        settings.setAdvertiser("device-1");
        settings.setCreativeId("com.example.app");
        settings.setAdSystem("3.0.0");
        settings.setAdServer("https://play.google.com/store/apps/details?id=com.example.app");
        // Only the before-content and content-end triggers are set, and the URL carries them as
        // tt=p,po.
        settings.setPlaybackTriggers(Arrays.asList(AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT,
                AdRequestSettings.PlaybackTrigger.ON_CONTENT_END));
        settings.setNonLinearPositions(Collections.<Float>emptyList());
        settings.setRequested();

        // The network and site ids become the dcid and pid parameters.
        request.requestSession(new URL("http://ads.example.test"), "net", "site", null, content, settings, null,
                new AdRequester.SessionRequestCallback() {
                    @Override
                    public void onSuccess(AdResponse session) {
                    }

                    @Override
                    public void onError(AdError error) {
                        // An error while building the request fails the test with its message.
                        throw new AssertionError(error.getMessage());
                    }
                });

        // load runs during requestSession and sets requested[0] before the call returns, so the
        // URL can be parsed right away.
        Uri uri = Uri.parse(requested[0].toString());
        assertEquals("/proxy/distributor/v2", uri.getPath());
        assertEquals("and_pulse_2.6.20.9.2", uri.getQueryParameter("cv"));
        assertEquals("PA:42,AO:en", uri.getQueryParameter("t"));
        assertEquals("embed", uri.getQueryParameter("cp.pcode"));
        assertEquals("movie-1", uri.getQueryParameter("ci"));
        assertEquals("30", uri.getQueryParameter("cd"));
        assertEquals("1920", uri.getQueryParameter("vwt"));
        assertEquals("1080", uri.getQueryParameter("vht"));
        assertEquals("device-1", uri.getQueryParameter("ifa"));
        assertEquals("com.example.app", uri.getQueryParameter("appid"));
        assertEquals("3.0.0", uri.getQueryParameter("appver"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", uri.getQueryParameter("appstoreurl"));
        assertEquals("p,po", uri.getQueryParameter("tt"));
        assertEquals("net", uri.getQueryParameter("dcid"));
        assertEquals("site", uri.getQueryParameter("pid"));
        // No GDPR setting was made, so the URL has no gdpr parameter at all.
        assertNull(uri.getQueryParameter("gdpr"));
    }

    /** An extension request takes the session's GDPR flags, as its config is merged and combined, where it sets none. */
    @Test
    public void anExtensionTakesTheSessionsGdprFlags() {
        // The session's settings turn GDPR on and include persona data, so both flags are defined
        // as well as true.
        AdRequestSettings session = new AdRequestSettings();
        session.setGdprEnabled(true);
        session.setGdprPersonaDataIncluded(true);
        AdConfig base = new AdConfig();
        // Merging into an empty AdConfig makes these the base settings that later requests are
        // combined with.
        base.mergeFrom(new AdConfig(new ContentMetadata(), session, AdConfig.ExtensionType.PAUSE_AD_EXTENSION, null));

        // The extension's own settings are empty, so combine must take both GDPR flags from the
        // base. isSettingDefined shows they were carried over and not just left at a default.
        AdRequestSettings extension = base.combine(new AdConfig(new ContentMetadata(), new AdRequestSettings(),
                AdConfig.ExtensionType.EXTENSION_REQUESTED, null)).adSettings;

        assertTrue(extension.isSettingDefined("enableGdpr") && extension.isGdprEnabled());
        assertTrue(extension.isSettingDefined("gdprPersonaDataIncluded") && extension.getGdprPersonaDataIncluded());
    }

    /** A config that took no settings takes them from a later merge. */
    @Test
    public void aMergeAfterOneWithoutSettingsTakesItsSettings() {
        AdConfig config = new AdConfig();
        // The first merge brings null settings, so the config still has none after it.
        config.mergeFrom(new AdConfig(new ContentMetadata(), null, AdConfig.ExtensionType.PAUSE_AD_EXTENSION, null));
        AdRequestSettings settings = new AdRequestSettings();
        settings.setWidth(1920);

        // The second merge brings settings with width 1920, and the config takes them even though
        // it has already been merged once.
        config.mergeFrom(new AdConfig(new ContentMetadata(), settings, AdConfig.ExtensionType.PAUSE_AD_EXTENSION, null));

        assertEquals(1920, config.adSettings.getWidth());
    }

    /** An extension loaded after a pause ad was asked for keeps the session's ad positions and triggers. */
    @Test
    public void anExtensionAfterAPauseAdKeepsTheSessionsPositions() throws Exception {
        // Pulse is built with a null argument, and its requester and held response are set by
        // hand.
        Pulse pulse = new Pulse(null);
        pulse.request = new AdRequester(new URL("http://ads.example.test"), "net", "site");
        // A response the requester already holds is posted to the session, so no request goes out.
        pulse.request.session = new AdResponse();
        AdRequestSettings settings = new AdRequestSettings();
        // Positions 10 and 20 and the before-content trigger belong to the session, and must show
        // up again in the extension.
        settings.setLinearPositions(Arrays.asList(10f, 20f));
        settings.setPlaybackTriggers(Collections.singletonList(AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT));
        final List<AdConfig> queued = new ArrayList<>();
        // queueRequest is overridden to record one AdConfig per call instead of sending it.
        ContentAdSession session = new ContentAdSession(pulse, new ContentMetadata(), settings, null) {
            @Override
            public void queueRequest(ContentMetadata content, AdRequestSettings requestSettings, AdConfig.ExtensionType extension, CompletionListener callback) {
                queued.add(new AdConfig(content, requestSettings, extension, callback));
            }
        };
        // pauseAdPending marks a pause ad as already requested, which is the case this test
        // covers.
        session.pauseAdPending = true;

        session.requestPauseExtension();
        // load is given empty settings, so the positions and triggers checked in the recorded
        // entry at index 1 can only come from the session.
        session.load(new ContentMetadata(), new AdRequestSettings(), null);

        AdRequestSettings extension = queued.get(1).adSettings;
        assertEquals(Arrays.asList(10f, 20f), extension.getLinearPositions());
        assertEquals(Collections.singletonList(AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT), extension.getPlaybackTriggers());
    }
}

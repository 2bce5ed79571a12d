/*
 * Plays a channel on the TV player against the stub backend, makes ExoPlayer report a failed
 * source, and checks that the device's attributes then reach the log. The shadows in the Config
 * set up the device the test runs on. The logged lines are read back through ShadowLog.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer;
import com.seltetor.now.android.ui.leanback.player.TvPlayback;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendServer;

/** After a stream fails, the retry without DRM filtering sends the device's attributes to the logger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class DeviceAnalyticsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // app.server is set to the stub's address before any playback. tearDown clears it so later
        // tests do not inherit it.
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    // Each log line under this tag holds one attribute in name=value form.
    private static List<String> attributes() {
        return ShadowLog.getLogsForTag("Datadog").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void aFailedStreamSendsTheDeviceAttributes() throws Exception {
        ExoVideoPlayer player = TvPlayback.presenter(TvPlayback.playChannel("SPORT2")).getPlayer();
        // Nothing is logged while playback works, so any attribute found later comes from the
        // error.
        assertTrue(attributes().isEmpty());

        // ExoPlayer reports a failed segment.
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException("HTTP 403"),
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        // The retry and logging finish after onPlayerError returns, so the test waits until the
        // drm attribute appears.
        Waits.until(() -> attributes().contains("drm=widevine"));

        List<String> sent = attributes();
        assertTrue(sent.toString(), sent.contains("drm=widevine"));
        // device_id must equal the id the session manager holds, while platform_id only has to be
        // present, whatever its value.
        assertTrue(sent.contains("device_id=" + AppComponents.getAppManager().getSessionManager().getDeviceId()));
        assertTrue(sent.stream().anyMatch(attribute -> attribute.startsWith("platform_id=")));
    }
}

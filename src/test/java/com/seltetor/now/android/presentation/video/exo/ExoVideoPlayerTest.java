/*
 * Checks static helpers of the player without running playback: the licence URL built from a
 * content id, and the text that ExoVideoPlayer.getErrorMessage gives for playback errors. Each
 * error is built with ExoPlaybackException.createForRenderer around the cause a renderer would
 * raise. The helper is therefore tested on the same exception shape that the player reports.
 */
package com.seltetor.now.android.presentation.video.exo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.seltetor.now.android.repository.common.WidevineLicenceDeviceLimitReachedException;
import com.seltetor.now.android.repository.common.WidevineLicenceRegionBlockedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's Widevine licence URL and the messages it shows for playback errors. */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerTest {

    /**
     * Robolectric's application context, passed to each getErrorMessage call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licenceRefusalsReadAsTheirMessagesAndTheLicenceUrlNamesTheContent() {
        // The content id is appended as the contentId query parameter of a fixed licence URL.
        assertEquals("https://licensev2.media-provider.example/licenseServer/widevine/v1/afl/license?contentId=c1",
                WidevineDrmCallback.buildLicenseUrl("c1"));
        // The refusal is the cause of a DrmSessionException, which is the cause of the renderer
        // error. The expected message names the specific refusal under a common licence prefix.
        assertEquals("Exo error licence: Exo error licence device limit reached",
                ExoVideoPlayer.getErrorMessage(licenceError(new WidevineLicenceDeviceLimitReachedException(null)), context));
        assertEquals("Exo error licence: Exo error licence blocked region",
                ExoVideoPlayer.getErrorMessage(licenceError(new WidevineLicenceRegionBlockedException(null)), context));
    }

    @Test
    public void aMissingDecoderNamesTheFormat() {
        // Only the sample MIME type is set; it is the part the expected message shows.
        Format format = new Format.Builder().setSampleMimeType("video/avc").build();
        // Decoder init failure with no cause and no secure decoder required, reported as an error
        // of renderer index 0 named "video".
        ExoPlaybackException error = ExoPlaybackException.createForRenderer(
                new MediaCodecRenderer.DecoderInitializationException(format, null, false, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED),
                "video", 0, format, C.FORMAT_HANDLED, false, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED);
        assertEquals("No decoder: video/avc", ExoVideoPlayer.getErrorMessage(error, context));
    }

    /**
     * Wraps a licence refusal as a failed licence acquisition reaching the player. The format is
     * null because only the cause chain is read.
     */
    private static ExoPlaybackException licenceError(RuntimeException refusal) {
        return ExoPlaybackException.createForRenderer(
                new DrmSession.DrmSessionException(refusal, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED),
                "video", 0, null, C.FORMAT_HANDLED, false, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED);
    }
}

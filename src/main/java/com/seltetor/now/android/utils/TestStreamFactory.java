/*
 * Builds two fixed VideoMetadata samples for trying out playback, one live and one on-demand. Each
 * method creates a builder, sets its media id, stream URL, image and flags, and returns the
 * result. The live sample sets duration 0 and live true. The on-demand sample also sets downloaded
 * false, extra bytes, a preview image value and a section.
 */
package com.seltetor.now.android.utils;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

public class TestStreamFactory {

  public static VideoMetadata liveTestStream() {
    VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
    builder.withMediaId("test live stream id");
    builder.withVideoUrl("https://live-stream.example/USL11/ANT/ANT.isml/.mpd");
    builder.withCardImageUrl("https://media.example/Content/img/poster-fallback.png");
    // Set to 0 for the live sample; the on-demand sample sets no duration.
    builder.withDuration(0L);
    builder.withLive(true);
    builder.withTitle("Live TV Test Stream");
    return builder.build();
  }

  public static VideoMetadata vodTestStream() {
    VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
    builder.withMediaId("test vod id");
    builder.withVideoUrl("https://vod-stream.example/USL08/QTST/debug/debug.ism/.mpd");
    builder.withCardImageUrl("https://media.example/Content/img/poster-fallback.png");
    builder.withLive(false);
    builder.withDownloaded(false);
    // getBytes without a charset uses the platform default encoding.
    builder.withExtraBytes("test_123".getBytes());
    builder.withPreviewImageUrl("QTST");
    builder.withSection("dstv.section.catchup");
    builder.withTitle("VOD Test Stream");
    return builder.build();
  }
}

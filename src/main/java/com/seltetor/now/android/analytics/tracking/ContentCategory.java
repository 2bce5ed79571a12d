/*
 * Lists playback content categories, each exposing its label through getValue(). In
 * FirebaseTracker, addVideoParams picks only DOWNLOAD, LIVE or STREAMING. The resume and cast
 * constants are not chosen there.
 */
package com.seltetor.now.android.analytics.tracking;

public enum ContentCategory {
    CATCHUP("dstv.category.catchup"),
    STREAMING("dstv.category.video"),
    DOWNLOAD("dstv.category.video.download"),
    LIVE("dstv.category.video.live"),
    RESUME_VIDEO("dstv.category.video.resume"),
    RESUME_VIDEO_DOWNLOAD("dstv.category.video.resume.download"),
    CAST_LIVE("dstv.category.video.castlive"),
    CAST_VOD("dstv.category.video.castvod");

    private final String value;

    ContentCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Removes every occurrence of the duration's digits from the title and trims it, e.g. "News 30"
 * with duration 30 becomes "News".
 */
package com.seltetor.now.android.utils;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

public class VideoMetadataUtils {

    public static String getCleanTitle(VideoMetadata videoMetadata) {
        String durationStr = String.valueOf(videoMetadata.getDurationValue());
        return videoMetadata.getTitle().replace(durationStr, "").trim();
    }
}

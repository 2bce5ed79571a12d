package app.tv.player.res;

import com.note.stopwatch.R;

/**
 * Dimension resource ids of this module, as the app's R holds them.
 */
public final class AppDimens {
    public static final int tv_video_scrub_thumbnail_height = R.dimen.tv_video_scrub_thumbnail_height;
    public static final int tv_video_scrub_thumbnail_text_size = R.dimen.tv_video_scrub_thumbnail_text_size;
    public static final int tv_video_scrub_thumbnail_width = R.dimen.tv_video_scrub_thumbnail_width;

    private AppDimens() {
    }
}

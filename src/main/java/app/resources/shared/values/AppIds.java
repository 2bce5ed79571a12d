/*
 * Names twenty-three view ids from the app's R.id under their own resource names. They cover
 * channel items, day and time headers, grid channel cells, other-episode list items, a progress
 * view and video item views. View ids of this kind are what Android's findViewById takes. The
 * class has no state or behaviour.
 */
package app.resources.shared.values;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    /**
     * The five channel_item_* ids form one group by prefix. Their numbers come from R at build
     * time, so code should use these names rather than literal values.
     */
    public static final int channel_item_channel_no = R.id.channel_item_channel_no;
    public static final int channel_item_event_image = R.id.channel_item_event_image;
    public static final int channel_item_event_time = R.id.channel_item_event_time;
    public static final int channel_item_event_title = R.id.channel_item_event_title;
    public static final int channel_item_logo = R.id.channel_item_logo;
    /**
     * Names keep R's mixed styles, camelCase here and snake_case elsewhere, because each must
     * match its R.id field name exactly or the line fails to compile.
     */
    public static final int dayOfWeekDivider = R.id.dayOfWeekDivider;
    public static final int dayOfWeekTextView = R.id.dayOfWeekTextView;
    public static final int dayWithMonthTextView = R.id.dayWithMonthTextView;
    public static final int gridChannelCellImg = R.id.gridChannelCellImg;
    public static final int gridChannelCellNum = R.id.gridChannelCellNum;
    /**
     * The seven list_item_other_episodes_video_item_* ids belong together by prefix. Adding a view
     * to that group needs its R.id entry first, then a line here.
     */
    public static final int list_item_other_episodes_video_item_details = R.id.list_item_other_episodes_video_item_details;
    public static final int list_item_other_episodes_video_item_fully_watched = R.id.list_item_other_episodes_video_item_fully_watched;
    public static final int list_item_other_episodes_video_item_pg_rating = R.id.list_item_other_episodes_video_item_pg_rating;
    public static final int list_item_other_episodes_video_item_poster = R.id.list_item_other_episodes_video_item_poster;
    public static final int list_item_other_episodes_video_item_poster_holder = R.id.list_item_other_episodes_video_item_poster_holder;
    public static final int list_item_other_episodes_video_item_title = R.id.list_item_other_episodes_video_item_title;
    public static final int list_item_other_episodes_video_item_watch_progressBar = R.id.list_item_other_episodes_video_item_watch_progressBar;
    public static final int pbProgress = R.id.pbProgress;
    public static final int season_textview = R.id.season_textview;
    public static final int timeTextView = R.id.timeTextView;
    public static final int tv_guide_time_am_pm = R.id.tv_guide_time_am_pm;
    public static final int video_item_poster = R.id.video_item_poster;
    public static final int video_item_title = R.id.video_item_title;

    /**
     * The private constructor keeps the class from being instantiated elsewhere.
     */
    private AppIds() {
    }
}

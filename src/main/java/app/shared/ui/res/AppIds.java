/*
 * Holds eleven R.id view ids, named exactly as R names them. They cover event rows, channel list
 * cells, menu entries and the guide info icon.
 */
package app.shared.ui.res;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int channel_item_underline = R.id.channel_item_underline;
    public static final int eventSeasonInfo = R.id.eventSeasonInfo;
    public static final int eventTime = R.id.eventTime;
    public static final int eventTitle = R.id.eventTitle;
    public static final int linear_layout_event_details = R.id.linear_layout_event_details;
    public static final int listViewChannelImage = R.id.listViewChannelImage;
    public static final int listViewChannelNumber = R.id.listViewChannelNumber;
    public static final int menu_badge = R.id.menu_badge;
    public static final int menu_image = R.id.menu_image;
    public static final int menu_title = R.id.menu_title;
    /**
     * tv_guide_info_icon_image is the same R.id field that the tvguide AppIds holder exposes, so
     * both constants hold one value.
     */
    public static final int tv_guide_info_icon_image = R.id.tv_guide_info_icon_image;

    /**
     * The private constructor leaves the static fields as the only use of the class.
     */
    private AppIds() {
    }
}

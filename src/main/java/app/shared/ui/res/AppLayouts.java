/*
 * Holds seven R.layout ids under their resource names. They cover channel, video poster, guide
 * event, guide cell and more-list item layouts. An inflater takes ids of this kind.
 */
package app.shared.ui.res;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class AppLayouts {
    public static final int editorial_channel_item = R.layout.editorial_channel_item;
    public static final int kids_list_item_video_poster = R.layout.kids_list_item_video_poster;
    public static final int list_item_channel_cell_listview = R.layout.list_item_channel_cell_listview;
    public static final int list_item_tv_guide_event_list = R.layout.list_item_tv_guide_event_list;
    public static final int list_item_tv_guide_grid_channel_cell = R.layout.list_item_tv_guide_grid_channel_cell;
    public static final int list_item_tv_guide_quick_channel = R.layout.list_item_tv_guide_quick_channel;
    public static final int more_list_item = R.layout.more_list_item;

    /**
     * The private constructor keeps the class a namespace for these ints only.
     */
    private AppLayouts() {
    }
}

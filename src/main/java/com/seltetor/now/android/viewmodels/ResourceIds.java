package com.seltetor.now.android.viewmodels;

import com.note.stopwatch.R;

/**
 * String resource ids the view models read, as the app's R holds them.
 */
public final class ResourceIds {
    public static final int auto_play_try_this = R.string.auto_play_try_this;
    public static final int channel_items_error = R.string.channel_items_error;
    public static final int channels_error = R.string.channels_error;
    public static final int the_selected_item = R.string.the_selected_item;

    private ResourceIds() {
    }
}

package com.seltetor.now.android.viewmodels;

import com.note.stopwatch.R;

/**
 * String resource ids of the view models, as the app's R holds them.
 */
public final class ResourceIds {
    public static final int auto_play_try_this = R.string.auto_play_try_this;

    private ResourceIds() {
    }
}

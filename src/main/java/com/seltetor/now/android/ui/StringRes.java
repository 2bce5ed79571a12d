package com.seltetor.now.android.ui;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class StringRes {
    public static final int continue_watching_episode_title = R.string.continue_watching_episode_title;
    public static final int continue_watching_movie_title = R.string.continue_watching_movie_title;
    public static final int live_tv_channel_time = R.string.live_tv_channel_time;
    public static final int remote_config_hint = R.string.remote_config_hint;

    private StringRes() {
    }
}

/*
 * Copies view ids from the app's R class into constants in this package, so module code refers to
 * IdRes instead of importing R directly.
 */
package com.seltetor.now.android.ui;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class IdRes {
    /**
     * A renamed or removed id in the layouts breaks compilation here, not at the places that use
     * IdRes.
     */
    public static final int b_retry = R.id.b_retry;
    public static final int circular_progress_bar = R.id.circular_progress_bar;
    public static final int container = R.id.container;
    public static final int f_key = R.id.f_key;
    public static final int f_value = R.id.f_value;
    public static final int f_value_switch = R.id.f_value_switch;
    public static final int imgBtnMore = R.id.imgBtnMore;
    public static final int imgChannelEventImage = R.id.imgChannelEventImage;
    public static final int imgChannelItemLogo = R.id.imgChannelItemLogo;
    public static final int imgPreview = R.id.imgPreview;
    public static final int imgitemIcon = R.id.imgitemIcon;
    public static final int pbProgress = R.id.pbProgress;
    public static final int remote_list = R.id.remote_list;
    public static final int tvChannelChannelNo = R.id.tvChannelChannelNo;
    public static final int tvChannelItemEventTime = R.id.tvChannelItemEventTime;
    public static final int tvChannelItemEventTitle = R.id.tvChannelItemEventTitle;
    public static final int tvTitle = R.id.tvTitle;

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private IdRes() {
    }
}

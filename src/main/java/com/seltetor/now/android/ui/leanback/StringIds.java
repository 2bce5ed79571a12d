package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class StringIds {
    public static final int discover_more = R.string.discover_more;
    public static final int discover_more_description = R.string.discover_more_description;
    public static final int eligibility_link_your_account = R.string.eligibility_link_your_account;
    public static final int nav_my_list = R.string.nav_my_list;
    public static final int retry_button_text = R.string.retry_button_text;
}

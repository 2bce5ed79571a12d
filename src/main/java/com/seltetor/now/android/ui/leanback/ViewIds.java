package com.seltetor.now.android.ui.leanback;

import com.note.stopwatch.R;

/**
 * View resource ids of this module, as the app's R holds them.
 */
public final class ViewIds {
    public static final int browse_frame = R.id.browse_frame;
}

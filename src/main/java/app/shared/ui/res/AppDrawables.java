package app.shared.ui.res;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_nav_menu_kids = R.drawable.ic_nav_menu_kids;
    public static final int nav_showmax_logo = R.drawable.nav_showmax_logo;
    public static final int tv_guide_black = R.drawable.tv_guide_black;
    public static final int tvguide_block = R.drawable.tvguide_block;
    public static final int tvguide_block_blocked = R.drawable.tvguide_block_blocked;

    private AppDrawables() {
    }
}

/*
 * Copies the app R's drawable ids this module uses into static int constants, so its code names
 * them through its own class.
 */
package modules.common.ui.resources;

import com.note.stopwatch.R;

/**
 * Drawable resource ids of this module, as the app's R holds them.
 */
public final class AppDrawables {
    public static final int ic_icon_notifications = R.drawable.ic_icon_notifications;
    /**
     * Several nav_ drawables share names with nav_ strings in
     * modules.common.ui.resources.AppStrings. They are different resource types, so their ids
     * differ.
     */
    public static final int nav_catchup = R.drawable.nav_catchup;
    public static final int nav_downloads = R.drawable.nav_downloads;
    public static final int nav_home = R.drawable.nav_home;
    public static final int nav_ic_livetv = R.drawable.nav_ic_livetv;
    public static final int nav_ic_tvguide = R.drawable.nav_ic_tvguide;
    public static final int nav_kids = R.drawable.nav_kids;
    public static final int nav_mydstv = R.drawable.nav_mydstv;
    public static final int nav_mylist = R.drawable.nav_mylist;
    public static final int nav_settings = R.drawable.nav_settings;
    public static final int nav_supersport = R.drawable.nav_supersport;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private AppDrawables() {
    }
}

package app.leanback.ui.res;

import com.note.stopwatch.R;

/**
 * Style resource ids of this module, as the app's R holds them.
 */
public final class AppStyles {
    public static final int ChannelCardTheme = R.style.ChannelCardTheme;
    public static final int DefaultCardTheme = R.style.DefaultCardTheme;
    public static final int IconCardTheme = R.style.IconCardTheme;

    private AppStyles() {
    }
}

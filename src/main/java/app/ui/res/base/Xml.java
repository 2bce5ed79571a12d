package app.ui.res.base;

import com.note.stopwatch.R;

/**
 * XML resource ids of this module, as the app's R holds them.
 */
public final class Xml {
    public static final int preferences_main = R.xml.preferences_main;

    private Xml() {
    }
}

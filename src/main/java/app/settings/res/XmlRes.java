package app.settings.res;

import com.note.stopwatch.R;

/**
 * XML resource ids of the settings module, as the app's R holds them.
 */
public final class XmlRes {
    public static final int preferences_developer_tv = R.xml.preferences_developer_tv;

    private XmlRes() {
    }
}

/*
 * Checks that AppPreferences keeps values in the file its PrefsMode selects, so one key can hold a
 * different value in each mode. The default constructor uses a named private preferences file, and
 * DEFAULT_SHARED uses the default shared preferences.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key/value preferences: the app's settings file, or the default preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesAreKeptInTheFileOfTheirMode() {
        Context app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).putString("pref_a", "settings");
        // Both writes use the key pref_a. Reading back settings and 7 shows that the two modes do
        // not overwrite each other.
        new AppPreferences(app, AppPreferences.PrefsMode.DEFAULT_SHARED).putLong("pref_a", 7L);

        assertEquals("settings", new AppPreferences(app).getString("pref_a"));
        assertEquals(7L, new AppPreferences(app, AppPreferences.PrefsMode.DEFAULT_SHARED).getLongOrDefault("pref_a", 0L));
        // Reading the files through Android's own APIs ties each mode to a concrete store.
        assertEquals("settings", app.getSharedPreferences("pref_setting_dstvnow", Context.MODE_PRIVATE).getString("pref_a", null));
        assertEquals(7L, PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_a", 0L));
    }
}

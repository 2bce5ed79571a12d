/*
 * Checks that provideOkHttpClient reads connection_timeout_seconds from the default shared
 * preferences and uses it for both the connect and read timeouts.
 */
package app.network.di;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared HTTP client takes its timeouts from the stored setting, 30 s without one. */
@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {

    @Test
    public void theStoredConnectionTimeoutSetsTheClientsTimeouts() {
        // commit writes synchronously, so the stored value is in place before the client is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("connection_timeout_seconds", 15L).commit();

        // A stored value of 15 seconds becomes 15_000 ms on the client.
        assertEquals(15_000, NetworkModule.INSTANCE.provideOkHttpClient().connectTimeoutMillis());
        assertEquals(15_000, NetworkModule.INSTANCE.provideOkHttpClient().readTimeoutMillis());
    }
}

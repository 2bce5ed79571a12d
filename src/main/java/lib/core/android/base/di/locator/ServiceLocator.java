package lib.core.android.base.di.locator;

import com.seltetor.now.android.api.TokenProvider;
import com.seltetor.now.android.datasource.LocalStoreImpl;

import app.network.di.AnalyticsConfigHolder;
import app.network.di.AppConfig;

/**
 * App-wide objects for the settings store: the app's configuration and the token kept on the
 * device.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static AppConfig getAppConfig() {
        return AnalyticsConfigHolder.getAppConfig();
    }

    /**
     * The device's token store; every instance reads and writes the same preferences file.
     */
    public static TokenProvider getLocalStore() {
        return new LocalStoreImpl();
    }

    /**
     * The app's settings store.
     */
    public static com.seltetor.now.settings.repository.SettingsRepository getSettings() {
        return AnalyticsConfigHolder.getSettings();
    }
}

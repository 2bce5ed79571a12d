package app.core.di.modules.registry;

import app.network.di.NetworkModule;

import com.seltetor.now.settings.repository.SettingsRepository;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

/**
 * The registry of the app's modules: {@link #appModule} hands out the settings store and the
 * device facts that {@link NetworkModule} builds.
 */
public final class ModuleRegistry {

    public static final AppModule appModule = new AppModule();

    private ModuleRegistry() {
    }

    public static final class AppModule {

        public SettingsRepository getSettingsRepository() {
            return NetworkModule.INSTANCE.provideSettingsRepository();
        }

        public DeviceInfoServiceApi getDeviceInfoService() {
            return NetworkModule.INSTANCE.provideDeviceInfoService();
        }
    }
}

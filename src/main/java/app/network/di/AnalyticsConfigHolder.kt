package app.network.di

import app.analytics.NavMenuCache
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.seltetor.now.settings.repository.SettingsRepository
import retrofit2.Retrofit

/**
 * The app-wide settings, device facts and API client, under the names their callers use. Each is
 * the one instance that [NetworkModule] builds and keeps.
 */
object AnalyticsConfigHolder {

    @JvmStatic
    fun provideSettingsRepository(): SettingsRepository = NetworkModule.provideSettingsRepository()

    @JvmStatic
    fun getSettings(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getSettingsRepository(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getInstance(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getPreferences(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getAppPreferences(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getBuildConfig(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun getDeviceConfig(): SettingsRepository = provideSettingsRepository()

    @JvmStatic
    fun provideDeviceInfoService(): DeviceInfoServiceApi = NetworkModule.provideDeviceInfoService()

    @JvmStatic
    fun getDeviceInfoService(): DeviceInfoServiceApi = provideDeviceInfoService()

    @JvmStatic
    fun getDeviceInfoServiceApi(): DeviceInfoServiceApi = provideDeviceInfoService()

    @JvmStatic
    fun getRetrofit(): Retrofit = NetworkModule.provideJacksonRetrofit()

    @JvmStatic
    fun provideLocalDatabase(): NavMenuCache = NetworkModule.provideLocalDatabase()
}

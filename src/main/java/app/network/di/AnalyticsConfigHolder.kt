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

    /** This holder, under the names that Java callers reach it by. */
    @JvmField
    val instance = this

    @JvmField
    val Companion = this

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

    @JvmStatic
    fun getDeviceInfo(): DeviceInfoServiceApi = provideDeviceInfoService()

    /** The app's configuration (build, remote flags, server texts, endpoints). */
    @JvmStatic
    val config: AppConfig
        get() = NetworkModule.getConfig()

    @JvmStatic
    fun getAppConfig(): AppConfig = config

    @JvmStatic
    fun getFeatureFlags(): AppConfig = config

    @JvmStatic
    fun getFeatureConfig(): AppConfig = config

    @JvmStatic
    fun provideStringProvider(): AppConfig = config

    @JvmStatic
    fun getPlatformConfig(): DeviceInfoServiceApi = provideDeviceInfoService()

    /** The settings store, which keeps the selected profile. */
    @JvmStatic
    fun getProfilesRepository(): SettingsRepository = provideSettingsRepository()
}

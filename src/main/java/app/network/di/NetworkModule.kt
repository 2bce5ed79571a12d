/*
 * Lazily builds and caches the shared network and settings objects: one OkHttp client, a default
 * and a Jackson Retrofit, the device info service, the settings repository and the AppConfig. Each
 * cache is a volatile field filled under double-checked locking on this object, so concurrent
 * first calls build just one instance. Dependencies run from AppConfig to the settings repository,
 * then the Flagr repository, the Flagr service, the Jackson Retrofit and finally the OkHttp
 * client, which use the base URL from the AppSingletons store. The Gson Retrofit and
 * createRetrofit build a new client on every call, with 2-second timeouts.
 */
package app.network.di

import android.content.pm.ApplicationInfo
import app.analytics.AppPreferences
import app.analytics.NavMenuCache
import app.analytics.UserAgentInterceptor
import com.seltetor.now.android.common.app.AppSingletons
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.seltetor.now.settings.repository.FlagSettings
import com.seltetor.now.settings.repository.SettingsRepository
import com.seltetor.now.settings.repository.api.service.FlagrService
import com.seltetor.now.settings.repository.device.FlagrSettingsRepository
import com.seltetor.now.settings.repository.device.SettingsRepositoryImpl
import com.seltetor.now.settings.repository.playservices.GooglePlayServicesAvailability
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.datadog.android.DatadogEventListener
import com.datadog.android.DatadogInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object NetworkModule {

    /** The config holder and this module, under the names that callers reach them by. */
    @JvmField
    val AnalyticsConfigHolder = app.network.di.AnalyticsConfigHolder

    @JvmField
    val analyticsConfigHolder = app.network.di.AnalyticsConfigHolder

    @JvmField
    val configHolder = app.network.di.AnalyticsConfigHolder

    @JvmField
    val analyticsConfig = app.network.di.AnalyticsConfigHolder

    @JvmField
    val instance = this

    /**
     * Volatile so that the unlocked first check in each provider sees either null or a fully built
     * object, never a half-published one.
     */
    @Volatile private var defaultRetrofit: Retrofit? = null
    @Volatile private var okHttpClient: OkHttpClient? = null
    @Volatile private var settingsRepository: SettingsRepository? = null
    @Volatile private var deviceInfoService: DeviceInfoServiceApi? = null
    @Volatile private var flagrService: FlagrService? = null
    @Volatile private var jacksonRetrofit: Retrofit? = null
    @Volatile private var appConfig: AppConfig? = null

    /** The one [AppConfig], built on first call. */
    fun getConfig(): AppConfig {
        // The outer check skips the lock once the config exists. The inner check stops two threads
        // that both saw null from building two configs. Building the config calls providers that
        // lock this same monitor again, which works because JVM monitors are reentrant.
        return appConfig ?: synchronized(this) {
            appConfig ?: AppConfig(
                AppSingletons.getAppContext(),
                provideSettingsRepository(),
                provideFlagrRepository(),
                provideLocalDatabase()
            ).also { appConfig = it }
        }
    }

    /** What the catalogue and guide calls send with each request: the API version and the selected profile. */
    class Session(private val settings: SettingsRepository) {
        fun getApiVersion(): String = settings.getApiVersionSegment()

        fun getProfileId(): String? = settings.getProfileId()
    }

    /**
     * Each call makes a new Session, but all of them wrap the same cached settings repository, so
     * they return the same values.
     */
    fun getSession(): Session = Session(provideSettingsRepository())

    fun getProfileSettings(): SettingsRepository = provideSettingsRepository()

    /**
     * This getter and getDeviceInfoService both return the single cached instance from
     * provideDeviceInfoService.
     */
    fun getDevice(): DeviceInfoServiceApi = provideDeviceInfoService()

    fun getDeviceInfoService(): DeviceInfoServiceApi = provideDeviceInfoService()

    /**
     * The app context is fetched on every call, even when the service is already cached. The !!
     * cannot fail because the field is set before the lock is released, and nothing here resets
     * it.
     */
    fun provideDeviceInfoService(): DeviceInfoServiceApi {
        val context = AppSingletons.getAppContext()
        if (deviceInfoService == null) {
            synchronized(this) {
                if (deviceInfoService == null) deviceInfoService = GooglePlayServicesAvailability(context)
            }
        }
        return deviceInfoService!!
    }

    /**
     * Created from the Jackson Retrofit, so Flagr calls use the cached OkHttp client and the
     * store's base URL.
     */
    private fun provideFlagrService(): FlagrService {
        if (flagrService == null) {
            synchronized(this) {
                if (flagrService == null) flagrService = provideJacksonRetrofit().create(FlagrService::class.java)
            }
        }
        return flagrService!!
    }

    /**
     * Not cached: each call makes a new FlagrSettingsRepository, though every one shares the same
     * FlagrService.
     */
    fun provideFlagrRepository(): FlagSettings {
        return FlagrSettingsRepository(AppSingletons.getAppContext(), provideFlagrService())
    }

    /**
     * Retrofit asks converter factories in the order they were added and uses the first that
     * accepts the type, so scalars are tried before Gson and Jackson. Both the RxJava 1 and RxJava
     * 2 call adapters are registered. The slash is appended because Retrofit requires a base URL
     * that ends in '/'.
     */
    fun provideDefaultRetrofit(): Retrofit {
        return defaultRetrofit ?: run {
            synchronized(this) {
                defaultRetrofit ?: Retrofit.Builder()
                    .client(provideOkHttpClient())
                    .baseUrl("${AppSingletons.getStore().getBaseUrl()}/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().also { defaultRetrofit = it }
            }
        }
    }

    fun provideLocalDatabase(): NavMenuCache {
        return NavMenuCache.get(AppSingletons.getAppContext())
    }

    fun provideOkHttpClient(): OkHttpClient {
        return okHttpClient ?: run {
            synchronized(this) {
                // Because run and synchronized are inline, this return leaves provideOkHttpClient
                // itself and releases the monitor. A client stored by another thread while this
                // one waited is therefore reused.
                okHttpClient?.let { return it }
                val logger = HttpLoggingInterceptor()
                logger.level = HttpLoggingInterceptor.Level.NONE

                val context = AppSingletons.getAppContext()
                val appPreferences = AppPreferences(context, AppPreferences.PrefsMode.DEFAULT_SHARED)
                // Each timeout reads the long stored under "connection_timeout_seconds" and falls
                // back to 30. For example, a stored 10 gives a 10-second connect timeout.
                val defaultConnectionTimeout = appPreferences.getLongOrDefault(
                    "connection_timeout_seconds", 30L
                )
                val defaultReadTimeout = appPreferences.getLongOrDefault(
                    "connection_timeout_seconds", 30L
                )
                val defaultWriteTimeout = appPreferences.getLongOrDefault(
                    "connection_timeout_seconds", 30L
                )

                // OkHttp runs application interceptors in the order added: Datadog, logging, user
                // agent, then the app helper. The event listener factory gives Datadog per-call
                // events.
                val newOkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(defaultConnectionTimeout, TimeUnit.SECONDS)
                    .readTimeout(defaultReadTimeout, TimeUnit.SECONDS)
                    .writeTimeout(defaultWriteTimeout, TimeUnit.SECONDS)
                    .addInterceptor(DatadogInterceptor())
                    .eventListenerFactory(DatadogEventListener.Factory())
                    .addInterceptor(logger)
                    .addInterceptor(UserAgentInterceptor.getInstance())
                    .addInterceptor(AppSingletons.getHelper())
                    .build()
                okHttpClient = newOkHttpClient
                newOkHttpClient
            }
        }
    }

    /**
     * Building the repository calls provideFlagrRepository, which may in turn build the Flagr
     * service, the Jackson Retrofit and the OkHttp client under the same reentrant lock. The
     * repository gets two AppPreferences, one in its default mode and one on the default shared
     * preferences.
     */
    fun provideSettingsRepository(): SettingsRepository {

        val context = AppSingletons.getAppContext()

        if (settingsRepository == null) {
            synchronized(this) {
                if (settingsRepository == null) settingsRepository = SettingsRepositoryImpl(
                    context,
                    AppPreferences(context),
                    AppPreferences(context, AppPreferences.PrefsMode.DEFAULT_SHARED),
                    provideFlagrRepository()
                )

            }
        }
        return settingsRepository!!
    }

    /**
     * This retrofit builder creates a retrofit instance that we can use with gson converter
     * factory instead of jackson factory.
     **/
    fun provideGsonRetrofit(): Retrofit {
        // Logs full request and response bodies in debuggable builds, with 2-second timeouts. The
        // client is rebuilt on every call.
        val logger = HttpLoggingInterceptor()
        logger.level = if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .addInterceptor(logger)
            .addInterceptor(AppSingletons.getHelper())
            .build()
        // No call adapter is added here, unlike the cached Retrofit instances, and Gson is
        // configured leniently by createGson.
        return Retrofit.Builder()
            .baseUrl("${AppSingletons.getStore().getBaseUrl()}/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .build()
    }

    private fun createGson(): Gson {
        val builder = GsonBuilder()
        // Lenient mode accepts JSON that strict parsing rejects, such as unquoted names or
        // single-quoted strings.
        builder.setLenient()
        return builder.create()
    }

    /**
     * Masks the application flags with FLAG_DEBUGGABLE, so any nonzero result means that bit is
     * set.
     */
    private fun isDebuggable(): Boolean =
        (AppSingletons.getAppContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * Uses the same 2-second client as provideGsonRetrofit, but the baseUrl is taken exactly as
     * given, so it must end in '/' or Retrofit.Builder.baseUrl throws. Only the default Gson
     * converter is added, and nothing is cached.
     */
    fun createRetrofit(baseUrl: String): Retrofit {
        val logger = HttpLoggingInterceptor()
        logger.level = if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .addInterceptor(logger)
            .addInterceptor(AppSingletons.getHelper())
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

    /**
     * Provides a retrofit instance that we can use with jackson converter factory
     **/

    fun provideJacksonRetrofit(): Retrofit {
        // Same locking as provideOkHttpClient. Jackson is the only converter, so every request and
        // response body goes through it, on the shared cached client.
        return jacksonRetrofit ?: run {
            synchronized(this) {
                jacksonRetrofit?.let { return it }
                val newRetrofit = Retrofit.Builder()
                    .client(provideOkHttpClient())
                    .baseUrl("${AppSingletons.getStore().getBaseUrl()}/")
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                jacksonRetrofit = newRetrofit
                newRetrofit
            }
        }
    }
}

package com.seltetor.now.android

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import app.network.di.NetworkModule
import com.note.stopwatch.R
import com.seltetor.now.android.core.realm.RealmHelper
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.api.ChannelApi
import com.seltetor.now.android.api.DownloadStore
import com.seltetor.now.android.api.LegacyAnalyticsListener
import com.seltetor.now.android.api.MetadataApi
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.api.VideoMetadataMapper
import com.seltetor.now.android.bookmark.BookmarkStorage
import com.seltetor.now.android.catchup.CatchupRepository
import com.seltetor.now.android.auth.AuthConfig
import com.seltetor.now.android.common.app.AppSingletons
import com.seltetor.now.android.di.startKoin
import com.seltetor.now.android.utils.NavigationRouter
import com.seltetor.now.android.utils.Navigator
import com.seltetor.now.android.utils.ShareHandlerFactory

/**
 * The app's Application: it sets up what the rest of the code reads at start (the app context,
 * the one [ServiceModule], tracking, navigation, Koin, the local database, WorkManager and the notification channels)
 * and hands them out.
 */
open class AppComponents : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appManager = ServiceModule()
        AppSingletons.setAppContext(this)
        appManager.initAppContext(this)
        appManager.initTrackingManager(this)
        appManager.setNavigatorFactory(ShareHandlerFactory { context ->
            NavigationRouter(
                context,
                NetworkModule.provideDeviceInfoService(),
                (context as? FragmentActivity)?.supportFragmentManager
            )
        })
        startKoin(this)
        RealmHelper.initRealm(this, false)
        createNotificationChannels()
        // The app has started: the tracking fan-out sets up its trackers (once per process).
        appManager.getAnalytics().onStarted()
    }

    /** WorkManager starts on first use with this configuration (no start-up provider here). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(
                getString(R.string.channel_default_id),
                getString(R.string.channel_default_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        manager.createNotificationChannel(
            NotificationChannel(
                getString(R.string.channel_downloads_id),
                getString(R.string.channel_downloads_name),
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    // The module's objects, as callers reach them through the application.

    fun getAnalytics() = appManager.getAnalytics()

    val loginRepository: SessionManager
        get() = appManager.getSessionManager()

    fun getNavigator(context: Context): Navigator = appManager.getNavigator(context)

    fun getPageApi(): PageApi = appManager.getPageApi()

    val catalogueRepository: PageApi
        get() = appManager.getCatalogueRepository()

    fun getEpgRepository(): ChannelApi = appManager.getEpgRepository()

    fun createPlayerPresenter(context: Context) = appManager.createPlayerPresenter(context)

    fun createCatchupRepository() = appManager.createCatchupRepository()

    /** Creates the module's analytics ahead of the first screen that reports to it. */
    fun warmUp() {
        appManager.getAnalytics()
    }

    /** The module's Retrofit, for services built by the view models themselves. */
    val retrofitInstance: retrofit2.Retrofit
        get() = appManager.getRetrofit()

    /** The signed-in Connect account of this device. */
    fun getUserSession() = ConnectServiceProvider.getConnectService(this)

    /** The tracking listener the view models report to (the module's analytics). */
    val trackingRepository: com.seltetor.now.android.api.LegacyAnalyticsListener
        get() = appManager.getAnalytics()

    // The Show Page view model's collaborators.
    val catchupDetailsRepository: CatchupRepository
        get() = appManager.createCatchupRepository()

    val trackingManagerRepository: LegacyAnalyticsListener
        get() = appManager.getTrackingManager()

    val bookMarkRepository: MetadataApi
        get() = appManager.createBookmarkRepository()

    val bookMarkSharedPreference: BookmarkStorage
        get() = appManager.getBookmarkStorage()

    val downloadRepository: DownloadStore
        get() = appManager.createDownloadStore()

    val videoMetadataRepository: VideoMetadataMapper
        get() = appManager.getVideoMetadataMapper()

    /** The watermark token service of the player screens. */
    fun getWatermarkApi(): com.seltetor.now.android.watermark.WatermarkTokenService = appManager.createWatermarkRepository()

    companion object {

        private lateinit var instance: AppComponents

        /** The one module of the app's objects, made when the app starts. */
        @get:JvmName("appManager")
        lateinit var appManager: ServiceModule
            private set

        /** The same module, under the name Java and Kotlin callers use. */
        @JvmStatic
        fun getAppManager(): ServiceModule = appManager

        @JvmStatic
        fun getInstance(): AppComponents = instance

        @JvmStatic
        fun getFeatureConfig(): AuthConfig = AppSingletons.getStore()

        @JvmStatic
        fun getConfigInstance(): AuthConfig = AppSingletons.getStore()

        @JvmStatic
        fun getAppConfig(): AuthConfig = AppSingletons.getStore()
    }
}

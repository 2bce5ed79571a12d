package app.network.di

import android.content.Context
import android.content.pm.ApplicationInfo
import app.analytics.NavMenuCache
import com.seltetor.now.settings.repository.FlagSettings
import com.seltetor.now.settings.repository.SettingsRepository
import io.reactivex.Completable

/**
 * The app's configuration under the names its callers read: the build (version, name, build type)
 * from the installed package, the remote flags from [FlagSettings], the server texts and display
 * choices from the settings store and the endpoint URLs from the navigation menu. The few choices
 * that nothing else holds are fixed here.
 */
class AppConfig(
    private val context: Context,
    private val settings: SettingsRepository,
    private val flags: FlagSettings,
    private val menu: NavMenuCache
) {

    /** The installed package's version name, such as "1.2.3" or "1.2.3-debug". */
    fun getVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getAppVersion(): String = getVersionName()

    fun getAppName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /** "debug" for a debuggable package, else "release". */
    fun getBuildType(): String =
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"

    fun isProduction(): Boolean = getBuildType() == "release"

    /** What a support request quotes about the app: its name and version. */
    fun getSupportInfo(): String = getAppName() + " " + getVersionName()

    /** Remote flag "tcs_url". */
    fun getTcsUrl(): String = flags.getTermsUrl()

    fun getTermsUrl(): String = getTcsUrl()

    /** Remote flag "faq_url_android". */
    fun getFaqUrl(): String = flags.getFaqUrl()

    /** Remote flag "enable_bitmovin_logging". */
    fun isBitmovinAnalyticsEnabled(): Boolean = flags.isBitmovinLoggingEnabled()

    /** Remote flag "enable_segment_error_logging". */
    fun isErrorReportingEnabled(): Boolean = flags.isSegmentErrorLoggingEnabled()

    /** Remote flag "report_button_clicks": the error report button shows unless it is off. */
    fun isErrorReportHidden(): Boolean = !flags.isDebugMode()

    /** Remote flag "picture_in_picture_enabled". */
    fun isPipEnabled(): Boolean = flags.isBetaUser()

    fun isEnabled(): Boolean = isPipEnabled()

    /** Remote flag "alternative_audio_enabled". */
    val audioLanguageEnabled: Boolean
        get() = flags.isAlternativeAudioEnabled()

    /** Remote flag "mobile_tv_otp". */
    fun shouldShowOtpVoiceSetting(): Boolean = flags.isMobileTvOtpEnabled()

    /** Fetches the remote flags again, for the signed-in user when [loggedIn]. */
    fun refreshRemoteConfig(token: String?, loggedIn: Boolean): Completable =
        settings.fetchFeatureFlag(token, loggedIn)

    /** Server text "payload_no_internet_message". */
    fun getNoInternetMessage(): String = settings.getNoInternetMessage()

    fun getNoConnectionMessage(): String = getNoInternetMessage()

    /** Server text "payload_max_device_limit_msg". */
    fun getDeviceErrorMessage(): String = settings.getMaxDeviceLimitMessage()

    /** The stored guide display: 0 for the grid, else the list. */
    fun getTvGuideLayout(): Int = settings.getTvGuideDisplay()

    fun isCaptionsEnabled(): Boolean = settings.isCaptionsOn()

    /** Stored "selfservice_alert_dialog_show": self-service goes through the external dialog. */
    fun isExternalSelfServiceEnabled(): Boolean = settings.isSelfServiceAlertEnabled()

    /** The watchlist endpoint of the navigation menu. */
    fun getWatchlistUrl(): String? = menu.mylistUrl

    /** The future-events (other airings) endpoint of the navigation menu. */
    fun getAiringsFilter(): String? = menu.futureEventsCacheUrl

    /** Sign-in runs on the app's own screens, not in a web page. */
    fun isWebLoginEnabled(): Boolean = false

    /** Self-service asks first, in the app's prompt (SelfServiceDialog), before opening the external app. */
    fun isDashWebViewEnabled(): Boolean = true

    /** Tracking ids are sent as the server issues them. */
    fun useCamelCaseTrackingId(): Boolean = false
}

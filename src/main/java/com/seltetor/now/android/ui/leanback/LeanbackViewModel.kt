/*
 * Builds the start URL for the leanback web page and provides the helpers the hosting activity
 * calls. Construction resolves currentUrl once from config.leanbackUrl, adding device, OS and DRM
 * query parameters. The other methods format JavaScript calls for the page, recognise the exit URL
 * and write user choices through settingsRepository.
 */
package com.seltetor.now.android.ui.leanback

import android.app.Application
import android.os.Build

import androidx.lifecycle.AndroidViewModel

import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.auth.AuthConfig
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.common.ErrorReport
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.model.profiles.Avatar
import com.seltetor.now.android.model.profiles.Profile
import com.seltetor.now.android.repository.common.DrmInitialisationException
import com.seltetor.now.settings.repository.AppPreferences
import com.seltetor.now.settings.repository.DeviceInfoServiceApi

import app.network.di.NetworkModule

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import timber.log.Timber
class LeanbackViewModel constructor(
    application: Application,
    loginRepository: SessionManager,
    private val settingsRepository: AppPreferences,
    private val deviceInfoServiceApi: DeviceInfoServiceApi,
    private val config: AuthConfig,
    private val errorReport: ErrorReport
) : AndroidViewModel(application) {

    /**
     * This is declared before the init block, so its null initializer runs first and
     * buildCurrentUrl then overwrites it. If the init block came first, this initializer would
     * reset the built URL to null.
     */
    var currentUrl: String? = null
        private set

    /**
     * Takes every dependency from the app-wide singletons, so the view model can be created from
     * the Application alone.
     */
    constructor(application: Application) : this(
        application,
        AppComponents.getInstance().loginRepository,
        NetworkModule.AnalyticsConfigHolder.provideSettingsRepository(),
        NetworkModule.AnalyticsConfigHolder.provideDeviceInfoService(),
        AppComponents.getConfigInstance(),
        ErrorReport.getInstance()
    )

    init{
        // getDeviceId can throw DrmInitialisationException here, and that exception escapes the
        // constructor, so creating the view model fails.
        buildCurrentUrl(config.leanbackUrl)
    }

    /**
     * Logs the device-id lookup failure, then replaces it with DrmInitialisationException so
     * callers only deal with that type.
     */
    @Throws(DrmInitialisationException::class)
    private fun getDeviceId(): String {
        return try {
            deviceInfoServiceApi.deviceId
        } catch (e: DeviceInfoServiceApi.DrmDeviceIdException) {
            Timber.e(e)
            throw DrmInitialisationException()
        }
    }

    /**
     * Strings are single-quoted and escaped, while any other value, including null, is appended
     * through its string form. For ("a'b", 5, null), the result is Constants.jsTalkMethodName
     * followed by ('a\'b',5,null).
     */
    fun buildJsCall(vararg params: Any?): String {
        val jsCall = StringBuilder(Constants.jsTalkMethodName)
        jsCall.append('(')
        val paramCount = params.size
        for (i in params.indices) {
            if (params[i] is String) {
                jsCall.append("'")
            }

            // Backslashes are doubled first, so the backslashes added afterwards for quotes and
            // line breaks are not doubled again.
            jsCall.append(if (params[i] is String) (params[i] as String).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") else params[i])
            if (params[i] is String) {
                jsCall.append("'")
            }

            // No comma follows the last argument, and an empty params array gives just "()".
            if (i != paramCount - 1) {
                jsCall.append(",")
            }
        }
        jsCall.append(')')

        return jsCall.toString()
    }

    fun isExitUrl(url: String?): Boolean {
        // The match ignores case, and a null url gives false as long as Constants.blankPage is
        // non-null.
        return (url.equals(Constants.blankPage, true))
    }

    fun setAutoPlay(isAutoPlayOn: Boolean) {
        settingsRepository.setAutoplayPreferred(isAutoPlayOn)
    }

    fun setLastChannelId(channelCode: Long) {
        // channelCode is stored through setMaxBitrateSetting.
        settingsRepository.setMaxBitrateSetting(channelCode)
    }

    fun selectProfile(profileId: String) {
        // Only the id carries data; the avatar is a fresh Avatar and the alias is empty.
        val profile = Profile()
        profile.id = profileId
        profile.avatar = Avatar()
        profile.alias = ""
        settingsRepository.setProfile(profile)
    }

    val backKeyCode: Int
        get() = Constants.code

    fun isOtpLoggedIn(): Boolean {
        // 2 is the loginState value that onLoginSuccess in LeanbackWebActivity writes.
        return settingsRepository.getLoginState() == 2
    }

    fun isDebugEnabled(): Boolean {
        // Returns false, so WebView content debugging stays off and shouldOverrideUrlLoading takes
        // its cancelling branch.
        return false
    }

    fun buildCurrentUrl(baseUrl: String?) {
        // A null or empty baseUrl leaves currentUrl unchanged. A string that does not parse as an
        // HTTP URL gives a null builder, and currentUrl then becomes null.
        if (baseUrl != null && baseUrl.isNotEmpty()) {
            val httpUrl = baseUrl.toHttpUrlOrNull()
            val builder = httpUrl?.newBuilder()
            builder?.apply {
                // setQueryParameter replaces any value of the same name already in baseUrl.
                // getDeviceId runs first, so if it throws, currentUrl is never assigned.
                this.setQueryParameter("device_id", getDeviceId())
                this.setQueryParameter("device_type", deviceInfoServiceApi.deviceType)
                this.setQueryParameter("device_name", deviceInfoServiceApi.deviceModel)
                this.setQueryParameter("platform_id", deviceInfoServiceApi.platformName)
                this.setQueryParameter("os", "Android")
                this.setQueryParameter("os_v", Build.VERSION.RELEASE)
                this.setQueryParameter("app_ver", "3.0.0")
                this.setQueryParameter("session_type", "streaming")
                this.setQueryParameter("drm", "widevine")
                this.setQueryParameter("hdcp", errorReport.hdcpLevel)
                this.setQueryParameter("hdcp_max", errorReport.maxHdcpLevel)
                this.setQueryParameter("security_level", errorReport.securityLevel)
            }
            this.currentUrl = builder?.build()?.toString()
        }
    }
}

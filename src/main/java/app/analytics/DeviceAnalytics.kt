/*
 * Sends one informational log entry that describes the device: platform name and device type from
 * the device info service, the OS release, security and HDCP levels from ErrorReport, a fixed
 * widevine DRM value, and the caller's device ID and streaming filter.
 */
package app.analytics

import android.os.Build
import app.network.di.NetworkModule
import com.seltetor.now.android.common.ErrorReport
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.datadog.android.log.Logger

object DeviceAnalytics {

    /** This object, under the name Java callers reach it by. */
    @JvmField
    val instance = this
    fun sendDeviceAttributes(deviceId: String, streamingFilter: String) {
        val service: DeviceInfoServiceApi = NetworkModule.provideDeviceInfoService()
        val utils = ErrorReport.getInstance()

        // A new logger is built on every call with logcat output on, so the attributes added below
        // go only to the one entry logged at the end.
        val builder = Logger.Builder()
        builder.setLogcatLogsEnabled(true)
        val analytics = builder.build()

        analytics.addAttribute("platform_id", service.getPlatformName())
        analytics.addAttribute("os_version", Build.VERSION.RELEASE)
        analytics.addAttribute("streaming_filter", streamingFilter)
        analytics.addAttribute("device_type", service.getDeviceType())
        analytics.addAttribute("drm", "widevine")
        analytics.addAttribute("security_level", utils.getSecurityLevel())
        analytics.addAttribute("max_hdcp_level", utils.getMaxHdcpLevel())
        analytics.addAttribute("hdcp", utils.getHdcpLevel())
        analytics.addAttribute("device_id", deviceId)
        analytics.i("Device attributes")
    }
}

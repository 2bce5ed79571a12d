package app.analytics

import android.os.Build
import app.network.di.NetworkModule
import com.seltetor.now.android.common.ErrorReport
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import d.c.a.j.a.a_2

object DeviceAnalytics {
    /**
     * Sends nine attributes under fixed keys. Platform and device type come from the device info
     * service, the DRM levels from ErrorReport, and drm is always widevine.
     */
    fun sendDeviceAttributes(deviceId: String, streamingFilter: String) {
        val service: DeviceInfoServiceApi = NetworkModule.provideDeviceInfoService()
        val utils = ErrorReport.getInstance()

        val builder = a_2()
        builder.d(true)
        val analytics = builder.a()

        analytics.a("platform_id", service.getPlatformName())
        analytics.a("os_version", Build.VERSION.RELEASE)
        analytics.a("streaming_filter", streamingFilter)
        analytics.a("device_type", service.getDeviceType())
        analytics.a("drm", "widevine")
        analytics.a("security_level", utils.getSecurityLevel())
        analytics.a("max_hdcp_level", utils.getMaxHdcpLevel())
        analytics.a("hdcp", utils.getHdcpLevel())
        analytics.a("device_id", deviceId)
    }
}

/*
 * Sets up the Datadog SDK when analytics starts and keeps its user info in step with the login
 * state. onStarted builds a configuration from the analytics settings and credentials chosen by
 * the host check, then initialises Datadog. It registers a RUM monitor only if the SDK then
 * reports itself initialised. Buffering changes call refreshIdentity, which sends the user id only
 * when the strictly-necessary consent flag is set, the session is logged in and the SDK is
 * initialised.
 */
package com.seltetor.now.android.analytics.tracking

import android.content.Context
import app.network.di.AnalyticsConfigHolder
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.api.AnalyticsListener

class ConsentSdkInitializer(
    private  val context: Context
) :  AnalyticsListener {

    /**
     * Initialisation runs first so the isInitialized check can see its result. The boolean
     * returned by isSdkReady is discarded.
     */
    override fun onStarted() {
        initSdk()
        if (com.datadog.android.Datadog.isInitialized()) {
            isSdkReady()
        }
        super.onStarted()
    }

    /**
     * The buffering flag itself is ignored: any buffering change is used as a point to resync the
     * user identity.
     */
    override fun onBufferingChanged(isBuffering: Boolean) {
        refreshIdentity()
    }

    private fun initSdk() {
        val settingsRepository = AnalyticsConfigHolder.provideSettingsRepository()
        val isAlternativeHost = AnalyticsConfigHolder.provideDeviceInfoService().isAlternativeHost()

        val builtInRetentionDays = settingsRepository.retentionDays
        val tracking = settingsRepository.installTime

        val builder = com.datadog.android.core.configuration.Configuration.Builder(true, true, true, true)
        builder.trackInteractions()
        builder.trackLongTasks(500L)
        builder.useViewTrackingStrategy(com.datadog.android.rum.tracking.ActivityViewTrackingStrategy(true))
        builder.useSite(com.datadog.android.DatadogSite.EU1)
        // Both sample rates come straight from stored settings as floats, so a stored value of 20
        // becomes 20.0f.
        builder.sampleRumSessions(builtInRetentionDays.toFloat())
        builder.sampleTelemetry(tracking.toFloat())
        val options = builder.build()

        // The client token and the application id switch on the same isAlternativeHost flag, so
        // they always come as a matching pair.
        val config = com.datadog.android.core.configuration.Credentials(
            if (isAlternativeHost) {
                "CLIENT_TOKEN_PLACEHOLDER_A"
            } else {
                "CLIENT_TOKEN_PLACEHOLDER_B"
            },
            "prod",
            "prodGoogle",
            if (isAlternativeHost) {
                "APPLICATION_ID_PLACEHOLDER_A"
            } else {
                "APPLICATION_ID_PLACEHOLDER_B"
            },
            "com.example.app"
        )

        // Tracking consent is fixed from the constant at init time, the same flag that gates
        // refreshIdentity.
        com.datadog.android.Datadog.initialize(
            context,
            config,
            options,
            if (Constants.CONSENT_FOR_STRICTLY_NECESSARY) com.datadog.android.privacy.TrackingConsent.GRANTED else com.datadog.android.privacy.TrackingConsent.NOT_GRANTED
        )
    }

    /**
     * registerIfAbsent leaves any global monitor already registered in place, and the result tells
     * whether this one was registered.
     */
    private fun isSdkReady(): Boolean {
        return com.datadog.android.rum.GlobalRum.registerIfAbsent(com.datadog.android.rum.RumMonitor.Builder().build())
    }

    /**
     *  Passes the logged-in user's id to the SDK when consent is given and the SDK is initialised.
     */
    private fun refreshIdentity() {
        val sessionManager = AppComponents.getAppManager().getDeviceIdentity()
        val hasConsent = Constants.CONSENT_FOR_STRICTLY_NECESSARY
        if (hasConsent && sessionManager.isLoggedIn()) {
            if (com.datadog.android.Datadog.isInitialized()) {
                com.datadog.android.Datadog.setUserInfo(sessionManager.getUserId())
            }
        }
    }

}

package com.seltetor.now.android.analytics.tracking

import android.content.Context
import app.network.di.AnalyticsConfigHolder
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.api.AnalyticsListener

class ConsentSdkInitializer(
    private  val context: Context
) :  AnalyticsListener {

    override fun onStarted() {
        initSdk()
        if (d.c.a.b_2.c()) {
            isSdkReady()
        }
        super.onStarted()
    }

    /**
     * Identity is refreshed on every buffering change, whether buffering starts or stops.
     */
    override fun onBufferingChanged(isBuffering: Boolean) {
        refreshIdentity()
    }

    /**
     * Runs on every onStarted call, before the readiness check.
     */
    private fun initSdk() {
        val settingsRepository = AnalyticsConfigHolder.provideSettingsRepository()
        val isAlternativeHost = AnalyticsConfigHolder.provideDeviceInfoService().isAlternativeHost()

        val builtInRetentionDays = settingsRepository.retentionDays
        val tracking = settingsRepository.installTime

        val builder = d.c.a.g.a.b_2.a(true, true, true, true)
        builder.h()
        builder.i(500L)
        builder.k(d.c.a.m.o.i_2(true))
        builder.j(d.c.a.e_2.EU1)
        builder.e(builtInRetentionDays)
        builder.f(tracking)
        val options = builder.d()

        // The alternative-host flag picks both the client token and the application id, so they
        // always come from the same pair.
        val config = d.c.a.g.a.c_2(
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

        // Starting consent is GRANTED only when CONSENT_FOR_STRICTLY_NECESSARY is true.
        d.c.a.b_2.b(
            context,
            config,
            options,
            if (Constants.CONSENT_FOR_STRICTLY_NECESSARY) d.c.a.l.a.GRANTED else d.c.a.l.a.NOT_GRANTED
        )
    }

    private fun isSdkReady(): Boolean {
        return d.c.a.m.b_2.f(d.c.a.m.g_2.a().a())
    }

    /**
     *  Passes the logged-in user's id to the SDK when consent is given and the SDK is initialised.
     */
    private fun refreshIdentity() {
        val sessionManager = AppComponents.getAppManager().getSessionManager()
        val hasConsent = Constants.CONSENT_FOR_STRICTLY_NECESSARY
        // The user id is sent only with the consent flag set, a logged-in session and the same SDK
        // check used in onStarted.
        if (hasConsent && sessionManager.isLoggedIn()) {
            if (d.c.a.b_2.c()) {
                d.c.a.b_2.e(sessionManager.getUserId())
            }
        }
    }

}

/*
 * Detects the platform once, during construction, and returns the cached result afterwards. The
 * checks run in order: an Amazon device with "AFT" in its model, or the fire_tv system feature,
 * gives FIRE_TV. An Amazon device with "KF" in its model gives FIRE. Television UI mode gives
 * ANDROID_TV, and anything else gives ANDROID. UNKNOWN is never returned here.
 */
package com.welredor.android.platform

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

internal class PlatformDetector(private val context: Context) : PlatformProvider {

    private val platform: Platform = detectPlatform()

    override fun getPlatform(): Platform {
        return platform
    }

    private fun detectPlatform(): Platform {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        if (manufacturer.contains("Amazon") && model.contains("AFT")) {
            return Platform.FIRE_TV
        }

        val pm: PackageManager = context.packageManager
        // Runs only when the manufacturer and model check above did not already return FIRE_TV.
        if (pm.hasSystemFeature("amazon.hardware.fire_tv")) {
            return Platform.FIRE_TV
        }

        if (manufacturer.contains("Amazon") && model.contains("KF")) {
            return Platform.FIRE
        }

        return if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            Platform.ANDROID_TV
        } else {
            Platform.ANDROID
        }
    }
}

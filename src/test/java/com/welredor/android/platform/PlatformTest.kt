/*
 * Checks three things. PlatformDetector derives the platform from the UI mode and the device's
 * manufacturer and model. Labels and the Room converter map between Platform values and strings.
 * ClientInfoBuilder assembles url, domain, title and platform from a deep link, a referrer and a
 * platform provider.
 */
package com.welredor.android.platform

import android.app.UiModeManager
import android.content.Context
import android.net.Uri
import com.welredor.android.common.room.converter.PlatformConverter
import com.welredor.android.storage.UserAgentProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Platform detection and the client context sent with events. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun detectsPlatforms() {
        // The default Robolectric device is not in television mode, so it is detected as plain
        // ANDROID.
        assertEquals(Platform.ANDROID, PlatformDetector(context).getPlatform())
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Television mode alone gives ANDROID_TV. Adding manufacturer Amazon and model AFTMM,
        // while TV mode is still set, must give FIRE_TV, so the device check wins over the UI
        // mode.
        shadowOf(uiMode).setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals(Platform.ANDROID_TV, PlatformDetector(context).getPlatform())
        ShadowBuild.setManufacturer("Amazon")
        ShadowBuild.setModel("AFTMM")
        assertEquals(Platform.FIRE_TV, PlatformDetector(context).getPlatform())
    }

    @Test
    fun labelsAndClientInfo() {
        assertEquals(Platform.ANDROID_TV, Platform.fromLabel("androidtv"))
        // An unknown label deserialises to UNKNOWN instead of throwing.
        assertEquals(Platform.UNKNOWN, PlatformConverter.deserialize("nope"))
        assertEquals("firetv", PlatformConverter.serialize(Platform.FIRE_TV))
        val builder = ClientInfoBuilder(UserAgentProvider(), object : PlatformProvider {
            override fun getPlatform() = Platform.ANDROID_TV
        })
        builder.handleDeepLink(Uri.parse("https://host.example/show/1"))
        // The string given to onReferrer is expected back as the client info's title.
        builder.onReferrer("Title")
        val info = builder.getClientInfo()
        assertEquals("https://host.example/show/1", info.url)
        assertEquals("host.example", info.domain)
        assertEquals("Title", info.title)
        assertEquals("androidtv", info.platform)
        // The view id is the URL of the last deep link handled.
        assertEquals("https://host.example/show/1", builder.viewId())
    }
}

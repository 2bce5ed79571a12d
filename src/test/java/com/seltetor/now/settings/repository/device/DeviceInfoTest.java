/*
 * Checks the device info service from NetworkModule: its device and platform type before and after
 * the package manager reports the leanback feature, and its DRM device id against the unique id
 * that the WidevineDevice shadow supplies.
 */
package com.seltetor.now.settings.repository.device;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.util.Base64;

import app.network.di.NetworkModule;

import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The device's facts (TV or phone) and its Widevine id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DeviceInfoTest {

    @Test
    public void aLeanbackDeviceIsAnAndroidTv() {
        DeviceInfoServiceApi device = NetworkModule.INSTANCE.provideDeviceInfoService();
        // Without FEATURE_LEANBACK the type is plain Android.
        assertEquals("Android", device.getDeviceType());

        // Once the shadow package manager reports leanback, the same service instance answers
        // Android TV, so the type is read on each call.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);

        assertEquals("Android TV", device.getDeviceType());
        assertEquals("Android TV", device.getPlatformType());
    }

    @Test
    public void theDrmIdIsTheWidevineUniqueIdUrlSafe() throws Exception {
        // These bytes must match what the WidevineDevice shadow returns as the device unique id.
        byte[] unique = "test-device:deviceUniqueId".getBytes(StandardCharsets.UTF_8);

        // URL-safe Base64, no padding, no line wrap: the 26 input bytes give 35 characters instead
        // of the 36 that padding would give.
        assertEquals(Base64.encodeToString(unique, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                NetworkModule.INSTANCE.provideDeviceInfoService().getDrmDeviceId());
    }
}

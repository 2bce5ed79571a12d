/*
 * Launches the device-info activity under Robolectric with the WidevineDevice shadow and checks
 * that its info list fills in.
 */
package com.seltetor.now.deviceinfo.presentation;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The device-info screen lists the device's and its DRM's facts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DeviceInfoActivityTest {

    @Test
    public void theScreenListsTheDevicesFacts() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist.
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.info_list);
        // The list fills asynchronously: up to 50 rounds of idling the main looper and sleeping 50
        // ms, about 2.5 seconds, stopping once the adapter has any item.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}

package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The first-run holding screen closes with RESULT_OK once it has a navigation menu (the stored
 * one, or the built-in default on a first run) and the security provider check has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeNoDataActivityTest {

    @Test
    public void theScreenClosesOnceTheMenuAndTheProviderCheckAreDone() throws Exception {
        Activity screen = Robolectric.buildActivity(FirstTimeNoDataActivity.class).setup().get();
        StartupRouteTest.settle(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }
}

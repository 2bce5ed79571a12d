/*
 * Asks the app's navigator for the login route from a plain activity, then checks through the
 * Robolectric shadow that ConnectLoginActivity was started for a result with request code 5432.
 */
package com.seltetor.now.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The app's navigator; on a phone (no Play services here) the login is the Connect login screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRouterTest {

    @Test
    public void aPhoneLogsInOnTheConnectLoginScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        AppComponents.getAppManager().getNavigator(from).openLogin(from);

        // The shadow records activities started for a result without launching them, giving both
        // the intent and its request code.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ConnectLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5432, started.requestCode);
    }
}

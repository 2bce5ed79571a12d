/*
 * Robolectric tests of the TV sign-in screen, LoginActivity, which asks the BackendServer for a
 * one-time code and shows it; no viewer is signed in first. The failure test closes the server
 * before the activity is built, then starts a new server and publishes its URL before pressing
 * retry. The other test presses Back. A local settle polls at most 50 times, about 5 seconds.
 */
package com.seltetor.now.android.ui.leanback.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;

import modules.widgets.resources.LoginIdResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Beside StartupRouteTest's sign-in (code shown, approval → RESULT_OK): a failed code request
 * shows the error panel instead of the code, and its retry asks again; Back cancels the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aFailedCodeRequestShowsTheErrorPanelWhoseRetryAsksAgain() throws Exception {
        // Closing the server before setup makes the code request made while the activity starts
        // fail.
        server.close();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View errorPanel = login.findViewById(IdRes.tv_otp_login_retry_screen);
        TextView code = login.findViewById(IdRes.tv_login_otp_text);
        settle(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        assertEquals(View.INVISIBLE, code.getVisibility());

        // A new server may have a different base URL, so the property is set again before retry is
        // pressed.
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        errorPanel.findViewById(LoginIdResources.retry_button).performClick();
        // A shown code has five characters, so reaching that length marks a successful second
        // request.
        settle(() -> code.getText().length() == 5);

        assertEquals(5, code.getText().length());
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.GONE, errorPanel.getVisibility());
    }

    @Test
    public void backCancelsTheSignIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Back finishes the screen with RESULT_CANCELED, which is what the caller receives for an
        // abandoned sign-in.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(login).getResultCode());
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

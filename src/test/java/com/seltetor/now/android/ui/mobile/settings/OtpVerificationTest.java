/*
 * Opens the "Log into a TV" code entry from the settings list and types a code into it, then
 * checks that the page shows success or a refusal. A valid code is obtained first by posting a
 * TV's registration to the backend directly over HTTP, and success is confirmed in the backend's
 * push events for that TV. Each test signs in against its own backend.
 */
package com.seltetor.now.android.ui.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stubs.backend.BackendServer;

/**
 * The settings list's "Log into a TV" row (shown when the flags turn it on) opens the code
 * entry; the code that a TV shows signs that TV in, and a code that no TV shows is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class OtpVerificationTest {

    /**
     * A fresh backend per test; tvCode and get send their requests straight to its base URL.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theTvsCodeSignsTheTvIn() throws Exception {
        // The code is requested before the entry opens, as a TV would show it before the phone
        // signs it in.
        String code = tvCode("tv-bedroom");
        Activity entry = SettingsList.open(SettingsList.more(), "pref_otp_login");

        ((EditText) entry.findViewById(R.id.otp_login_entry)).setText(code);

        View success = entry.findViewById(R.id.otp_login_success);
        // Only text is set and no button is pressed, so entering the code alone is expected to
        // start the check.
        PhoneScreens.settle(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, success.getVisibility());
        // The TV's push channel carries its sign-in.
        assertTrue(get("/pusher/tv-bedroom/events").contains("login-success"));
    }

    @Test
    public void aCodeThatNoTvShowsIsRefused() throws Exception {
        Activity entry = SettingsList.open(SettingsList.more(), "pref_otp_login");

        ((EditText) entry.findViewById(R.id.otp_login_entry)).setText("ZZZZZ");

        // A refused code is reported by a toast, so the test waits for one to appear.
        PhoneScreens.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No device waits for this code", ShadowToast.getTextOfLatestToast());
        // After a refusal the success view stays hidden and the entry content stays visible, so
        // another code can be typed.
        assertEquals(View.GONE, entry.findViewById(R.id.otp_login_success).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.otp_login_content).getVisibility());
    }

    /** The code that the stand-in gives a TV that asks to be signed in. */
    private String tvCode(String deviceId) throws Exception {
        // Registers the TV with the backend by posting its device id as a JSON body.
        HttpResponse<String> registration = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.baseUrl() + "/api/lean-back-otp/device/registration"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"deviceId\":\"" + deviceId + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // path and asText give an empty string if the response has no "userCode" field.
        return new ObjectMapper().readTree(registration.body()).path("userCode").asText();
    }

    /**
     * Sends a GET to the backend and returns the body as a string, whatever the status code.
     */
    private String get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }
}

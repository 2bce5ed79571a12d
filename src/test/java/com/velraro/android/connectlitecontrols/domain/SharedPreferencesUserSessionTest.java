/*
 * Builds a SharedPreferencesUserSession on a Robolectric application through two saveUserInfo
 * calls and checks login status after each. The second map holds only the tracking id, yet the
 * name from the first still counts, so saved info is expected to merge rather than be replaced.
 */
package com.velraro.android.connectlitecontrols.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored session, encrypted at rest: logged in with an id token, a user name or email, and a tracking id. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUserSessionTest {

    @Test
    public void theEmailStandsForTheUserNameButTheTrackingIdIsNeeded() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUserSession session = new SharedPreferencesUserSession(app);
        Map<String, String> info = new HashMap<>();
        info.put("id_token", "id-1");
        info.put("email", "viewer@example.com");
        session.saveUserInfo(info);
        assertFalse(session.isLoggedIn());

        session.saveUserInfo(Map.of("tracking_id", "vw01"));

        assertTrue(session.isLoggedIn());
        assertEquals("viewer@example.com", session.getPreferredUsername());
        // Dumps every raw entry of the s_api2 preferences file and expects the plain user name
        // text nowhere in it.
        assertFalse(app.getSharedPreferences("s_api2", Context.MODE_PRIVATE).getAll().toString().contains("viewer@example.com"));
    }
}

/*
 * Fills the named preference file and the default preferences, then sends the settings-clear
 * broadcast with the text pref_. Every key containing that text must be gone from both files,
 * while other keys stay.
 */
package com.seltetor.now.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings-clear broadcast removes the matching keys from both preference files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsClearReceiverTest {

    @Test
    public void keysContainingTheGivenTextAreRemoved() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the broadcast is sent.
        app.getSharedPreferences("pref_setting_dstvnow", Context.MODE_PRIVATE).edit()
                .putString("pref_max_bitrate", "0").putString("profile_id", "p-main").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_kids", true).commit();

        app.sendBroadcast(new Intent(app, SettingsClearReceiver.class).putExtra("key", "pref_"));
        // The receiver runs on the main looper, so the looper must be idled before the preferences
        // are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Of pref_max_bitrate and profile_id, only the key without pref_ survives.
        assertEquals(Collections.singleton("profile_id"),
                app.getSharedPreferences("pref_setting_dstvnow", Context.MODE_PRIVATE).getAll().keySet());
        assertEquals(Collections.emptySet(), PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet());
    }
}

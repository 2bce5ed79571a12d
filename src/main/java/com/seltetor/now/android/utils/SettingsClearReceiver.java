/*
 * On each broadcast, logs every preference key it sees and removes each key that contains the
 * intent's key extra as a substring. It does this first in the app's named preference file, then
 * in the default preferences.
 */
package com.seltetor.now.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import timber.log.Timber;
public class SettingsClearReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("key");
        Timber.d("Got clear settings intent with key %s", key);

        SharedPreferences sharedPref = context.getSharedPreferences("pref_setting_dstvnow", Context.MODE_MULTI_PROCESS);
        Set<String> keys = sharedPref.getAll().keySet();
        // Matching is by substring, so an extra of user removes both user_id and last_user.
        for (String name : keys) {
            Timber.d("Key %s", name);
            if(!name.contains(key)) {
                continue;
            }

            // Each matching key is removed through a fresh editor of its own.
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.remove(name);
            edit.apply();
            edit.commit();
            Timber.d("removed key from preferences %s", name);
        }

        // The default preferences are read through the application context.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        keys = sharedPref.getAll().keySet();
        for (String name : keys) {
            Timber.d("Key %s", name);
            if(!name.contains(key)) {
                continue;
            }

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.remove(name);
            edit.apply();
            edit.commit();
            Timber.d("removed key from preferences %s", name);
        }
    }
}

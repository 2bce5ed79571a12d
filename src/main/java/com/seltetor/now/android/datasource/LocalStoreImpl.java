/*
 * Serves TokenProvider from a private SharedPreferences file: getToken reads the stored string,
 * and clearToken removes it.
 */
package com.seltetor.now.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltetor.now.android.api.TokenProvider;
import com.seltetor.now.android.common.app.AppSingletons;

/**
 * A token kept on the device, in its own preferences file, until it is cleared.
 */
public class LocalStoreImpl implements TokenProvider {

    private static final String PREFS_NAME = "local_store";
    private static final String KEY_TOKEN = "token";

    private SharedPreferences prefs() {
        return AppSingletons.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    @Override
    public void clearToken() {
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a getToken right after this returns null.
        prefs().edit().remove(KEY_TOKEN).apply();
    }
}

/*
 * Implements UserSession on top of the SecureStorage singleton, mapping each session field to a
 * fixed storage key. saveUserInfo first resets the refresh and auto-logout flags and then writes
 * every map entry. Readers such as isLoggedIn combine several stored values. Flags are stored as
 * the strings "true" and "false" and read back by exact comparison. clearSession posts a
 * NetworkEvent before wiping storage, while clearStorage wipes it without posting.
 */
package com.velraro.android.connectlitecontrols.domain;

import android.content.Context;

import com.velraro.android.connectlitecontrols.data.SecureStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.network.di.NetworkModule;
import app.events.EventBus;
import app.events.NetworkEvent;

import java.util.Map;

import static android.text.TextUtils.isEmpty;

public class SharedPreferencesUserSession implements UserSession {
    private SecureStorage storage;

    public SharedPreferencesUserSession(Context context) {
        try {
            // A failure here is logged and reported instead of propagating, and storage is left
            // null.
            storage = SecureStorage.getInstance(context);
        } catch (Exception e) {
            timber.log.Timber.e(e, "Storage Error");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public String getTrackingId() {
        // The analytics config decides which key spelling is read, camelCase or snake_case; both
        // keys share the same storage.
        if (NetworkModule.analyticsConfigHolder.getConfig().useCamelCaseTrackingId()) {
            return storage.getString("trackingId");
        }
        return storage.getString("tracking_id");
    }

    @Override
    public String getPreferredUsername() {
        String userName = storage.getString("preferred_username");

        // Falls back to the stored email when preferred_username is missing or empty.
        if (isEmpty(userName)) {
            userName = getEmail();
        }

        return userName;
    }

    @Override
    public synchronized void clearSession() {
        EventBus.getInstance().post(new NetworkEvent());
        storage.clear();
        timber.log.Timber.i("User information cleared.");
    }

    @Override
    public void setAutoLogout(String autoLogout) {
        storage.putString("auto_logout", autoLogout);
    }

    @Override
    public boolean hasRefreshJwt() {
        String refreshJwt = storage.getString("refresh_jwt");

        if (isEmpty(refreshJwt)) {
            return false;
        } else {
            // Only the exact string "true" counts, so "TRUE" gives false, unlike
            // SecureStorage.getBoolean, which ignores case.
            return Boolean.TRUE.toString().equals(refreshJwt);
        }
    }

    @Override
    public void setRefreshJwt(String refreshJwt) {
        storage.putString("refresh_jwt", refreshJwt);
    }

    @Override
    public synchronized void saveUserInfo(Map<String, String> userInfo) {
        // Defaults are written first so that map entries with the same keys override them. Because
        // putString skips null or empty values, such entries leave any earlier stored value in
        // place.
        storage.putString("refresh_jwt", Boolean.FALSE.toString());
        storage.putString("auto_logout", Boolean.FALSE.toString());
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            storage.putString(entry.getKey(), entry.getValue());
        }
        timber.log.Timber.i("User information saved.");
    }

    @Override
    public String getAccessToken() {
        return storage.getString("access_token");
    }

    @Override
    public boolean isOtpValid() {
        // Uses SecureStorage.getBoolean, which accepts "true" in any case and treats a missing
        // value as false.
        return storage.getBoolean("is_otp_valid");
    }

    @Override
    public boolean isLoggedIn() {
        // All three must be non-empty. The username check is also satisfied by the email fallback.
        return !isEmpty(getIdToken()) && !isEmpty(getPreferredUsername())
                && !isEmpty(getTrackingId());
    }

    public String getEmail() {
        return storage.getString("email");
    }

    @Override
    public String getIdToken() {
        return storage.getString("id_token");
    }

    @Override
    public void clearStorage() {
        storage.clear();
        timber.log.Timber.i("User storage cleared.");
    }

    @Override
    public void clearOtpValid() {
        // Removes the value from both the cache and preferences.
        storage.remove("is_otp_valid");
    }

    @Override
    public boolean isAutoLogout() {
        String autoLogout = storage.getString("auto_logout");

        if (isEmpty(autoLogout)) {
            return false;
        } else {
            return Boolean.TRUE.toString().equals(autoLogout);
        }
    }
}

package com.seltetor.now.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Checks and intents for the start-up and settings screens.
 */
public final class IntentUtils {

    /** Package of the system download manager, whose settings page the user is sent to. */
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

    private IntentUtils() {
    }

    /**
     * True when the local database cannot be opened with its configuration, so the app's data
     * has to be cleared before it can go on.
     */
    public static boolean isRealmResetRequired() {
        RealmConfiguration configuration = Realm.getDefaultConfiguration();
        if (configuration == null) {
            return false;
        }
        try {
            Realm.getInstance(configuration).close();
            return false;
        } catch (Throwable t) {
            timber.log.Timber.e(t, "Local database cannot be opened");
            return true;
        }
    }

    /** Opens the system settings page of the download manager, where it can be enabled. */
    public static Intent getDownloadManagerSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

/*
 * Opens a package's store listing, preferring the Play Store app's market URI and falling back to
 * the web page, and launches an installed app. Each method starts an implicit view or launch
 * intent from the given context.
 */
package com.seltetor.now.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;
public class AppLauncherUtils {

    public static void openPlayStore(String packName, Context context) {

        try {
            // getPackageInfo throws when the store package is absent, which sends control to the
            // outer catch and the https listing.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            try {
                // A failure here is only logged and does not fall back to the web listing.
                context.startActivity(createViewIntent("market://details?id=" + packName));
            } catch (Exception e) {
                Timber.e(e);
            }
        } catch (Exception ex) {
            context.startActivity(createViewIntent("https://play.google.com/store/apps/details?id=" + packName));
        }
    }

    private static Intent createViewIntent(String uriPath) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setData(Uri.parse(uriPath));
        return target;
    }

    public static void launchApp(Context context, String packageName) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }
}

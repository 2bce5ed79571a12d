/*
 * Reads install-referrer data from the app store client's content provider on a background thread.
 * The store package must be present at or above a minimum version code. The query passes this
 * app's package name, and the first row's columns are mapped into an AppGalleryData. The task
 * fails when the store is missing or too old, or when a numeric column does not parse. It succeeds
 * with null when there is no row.
 */
package com.huawei.agconnect.applinking.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.huawei.agconnect.applinking.AppLinkingException;
import com.huawei.agconnect.common.api.Logger;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.concurrent.Callable;

class AppGalleryReader {
    /**
     * Returns false both when the package lookup throws, as when the store is not installed, and
     * when its version code is below the threshold.
     */
    private boolean isAppGalleryInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.appmarket",
                16384);
            // getLongVersionCode exists only from API 28; older releases widen the int versionCode
            // instead.
            long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode()
                : (long) packageInfo.versionCode;

            return versionCode >= 100400300L;
        } catch (Exception e) {
            Logger.d("AppLinkingSDK", "not find package app gallery");
        }

        return false;
    }

    public Task<AppGalleryData> readAppGalleryData(final Context context) {
        return Tasks.callInBackground(new Callable<AppGalleryData>() {
            @Override
            public AppGalleryData call() throws AppLinkingException {
                // Thrown inside the callable, so it fails the returned task instead of reaching
                // the caller directly.
                if (!isAppGalleryInstalled(context)) {
                    throw new AppLinkingException("not find allowable app gallery package", 102);
                }

                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");

                    cursor = context.getContentResolver().query(uri, null, null,
                        new String[]{context.getPackageName()}, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        String referrer = cursor.getString(0);
                        // Columns 1 to 3 hold numbers as text; a null or non-numeric value makes
                        // parseLong throw, which fails the task.
                        long clickTimestampServer = Long.parseLong(cursor.getString(1));
                        long sendTime1 = Long.parseLong(cursor.getString(3));
                        long sendTime2 = Long.parseLong(cursor.getString(2));
                        String stlink = cursor.getString(4);
                        String cta = cursor.getString(5);

                        return new AppGalleryData(referrer, clickTimestampServer, sendTime1, sendTime2, stlink, cta);
                    }
                } finally {
                    // Runs on every path, including the early return and a parse failure.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // A null cursor or empty result completes the task successfully with null, so
                // callers must check for it.
                return null;
            }
        });
    }
}

package com.seltetor.now.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.DecimalFormat;

import timber.log.Timber;
public class FileUtils {

    /**
     * A missing path is logged to Crashlytics and reported as 0 bytes. Otherwise free bytes are
     * block size times available blocks, e.g. 4096 × 1000 = 4,096,000.
     */
    public static long availableBytes(File file) {
        if (!file.exists()) {
            FirebaseCrashlytics.getInstance().log("bytesAvailableForFile, file does not exist :( - " + file.getPath());
            return 0l;
        }

        StatFs stat = new StatFs(file.getPath());
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    /**
     * Delete the contents of the given folder
     *
     * @param folder the directory to delete.
     * @return {@literal true} if the directory was fully deleted.
     */
    public static boolean deleteContents(File folder) {
        // Children are emptied before their own delete, since a directory can only be removed once
        // it is empty. Deletion continues past failures, and any failure makes the result false. A
        // null listing, as for a plain file, counts as success. The folder itself is kept.
        boolean success = true;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= deleteContents(child);
                }

                if (!child.delete()) {
                    Timber.w("Failed to delete: %s", child);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Delete the given directory and all its content.
     *
     * @param folder the directory to delete.
     * @return {@literal true} if the directory was fully deleted.
     */
    public static boolean deleteRecursively(final File folder) {
        final boolean success = deleteContents(folder);
        if (!success) {
            return false;
        }
        // The folder is deleted only once all of its contents are gone.
        return folder.delete();
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // Null means the package is not installed, and isPackageInstalled relies on that.
            return packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Formats bytes to human readable format
     *
     * @param bytes length of document in bytes
     * @return formatted length of document as human-readable string
     */
    public static String formatBytes(long bytes) {
        if (bytes <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = 0;
        double data = bytes;
        // The unit index is floor(log base 1024 of bytes); e.g. 5,000,000 gives 2 and "5 MB", with
        // 4.77 rounded. Index 3 and up keep two decimals, e.g. 3,221,225,472 gives "3.00 GB". Only
        // values below 1024^5 have a unit in the array. Grouping and decimal signs follow the
        // default locale.
        digitGroups = (int) (Math.log10(data) / Math.log10(1024));

        String pattern = "#,##0";
        if (digitGroups > 2) {
            pattern = "#,##0.00";
        }

        return new DecimalFormat(pattern).format(data / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}

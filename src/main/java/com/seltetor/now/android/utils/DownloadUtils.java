/*
 * Helpers around stored downloads. cleanupOldDownloads throttles a disk sweep by a saved timestamp
 * and delegates to removeOrphanFolders. That method lists directories under the current user's
 * folder and deletes each whose name is not the server id of a saved download, using the id map
 * from mapDownloadsById. hasDownloads answers from the same repository list, and scheduleAlarm
 * hands a download's expiry time to the work scheduler.
 */
package com.seltetor.now.android.utils;

import android.content.Context;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.worker.WorkScheduler;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.NetworkModule;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.chrono.ChronoZonedDateTime;

public class DownloadUtils {
    /**
     * The context is ignored; an instance is only needed for scheduleAlarm.
     */
    public DownloadUtils(Context context) {}

    public static boolean hasDownloads() {
        List<Download> downloads = AppComponents.getInstance().getDownloadRepository().getAllDownloads();
        // A null list and an empty list both count as no downloads.
        return downloads != null && !downloads.isEmpty();
    }

    /**
     * Cleanup download files if enough time has passed since we last cleaned up.
     */
    public static void cleanupOldDownloads(Context context, File downloadDirectory) {
        if (!downloadDirectory.exists()) {
            return;
        }

        com.seltetor.now.settings.repository.SettingsRepository preferences = NetworkModule.AnalyticsConfigHolder.getPreferences();

        // check if we need to clean cache
        long cleanupTime = preferences.getLastCleanupTime();

        // If last cleanup is recent enough, skip
        if (cleanupTime > 0 && cleanupTime + Constants.defaultOffset > System.currentTimeMillis()) {
            // A stored time of 0 means never cleaned, so the sweep runs. Otherwise it runs again
            // only once now reaches the last cleanup plus Constants.defaultOffset; e.g. last at
            // 1000 with an offset of 500 sweeps from 1500 on.
            return;
        }

        // The cleanup time is saved afterwards even when the sweep returned early for no user or
        // no user folder, so those cases also wait a full offset.
        removeOrphanFolders(context, downloadDirectory);

        // Save cleanUp date
        preferences.saveLastCleanupTime();
    }

    /**
     * Create a map for downloads mapped by their server Ids
     *
     * @return map
     */
    private static Map<String, Download> mapDownloadsById() {
        List<Download> downloads = AppComponents.getInstance().getDownloadRepository().getAllDownloads();
        Map<String, Download> mapPerId = new HashMap<String, Download>(downloads.size());
        for (Download download : downloads) {
            // Keys are server ids; if two downloads share one, the later one in the list wins.
            mapPerId.put(download.getDownloadServerId(), download);
        }
        return mapPerId;
    }

    public static int getDownloadStatus(Download download) {
        org.threeten.bp.ZonedDateTime datePlayed = download.getPlayedDateTime();
        ChronoZonedDateTime expiryDate = download.getExpiryDateTime();
        org.threeten.bp.ZonedDateTime now = org.threeten.bp.ZonedDateTime.now();

        timber.log.Timber.d("date played: %s", datePlayed);
        timber.log.Timber.d("expiry date: %s", expiryDate);

        // 1: expired, 2: seen, 3: unseen
        if (expiryDate.isAfter(now)) {
            return 1;
        } else if (datePlayed != null) {
            return 2;
        } else {
            return 3;
        }
    }

    public void scheduleAlarm(Download download) {
        org.threeten.bp.ZonedDateTime dateTime = download.getExpiryDateTime();
        // No expiry time means no alarm is scheduled.
        if (dateTime == null) {
            return;
        }
        timber.log.Timber.d("Setting alarm for %s with DateTime : %s", download.getDownloadServerId(), dateTime);
        WorkScheduler.instance.scheduleExpiryAlarm(dateTime, String.valueOf(download.getDownloadServerId()));
    }

    public static void removeOrphanFolders(Context context, File downloadDirectory) {
        timber.log.Timber.d("Clearing old/expired/lost downloads from device");

        // A null or empty user id ends the sweep before anything on disk is touched.
        String currentUser = AppComponents.getInstance().getUserSession().getUserId();
        if (StringUtils.isEmpty(currentUser)) {
            timber.log.Timber.d("User not logged in. No downloads to clean");
            return;
        }

        // get folder for user - eg: download/userId/
        File userDownloadFolder = new File(downloadDirectory, currentUser);
        // check if folder exists, return if it doesn't
        if (!userDownloadFolder.exists()) {
            timber.log.Timber.d("User folder does not exist. No downloads to clean");
            return;
        }

        // get all saved downloads
        Map<String, Download> mapPerId = mapDownloadsById();

        // get all folders in user download folder
        File[] folders = userDownloadFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only directories are considered; loose files in the user folder are never
                // deleted.
                return file.isDirectory();
            }
        });

        // Folder names must equal a download server id exactly: with folders a1 and b2 and saved
        // ids {a1}, only b2 is removed.
        for (File folder : folders) {
            // if user manifest download  does not exist, delete it
            if (!mapPerId.containsKey(folder.getName())) {
                timber.log.Timber.d("Download does not exist for '%s' folder. Removing folder.", folder);
                // The boolean result is ignored, so a partly deleted folder stays and is met again
                // on the next sweep.
                FileUtils.deleteRecursively(folder);
            }
        }
    }
}

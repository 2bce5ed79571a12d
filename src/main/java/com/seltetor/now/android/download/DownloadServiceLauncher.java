/*
 * Starts the download service by sending it intents, implementing DownloadServiceStarter. Each
 * public method first returns without doing anything when the device info service reports Android
 * TV. Otherwise it builds an intent for DashDownloadService carrying the chosen values under
 * "ARG_" keys, which the service must read with the same keys. All methods then go through
 * startServiceCompat, which picks a foreground start on newer Android versions.
 */
package com.seltetor.now.android.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.di.modules.registry.ModuleRegistry;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;

import java.util.ArrayList;

public class DownloadServiceLauncher implements DownloadServiceStarter {

    /**
     * Used to build every intent; most methods build with its application context instead.
     */
    private Context context;

    public DownloadServiceLauncher(Context context) {
        this.context = context;
    }

    /**
     * On Android 8.0 and later startForegroundService is used, which obliges the service to call
     * startForeground shortly after starting or the system stops it.
     */
    private void startServiceCompat(Intent i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    @Override
    public void startDownloadWithUser(int action, CreateDownloadResponseDto downloadResponseDto, VideoMetadata metadata, ArrayList<DownloadRepresentationKey> selectedDownloadQuality,  String userName, String userId) {
        if (ModuleRegistry.appModule.getDeviceInfoService().isAndroidTv()) {
            timber.log.Timber.d("startDownloadServiceWithUser() skipped on TV");
            return;
        }
        timber.log.Timber.d("startDownloadServiceWithDownloadId()");
        Intent intent = new Intent(context.getApplicationContext(), DashDownloadService.class);
        intent.putExtra("ARG_ACTION", action);
        intent.putExtra("ARG_DOWNLOAD_RESPONSE", downloadResponseDto);
        intent.putExtra("ARG_USER_NAME", userName);
        intent.putExtra("ARG_USER_ID", userId);
        // The chosen quality keys travel as a parcelable list, so the service reads them with the
        // matching parcelable-list getter.
        intent.putParcelableArrayListExtra("ARG_SELECTED_REPRESENTATION_KEYS", selectedDownloadQuality);
        intent.putExtra("ARG_VIDEO_METADATA", metadata);
        startServiceCompat(intent);
    }

    @Override
    public void startDownloadWithAction(int action) {
        if (ModuleRegistry.appModule.getDeviceInfoService().isAndroidTv()) {
            timber.log.Timber.d("startDownloadServiceWithAction() skipped on TV");
            return;
        }
        timber.log.Timber.d("startDownloadService()");
        Intent intent = new Intent(context.getApplicationContext(), DashDownloadService.class);
        intent.putExtra("ARG_ACTION", action);
        startServiceCompat(intent);
    }

    @Override
    public void startDownloadWithDownloadId(int action, String downloadServerId) {
        if (ModuleRegistry.appModule.getDeviceInfoService().isAndroidTv()) {
            timber.log.Timber.d("startDownloadServiceWithDownloadId() skipped on TV");
            return;
        }
        timber.log.Timber.d("startDownloadServiceWithDownloadId()");
        Intent intent = new Intent(context.getApplicationContext(), DashDownloadService.class);
        intent.putExtra("ARG_ACTION", action);
        intent.putExtra("ARG_DOWNLOAD_ID", downloadServerId);
        startServiceCompat(intent);
    }

    @Override
    public void startDownload() {
        if (ModuleRegistry.appModule.getDeviceInfoService().isAndroidTv()) {
            timber.log.Timber.d("startDownloadService() skipped on TV");
            return;
        }
        timber.log.Timber.d("startDownloadService()");
        // Unlike the other methods, the intent is built with the given context rather than its
        // application context.
        Intent intent = new Intent(context, DashDownloadService.class);
        startServiceCompat(intent);
    }

    @Override
    public void startDownloadWithUserId(int action, String userId) {
        if (ModuleRegistry.appModule.getDeviceInfoService().isAndroidTv()) {
            timber.log.Timber.d("startDownloadServiceWithUserId() skipped on TV");
            return;
        }
        timber.log.Timber.d("startDownloadService()");
        Intent intent = new Intent(context.getApplicationContext(), DashDownloadService.class);
        intent.putExtra("ARG_ACTION", action);
        intent.putExtra("ARG_USER_ID", userId);
        startServiceCompat(intent);
    }
}

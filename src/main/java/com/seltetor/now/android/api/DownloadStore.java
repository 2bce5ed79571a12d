/*
 * Declares one contract for downloaded videos that mixes local storage with server calls.
 * Synchronous methods read and change Download records, while the server-facing methods return
 * RxJava 1 Singles. getDashManifest instead returns an RxJava 2 Single, and queryDownloads returns
 * Realm's live results. Several methods take a Download or an id and leave every rule about state,
 * order and threading to the implementing class.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.model.DownloadLimitStatus;
import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.VideoKeyMeta;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;


import io.realm.RealmResults;

import java.io.File;
import java.util.List;

import rx.Single;

public interface DownloadStore {

    void open();

    void close();

    void persistDownload(Download download);

    void updateDownload(Download download);

    long getTotalSize();

    long countDownloads(String assetId, boolean isStrict);

    void updateProgress(String contentId, int progress, int total);

    /**
     * Takes the license's key set id as raw bytes, together with its size, its expiry as a zoned
     * date-time and the content id it belongs to.
     */
    void saveLicense(String licenseKey, int size, byte[] keySetId, org.threeten.bp.ZonedDateTime expiry, String contentId);

    List<Download> getDownloadsList();

    Download findDownload(String contentId, String assetId);

    void clearCache();

    void updateState(Download downloadItem);

    void saveDownload();

    VideoMetadata toVideoMetadata(Download item);

    void removeItem(Download item);

    File getDownloadFile();

    void resetDownloads();

    /**
     * Returns Realm's RealmResults, which are bound to the Realm instance and thread that produced
     * them, so callers must read them on that thread while the Realm is open.
     */
    RealmResults<Download> queryDownloads(String downloadStatus, String assetId);

    void cleanUp();

    void removeExpired();

    void removeCompleted();

    List<Download> getActiveDownloads();

    Download findDownloadById(String id);

    Single<Boolean> isDownloadAllowed(String assetId);

    List<Download> getWaitingDownloads();

    /**
     * The request is built from the video, its program and the chosen bitrate; nothing reaches the
     * server until the returned Single is subscribed.
     */
    Single<CreateDownloadResponseDto> createDownload(VideoItem videoItem, ProgramItem programItem, DownloadBitrateSelection bitrateSelection);

    void insertDownload(Download download);

    Single<VideoKeyMeta> getVideoKeyMeta(String offlineKeyId);

    Download copyDownload(Download item);

    Single<SimpleDownloadResponseDto> syncDownload(Download item);

    void setStatus(String id, int status);

    Single<DownloadPlayedResponseDto> getDownloadPlayed(String licenseKey, org.threeten.bp.ZonedDateTime timestamp);

    Single<DownloadCompleteResponseDto> getDownloadComplete(String licenseKey);

    Single<DownloadSyncResponseDto> syncDownloads(List<Download> download);

    /**
     * The checked DrmDeviceIdException is thrown by the call itself, before any Single exists, so
     * callers need a try block as well as the Single's error handler.
     */
    Single<List<UserDownload>> getUserDownloads() throws DeviceInfoServiceApi.DrmDeviceIdException;

    Single<DownloadLimitStatus> getDownloadLimitStatus();

    /**
     * An RxJava 2 Single, unlike the rx.Single returned elsewhere here, so it cannot be combined
     * with the other calls' results without converting between the two libraries.
     */
    io.reactivex.Single<com.google.android.exoplayer2.source.dash.manifest.DashManifest> getDashManifest(String license);

    void flush();

    void delete(String id);

    List<Download> getDownloadsToSync();

    void deleteDownload(Download item);

    List<Download> getAllDownloads();

    void clearAll();

    void release();

    List<Download> getDownloadsByState(String pending, boolean isList);

    void removeDownload(Download download);

    List<Download> getPendingDownloads();
}

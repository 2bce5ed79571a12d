/*
 * Answers the download REST interface from memory with fixed results, each wrapped in an rx
 * Single, so no network call is made. createDownload and getUserInfo return constant responses,
 * getAllDownloads builds one item from the device's model and id, and the marking, sync and delete
 * calls emit null. The two retrieve methods return null instead of a Single. Date fields are
 * computed from the current time on each call.
 */
package com.seltetor.now.android.repository.impl.mock;

import app.network.di.AnalyticsConfigHolder;
import com.seltetor.now.android.repository.remote.DownloadManagerRestService;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadItemResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncRequestItemDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadUserInfoResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import org.threeten.bp.ZonedDateTime;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Path;

import rx.Single;

public class DownloadRestServiceMockImpl implements DownloadManagerRestService {
    /**
     * Taken once when the mock is constructed and read on every getAllDownloads call.
     */
    private DeviceInfoServiceApi deviceInfoService = AnalyticsConfigHolder.provideDeviceInfoService();

    @Override
    public Single<CreateDownloadResponseDto> createDownload(@Header("Authorization") String token, @Body CreateDownloadRequestDto createDownloadRequestDto, @Header("x-profile-id") String profileId) {
        // The expiry date is eight days after the moment of the call, so repeated calls give
        // different dates; the request and headers are ignored.
        return Single.just(new CreateDownloadResponseDto("2",
                "http://cdn.media.example/vod/automation/catchup/DOWNLOAD_MOBILE/2016/08/15/100075072_16AZ33A1_DPR.mp4",
                "5", 604800, 172800, ZonedDateTime.now().plusDays(8L), 2));
    }

    @Override
    public Single<SimpleDownloadResponseDto> deleteDownload(@Header("Authorization") String token, @Path("downloadId") String downloadId, @Header("x-profile-id") String profileId) {
        // Emits a null item instead of a response object.
        return Single.just(null);
    }

    @Override
    public Single<List<DownloadItemResponseDto>> getAllDownloads(@Header("Authorization") String token, @Header("x-profile-id") String profileId) {
        // The list always ends up with exactly one element.
        List<DownloadItemResponseDto> downloads = new ArrayList<>();
        DownloadItemResponseDto download = null;

        try {
            // Reads the app's device info service. If
            // DrmDeviceIdException is thrown it is only logged, and the list still gets download, which
            // is then null.
            download = new DownloadItemResponseDto("Grays", deviceInfoService.getDeviceModel(), "1", "2", deviceInfoService.getDeviceId(), ZonedDateTime.now().plusDays(5L));
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            Timber.e(e, "getAllDownloads");
        }
        // Added even when the try failed, so that one element may be null.
        downloads.add(download);
        return Single.just(downloads);
    }

    @Override
    public Single<DownloadUserInfoResponseDto> getUserInfo(@Header("Authorization") String token, @Header("x-profile-id") String profileId) {
        // Fixed values, the same for every token and profile.
        return Single.just(new DownloadUserInfoResponseDto(2, 25, 54));
    }

    @Override
    public Single<DownloadCompleteResponseDto> markDownloadAsCompleted(@Header("Authorization") String token, @Path("downloadId") String downloadId, @Body DownloadCompleteRequestDto downloadCompleteRequestDto, @Header("x-profile-id") String profileId) {
        // Like the other update calls, emits null and ignores the request body.
        return Single.just(null);
    }

    @Override
    public Single<DownloadPlayedResponseDto> markDownloadAsPlayed(@Header("Authorization") String token, @Path("downloadId") String downloadId, @Body DownloadPlayedRequestDto downloadPlayedRequestDto, @Header("x-profile-id") String profileId) {
        return Single.just(null);
    }

    @Override
    public Single<DownloadSyncResponseDto> syncDownloads(@Header("Authorization") String token, @Path("deviceId") String deviceID, @Body List<DownloadSyncRequestItemDto> downloadSyncRequestDto, @Header("x-profile-id") String profileId) {
        return Single.just(null);
    }

    @Override
    public Single<List<DownloadItemResponseDto>> retrieveAllDownloads(String url, String token, String profileId) {
        // Returns null itself, not a Single holding null, so callers get no Single to subscribe
        // to.
        return null;
    }

    @Override
    public Single<DownloadUserInfoResponseDto> retrieveUserInfo(String url, String token, String profileId) {
        return null;
    }

}

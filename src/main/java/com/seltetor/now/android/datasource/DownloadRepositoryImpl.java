/*
 * Implements DownloadStore by joining three kinds of work. Local download records are read and
 * changed through a DownloadDao. Background work goes to a DownloadServiceStarter as numeric
 * action codes, with a download server id, a token or a create payload attached. Server requests
 * use DownloadManagerRestService. Most server calls share one shape: Single.defer builds a chain
 * that bridges the session manager's user id Single to RxJava 1, subscribes on io and flat-maps
 * the value into the REST call. retryWhen with UnauthorizedRetryFunc then resubscribes, which
 * rebuilds the deferred chain, and most results are moved to the computation scheduler.
 */
package com.seltetor.now.android.datasource;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.android.download.DownloadServiceStarter;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.model.DownloadLimitStatus;
import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.VideoKeyMeta;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.remote.DownloadManagerRestService;
import com.seltetor.now.android.repository.remote.VideoKeyMetaService;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadItemResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncRequestItemDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadUserInfoResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.analytics.NavMenuCache;
import app.network.di.AnalyticsConfigHolder;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.realm.RealmResults;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadRepositoryImpl implements DownloadStore {

    /**
     * Package-private, like restService, so the Complete, Delete and Played callables and
     * flat-maps in this package can reach both through their repository reference.
     */
    SessionManager sessionManager;
    final DownloadManagerRestService restService;

    private DeviceInfoServiceApi deviceInfoService;
    /**
     * Supplies the DRM session that createDownload requests before it posts the create request.
     */
    private final UserDeviceApi drmService;
    /**
     * Receives every numbered action; all four perform helpers go through it.
     */
    private DownloadServiceStarter actionDispatcher;
    /**
     * Local download records; each synchronous list, count and update method below forwards
     * straight to it.
     */
    private DownloadDao downloadStore;
    private Context context;
    private VideoKeyMetaService videoKeyMetaService;
    /**
     * Source of the URLs for the sync, download list and user info requests, read on each request.
     */
    private NavMenuCache userSettings;
    /**
     * Set once in the constructor. It stays null if reading it throws; OtherDeviceFilter then
     * keeps every item, and the sync URL gets the text null appended.
     */
    private String deviceId;

    public DownloadRepositoryImpl() {
        // Every dependency comes from the app-wide ServiceModule or from AnalyticsConfigHolder;
        // none is passed in.
        ServiceModule appManager = AppComponents.getAppManager();
        sessionManager = appManager.getSessionManager();
        restService = appManager.getDownloadService();
        deviceInfoService = AnalyticsConfigHolder.INSTANCE.provideDeviceInfoService();
        drmService = appManager.getUserDeviceApi();
        actionDispatcher = appManager.createDownloadServiceStarter();
        downloadStore = appManager.getDownloadDao();
        context = appManager.getAppContext();
        videoKeyMetaService = appManager.getVideoKeyMetaService();
        // Only these two exception types are caught. The failure is logged and construction goes
        // on with deviceId left null.
        try {
            deviceId = sessionManager.getDeviceId();
        } catch (NoSuchAlgorithmException | DeviceInfoServiceApi.DrmDeviceIdException e) {
            timber.log.Timber.e(e, "error retrieving device id");
        }
        userSettings = AnalyticsConfigHolder.INSTANCE.provideLocalDatabase();
    }

    /**
     * Read on every call rather than stored, so a request rebuilt by Single.defer after a retry
     * sends whichever profile id is current then.
     */
    final String getProfileId() {
        // The value sent as the profile id comes from the settings repository's
        // getSelectedQuality.
        return AnalyticsConfigHolder.INSTANCE.provideSettingsRepository().getSelectedQuality();
    }

    /**
     * The four perform helpers only log and forward to the dispatcher. They differ in what goes
     * with the action code: nothing, a download server id, an access token, or the full create
     * payload.
     */
    private void performAction(int action) {
        timber.log.Timber.d("Performing action: %s", action);
        actionDispatcher.startDownloadWithAction(action);
    }

    private void performActionOnDownload(int action, String downloadId) {
        timber.log.Timber.d("Performing action: %s on download: %s", action, downloadId);
        actionDispatcher.startDownloadWithDownloadId(action, downloadId);
    }

    private void performSessionAction(int action, String accessToken) {
        timber.log.Timber.d("Performing action: %s", action);
        actionDispatcher.startDownloadWithUserId(action, accessToken);
    }

    private void performCreateAction(int action, CreateDownloadResponseDto download, VideoMetadata md, ArrayList<DownloadRepresentationKey> selectedKeys, String refreshToken, String idToken) {
        timber.log.Timber.d("Performing action: %s on download: %s", action, download.getDownloadId());
        actionDispatcher.startDownloadWithUser(action, download, md, selectedKeys, refreshToken, idToken);
    }

    @Override
    public Single<SimpleDownloadResponseDto> syncDownload(Download download) {
        // The server id is read when syncDownload is called, so retries reuse it even if the
        // Download record changes later.
        final String downloadId = download.getDownloadServerId();
        // Despite its name, this sends a server delete for the download. The Callable builds the
        // chain anew on each subscription.
        return Single.defer(new DeleteDownloadCallable(this, downloadId))
                .retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation());
    }

    @Override
    public VideoMetadata toVideoMetadata(Download download) {
        File downloadsDir = getDownloadFile();
        // Starts from the stored metadata and overrides four things. The video URL gets the
        // streaming filter appended, the trailer URL becomes the local file path, the downloaded
        // flag is set, and the license data is carried as extra bytes.
        VideoMetadata.VideoMetadataBuilder metaBuilder = new VideoMetadata.VideoMetadataBuilder(download.getVideoMetadata());
        metaBuilder.withVideoUrl(PlayerHelper.appendStreamingFilter(download.getDownloadUrl()));
        File downloadedFile = PlayerHelper.getDownloadFile(download, downloadsDir);
        metaBuilder.withTrailerUrl(downloadedFile.getPath());
        metaBuilder.withDownloaded(true);
        metaBuilder.withExtraBytes(download.getLicenseData());

        VideoMetadata vmd = metaBuilder.build();
        // Side effect: every conversion also queues action 16 for this download before the
        // metadata is returned.
        requestRetry(download);
        return vmd;
    }

    /**
     * From here to isDownloadAllowed, and in the later one-line overrides that use downloadStore,
     * each method passes its arguments unchanged to the DownloadDao method it calls and returns
     * that result. Its behaviour is that of the DAO method.
     */
    @Override
    public List<Download> getAllDownloads() {
        return downloadStore.getActiveDownloads();
    }


    @Override
    public Download findDownloadById(String id) {
        return downloadStore.findByServerId(id);
    }

    @Override
    public void clearAll() {
        downloadStore.resetStalledDownloads();
    }

    @Override
    public List<Download> getPendingDownloads() {
        return downloadStore.getCancelledDownloads();
    }

    @Override
    public long countDownloads(String userId, boolean isDeleted) {
        return downloadStore.deleteUserDownloads(userId, isDeleted);
    }


    @Override
    public List<Download> getDownloadsByState(String userId, boolean isDeleted) {
        return downloadStore.findByUser(userId, isDeleted);
    }

    @Override
    public void updateDownload(Download download) {
        downloadStore.updateDownloadMetadata(download);
    }

    @Override
    public void removeCompleted() {
        downloadStore.resetLicenses();
    }

    @Override
    public void removeExpired() {
        downloadStore.openRealm();
    }

    @Override
    public Single<Boolean> isDownloadAllowed(final String userId) {
        // No scheduler is applied, so the count runs synchronously on whichever thread subscribes.
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {
                // A count of 3 gives true and 0 gives false. A negative count such as -1 is
                // reported as an error rather than a boolean.
                long count = downloadStore.countByUser(userId);
                if (count > 0) {
                    singleSubscriber.onSuccess(true);
                } else if (count == 0) {
                    singleSubscriber.onSuccess(false);
                } else {
                    singleSubscriber.onError(new RuntimeException("Failed to read database"));
                }
            }
        });
    }

    @Override
    public Download copyDownload(Download fromRealm) {
        return downloadStore.insertDownload(fromRealm);
    }

    @Override
    public long getTotalSize() {
        return downloadStore.countUnfinishedDownloads();
    }

    @Override
    public void resetDownloads() {
        downloadStore.markActiveAsQueued();
    }

    @Override
    public void saveDownload() {
        downloadStore.resetActiveDownloads();
    }

    @Override
    public void cleanUp() {
        downloadStore.markPendingAsCancelled();
    }

    @Override
    public List<Download> getWaitingDownloads() {
        return downloadStore.getStalledDownloads();
    }

    @Override
    public void updateProgress(String downloadId, int status, int statusReason) {
        downloadStore.updateDownloadStatus(downloadId, status, statusReason);
    }

    @Override
    public void saveLicense(String downloadId, int percentage, byte[] file, ZonedDateTime expiryDate, String hlsMediaPlaylistUrl) {
        downloadStore.updateDownloadInfo(downloadId, percentage, file, expiryDate, hlsMediaPlaylistUrl);
    }

    @Override
    public void close() {
        downloadStore.resetExpiredLicenses();
    }

    /**
     * Like removeDownload, updateState, persistDownload, deleteDownload and requestRetry, this
     * only queues a numbered action for the download's server id; the local record is not changed
     * here.
     */
    @Override
    public void insertDownload(Download download) {
        performActionOnDownload(11, download.getDownloadServerId());
    }

    @Override
    public void flush() {
        boolean isLoggedIn = sessionManager.isLoggedIn();
        String accessToken = sessionManager.getAccessToken();
        // The session check runs only for a logged-in user with a non-empty token.
        // TextUtils.isEmpty treats null as empty, so a null token skips it without an error.
        if (isLoggedIn && !TextUtils.isEmpty(accessToken)) {
            requestSessionCheck(accessToken);
        }
    }

    @Override
    public void clearCache() {
        performAction(14);
    }

    @Override
    public void delete(String downloadId) {
        downloadStore.deleteDownload(downloadId);
    }

    @Override
    public File getDownloadFile() {
        File downloadFile;
        Context context = this.context;
        // Prefers the app's external Downloads directory; getExternalFilesDir returns null when
        // shared storage is not available.
        downloadFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFile != null) {
            return downloadFile;
        }
        // Falls back to internal app storage. If that is null too, the error is logged and null is
        // returned to the caller.
        File file = context.getFilesDir();
        if (file == null) {
            timber.log.Timber.e("Cannot find internal or external storage. Aborting");
            downloadFile = null;
        }
        return file;
    }

    public void onDownloadCreated(CreateDownloadResponseDto download, VideoMetadata md, String refreshToken, String sessionId, DownloadBitrateSelection bitrateSelection) {
        // Queues action 1 with the create response, the built metadata, the keys chosen in
        // bitrateSelection and both tokens. The value named sessionId here is passed in the
        // idToken position.
        performCreateAction(1, download, md, bitrateSelection.getSelectedKeys(), refreshToken, sessionId);
    }

    @Override
    public Single<DownloadSyncResponseDto> syncDownloads(final List<Download> downloads) {
        // Deferred, so the user id, profile id and request items are all rebuilt from the same
        // downloads list on every retry.
        return Single.defer(new Callable<Single<DownloadSyncResponseDto>>() {
            @Override
            public Single<DownloadSyncResponseDto> call() {
                return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionManager.getUserIdObservable())
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<String, Single<? extends DownloadSyncResponseDto>>() {
                            @Override
                            public Single<? extends DownloadSyncResponseDto> call(String sessionId) {
                                List<DownloadSyncRequestItemDto> requestItemDtos = new ArrayList<>();
                                for (Download download : downloads) {
                                    // One item per local download, in list order, each tagged with
                                    // this device's id. Progress is narrowed with an int cast. An
                                    // empty list sends an empty item list.
                                    requestItemDtos.add(new DownloadSyncRequestItemDto(
                                            deviceId,
                                            download.getDownloadServerId(),
                                            download.getServerDownloadState(),
                                            (int) download.getProgress(),
                                            download.getExpiryDateTime()));
                                }
                                // Example: a base sync URL ending in /sync and device id abc give
                                // /sync;deviceId=abc, so the device id is sent both in the URL and
                                // in every item.
                                String url = userSettings.getDownloadSyncCacheUrl() + ";deviceId=" + deviceId;
                                return restService.syncDownloads(url, sessionId, requestItemDtos, getProfileId());
                            }
                        });
            }
        })
                .retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation());
    }

    @Override
    public void removeDownload(Download download) {
        performActionOnDownload(4, download.getDownloadServerId());
    }


    public long getLocalDownloadCount() {
        return downloadStore.countAllDownloads();
    }

    @Override
    public void open() {
        downloadStore.resetCancelledDownloads();
    }


    public void requestRetry(Download download) {
        performActionOnDownload(16, download.getDownloadServerId());
    }

    @Override
    public Single<List<UserDownload>> getUserDownloads() {
        // Fetches all of the user's downloads from the server. Then, on the computation scheduler,
        // it drops those made on this device and maps the rest to UserDownload.
        return Single.defer(new Callable<Single<List<DownloadItemResponseDto>>>() {
            @Override
            public Single<List<DownloadItemResponseDto>> call() {
                return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionManager.getUserIdObservable())
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<String, Single<List<DownloadItemResponseDto>>>() {
                            @Override
                            public Single<List<DownloadItemResponseDto>> call(String sessionId) {
                                timber.log.Timber.d("call() called with: sessionId = [%s]", sessionId);
                                // The downloads URL and profile id are read again on every
                                // attempt, because this runs inside the deferred chain.
                                return restService.retrieveAllDownloads(userSettings.getDownloadsUrl(), sessionId, getProfileId());
                            }
                        });
            }
        })
                .retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation())
                .flatMap(new OtherDeviceFilter(deviceId))
                .flatMap(new UserDownloadMapper());

    }

    @Override
    public List<Download> getDownloadsList() {
        return downloadStore.getUnfinishedDownloads();
    }


    @Override
    public Single<DownloadLimitStatus> getDownloadLimitStatus() {
        return Single.defer(new Callable<Single<DownloadUserInfoResponseDto>>() {
            @Override
            public Single<DownloadUserInfoResponseDto> call() {
                return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionManager.getUserIdObservable())
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<String, Single<DownloadUserInfoResponseDto>>() {
                            @Override
                            public Single<DownloadUserInfoResponseDto> call(String sessionId) {
                                timber.log.Timber.d("call() called with: sessionId = [%s]", sessionId);
                                return restService.retrieveUserInfo(userSettings.getDownloadUserInfo(), sessionId, getProfileId());
                            }
                        });
            }
        })
                .retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation())
                .map(new Func1<DownloadUserInfoResponseDto, DownloadLimitStatus>() {
                    @Override
                    public DownloadLimitStatus call(DownloadUserInfoResponseDto userInfoResponseDto) {
                        // Combines the server's active and maximum counts with the local record
                        // count and the device model. The local count is a synchronous DAO query
                        // run inside map on the computation thread.
                        return new DownloadLimitStatus(userInfoResponseDto.getActiveDownloadCount(),
                                userInfoResponseDto.getMaximumAllowedActiveDownloadCount(),
                                getLocalDownloadCount(),
                                deviceInfoService.getDeviceModel());
                    }
                });
    }

    @Override
    public void updateState(Download download) {
        performActionOnDownload(2, download.getDownloadServerId());
    }

    @Override
    public List<Download> getDownloadsToSync() {
        return downloadStore.getAllDownloads();
    }

    public void requestSessionCheck(String accessToken) {
        performSessionAction(19, accessToken);
    }

    @Override
    public void setStatus(String downloadId, int status) {
        downloadStore.setDownloadState(downloadId, status);
    }

    @Override
    public List<Download> getActiveDownloads() {
        return downloadStore.getReadyUnlicensedDownloads();
    }

    @Override
    public void persistDownload(Download download) {
        performActionOnDownload(5, download.getDownloadServerId());
    }

    @Override
    public Single<VideoKeyMeta> getVideoKeyMeta(final String videoId) {
        return Single.defer(new Func0<Single<VideoKeyMeta>>() {
            @Override
            public Single<VideoKeyMeta> call() {
                // Unlike the other chains, the user id Single gets no subscribeOn here; only the
                // DRM call is moved to io. The emitted user id only gates the call, since
                // getDrmMeta receives just the video id.
                return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionManager.getUserIdObservable())
                        .flatMap(new Func1<String, Single<? extends VideoKeyMeta>>() {
                            @Override
                            public Single<? extends VideoKeyMeta> call(String sessionId) {
                                return videoKeyMetaService.getDrmMeta(videoId)
                                        .subscribeOn(Schedulers.io());
                            }
                        });
            }
        }).retryWhen(new UnauthorizedRetryFunc(sessionManager));
    }

    @Override
    public io.reactivex.Single<DashManifest> getDashManifest(final String downloadId) {
        // This returns an RxJava 2 Single, not RxJava 1. Any Throwable from loading is sent
        // through tryOnError, which drops it rather than passing it to the global error handler if
        // the subscriber has already disposed.
        return io.reactivex.Single.create(new SingleOnSubscribe<DashManifest>() {
            @Override
            public void subscribe(SingleEmitter<DashManifest> emitter) throws Exception {
                try {
                    DashManifest manifest = PlayerHelper.loadDashManifest(context, downloadId);
                    emitter.onSuccess(manifest);
                } catch (Throwable e) {
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public Single<CreateDownloadResponseDto> createDownload(final VideoItem video,
                                                            final ProgramItem program,
                                                            final DownloadBitrateSelection bitrateSelection) {
        // Both tokens are read once, when createDownload is called and outside the deferred block.
        // Retries send the fresh user id to the server, but onDownloadCreated still gets these
        // first values.
        final String refreshToken = sessionManager.getRefreshToken();
        final String sessionId = sessionManager.getAccessToken();
        return Single.defer(new Callable<Single<CreateDownloadResponseDto>>() {
                    @Override
                    public Single<CreateDownloadResponseDto> call() throws Exception {
                        // Each attempt runs in this order: fetch the DRM session named download,
                        // then the user id, then post the create request.
                        return drmService.getDrmSessionById("download")
                                .flatMap(new Func1<DrmSessionDto, Single<? extends CreateDownloadResponseDto>>() {
                                    @Override
                                    public Single<? extends CreateDownloadResponseDto> call(DrmSessionDto drmSession) {
                                        return hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionManager.getUserIdObservable())
                                                .subscribeOn(Schedulers.io())
                                                .flatMap(new Func1<String, Single<? extends CreateDownloadResponseDto>>() {
                                                    @Override
                                                    public Single<? extends CreateDownloadResponseDto> call(String sessionId) {
                                                        // Any exception from reading the device model,
                                                        // feature config or platform name, or from building
                                                        // the request, becomes an error Single. It then
                                                        // reaches retryWhen instead of escaping the
                                                        // flat-map.
                                                        try {
                                                            String deviceModel = deviceInfoService.getDeviceModel();
                                                            AuthConfig authConfig = AppComponents.getFeatureConfig();
                                                            com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadRequestDto request =
                                                                    new com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadRequestDto(video.getGenRefId(),
                                                                            video.getId(), deviceId, deviceModel, AnalyticsConfigHolder.INSTANCE.provideDeviceInfoService().getPlatformName(), authConfig.getMobileClientId());
                                                            // This sessionId is the flat-map parameter, the
                                                            // emitted user id, which hides the outer access
                                                            // token of the same name.
                                                            return restService.createDownload(sessionId, request, getProfileId());
                                                        } catch (Exception e) {
                                                            return Single.error(e);
                                                        }
                                                    }
                                                });
                                    }
                                });
                    }
                }).retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<CreateDownloadResponseDto, Single<? extends CreateDownloadResponseDto>>() {
                    @Override
                    public Single<? extends CreateDownloadResponseDto> call(CreateDownloadResponseDto downloadResponse) {
                        // Runs once, after a successful create and on the computation scheduler.
                        // It builds the metadata for the downloads section, starts the download
                        // service with action 1 and passes the server response on unchanged.
                        ServiceModule appManager = AppComponents.getAppManager();
                        VideoMetadata md = appManager.getVideoMetadataMapper().toVideoMetadata(video, program, AppSection.DOWNLOADS);
                        onDownloadCreated(downloadResponse, md, refreshToken, sessionId, bitrateSelection);
                        return Single.just(downloadResponse);
                    }
                });
    }

    @Override
    public void deleteDownload(Download download) {
        performActionOnDownload(3, download.getDownloadServerId());
    }

    @Override
    public Single<DownloadCompleteResponseDto> getDownloadComplete(String downloadServerId) {
        // Same pattern as syncDownload, but with the completion request, which stamps the current
        // time on each attempt.
        return Single.defer(new CompleteDownloadCallable(this, downloadServerId))
                .retryWhen(new UnauthorizedRetryFunc(sessionManager))
                .observeOn(Schedulers.computation());
    }

    @Override
    public void release() {
        downloadStore.close();
    }

    @Override
    public Single<DownloadPlayedResponseDto> getDownloadPlayed(String downloadId, ZonedDateTime playedAtDate) {
        // Unlike getDownloadComplete, there is no observeOn, so the played response is delivered
        // on whichever thread the REST Single emits on.
        return Single.defer(new PlayedDownloadCallable(this, playedAtDate, downloadId))
                .retryWhen(new UnauthorizedRetryFunc(sessionManager));
    }

    @Override
    public void removeItem(Download download) {
        downloadStore.updateDownloadDetails(download);
    }

    @Override
    public RealmResults<Download> queryDownloads(String userId, String videoId) {
        return downloadStore.findByVideoAndUser(userId, videoId);
    }

    @Override
    public Download findDownload(String userId, String videoId) {
        return downloadStore.findByUserAndVideo(userId, videoId);
    }


    // Keeps only the downloads that belong to other devices.
    private class OtherDeviceFilter implements Func1<List<DownloadItemResponseDto>, Single<List<DownloadItemResponseDto>>> {
        /**
         * Captured from the repository's deviceId when getUserDownloads builds the chain.
         */
        String currentDeviceId;

        OtherDeviceFilter(String deviceId) {
            this.currentDeviceId = deviceId;
        }

        @Override
        public Single<List<DownloadItemResponseDto>> call(List<DownloadItemResponseDto> downloadsDtoList) {
            // Filters the list item by item and collects the survivors. An empty input still
            // yields one empty list, because toList emits once on completion.
            return Observable.from(downloadsDtoList)
                    .filter(new Func1<DownloadItemResponseDto, Boolean>() {
                        @Override
                        public Boolean call(DownloadItemResponseDto responseDto) {
                            // With currentDeviceId A and items from devices A, B and null, B and
                            // null are kept. With currentDeviceId null, all three are kept.
                            return currentDeviceId == null || !currentDeviceId.equals(responseDto.getDeviceId());
                        }
                    })
                    .toList()
                    .toSingle();
        }
    }

    /**
     * Converts each server item with DownloadItemMapper and collects the results into one list; an
     * empty input gives an empty list.
     */
    private class UserDownloadMapper implements Func1<List<DownloadItemResponseDto>, Single<List<UserDownload>>> {

        @Override
        public Single<List<UserDownload>> call(List<DownloadItemResponseDto> downloadsDtoList) {
            return rx.Observable.from(downloadsDtoList)
                    .flatMap(new Func1<DownloadItemResponseDto, Observable<UserDownload>>() {
                        @Override
                        public Observable<UserDownload> call(DownloadItemResponseDto downloadItemResponseDto) {
                            return Observable.just(DownloadItemMapper.toUserDownload(downloadItemResponseDto));
                        }
                    })
                    .toList()
                    .toSingle();
        }
    }
}

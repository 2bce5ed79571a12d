/*
 * Fetches offline Widevine licences for downloads as a Handler on the given looper. A message with
 * what 1 and a download server id first runs checks: the download must exist, not be in licence
 * state 3, have network, a logged-in matching user and a user id token. acquireLicence then
 * records licence state 1 and zips the video key metadata with a DRM session. It downloads the
 * licence through ExoPlayer's OfflineLicenseHelper and stores the keyset id on the download. Every
 * outcome goes to callbackHandler as a what-20 message: arg2 2 with an expiry time on success,
 * arg2 3 with a message on error, and errors also get a notification.
 */
package com.seltetor.now.android.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.pojos.rest.VideoKeyMeta;
import com.seltetor.now.android.presentation.video.exo.WidevineDrmCallback;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.common.WidevineLicenceDeviceLimitReachedException;
import com.seltetor.now.android.repository.common.WidevineLicenceRegionBlockedException;
import com.seltetor.now.android.repository.common.WidevineLicenceUserNotEntitledException;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import app.core.di.modules.registry.ModuleRegistry;
import app.resources.values.ids.Drawables;
import app.resources.values.ids.Strings;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

import retrofit2.HttpException;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Work is queued as messages on the looper given to the constructor, so handleMessage, including
 * its blocking token read, runs on that looper's thread.
 */
public final class LicencePrefetcher extends Handler {

    private final UserDeviceApi licenceService;
    private DownloadStore downloadStore;
    /**
     * Each licence request adds one subscription and removes it when it finishes, which is what
     * hasPendingWork counts.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private SessionManager sessionManager;
    private Context context;
    private DownloadNotifier notifier;
    /**
     * Receives the result messages built by sendErrorMessage and sendSuccessMessage.
     */
    private Handler callbackHandler;

    /**
     * The session manager and download store come from the app components at construction, and the
     * notifier is built on the application context.
     */
    public LicencePrefetcher(Context context, Looper looper, UserDeviceApi licenceService, Handler callbackHandler) {
        super(looper);
        this.context = context.getApplicationContext();
        this.sessionManager = AppComponents.getAppManager().getSessionManager();
        this.notifier = new DownloadNotifier(this.context);
        this.callbackHandler= callbackHandler;
        this.licenceService = licenceService;
        this.downloadStore = AppComponents.getAppManager().getDownloadStore();
    }

    private void acquireLicence(final Download download) {
        // Records licence state 1 for this download before any request is made.
        downloadStore.saveLicense(download.getDownloadServerId(), 1, null, null ,null);
        try {
            // Zip waits for both sources and fails through onError as soon as either fails; the
            // DRM session is requested by the fixed id "download".
            final Single<Pair<VideoKeyMeta, DrmSessionDto>> videoKeyMetaSingle =
                    Single.zip(downloadStore.getVideoKeyMeta(download.getVideoMetadata().getExtendedManItemId()),
                            licenceService.getDrmSessionById("download"), new Func2<VideoKeyMeta, DrmSessionDto, Pair<VideoKeyMeta, DrmSessionDto>>() {
                                @Override
                                public Pair<VideoKeyMeta, DrmSessionDto> call(VideoKeyMeta videoKeyMeta, DrmSessionDto dto) {
                                    return new Pair<>(videoKeyMeta, dto);
                                }
                            });
            subscriptions.add(
                    videoKeyMetaSingle
                            .subscribe(new SingleSubscriber<Pair<VideoKeyMeta, DrmSessionDto>>() {
                                @Override
                                public void onError(Throwable e) {
                                    LicencePrefetcher self = LicencePrefetcher.this;
                                    String errorMessage = self.context.getString(Strings.licence_acquisition_failed_ac_exception);
                                    if (e instanceof CountryBlockedException) {
                                        errorMessage = self.context.getString(Strings.geo_blocked);
                                    } else if (e instanceof DeviceRegistrationLimitReachedException) {
                                        errorMessage = ModuleRegistry.appModule.getSettingsRepository().getMaxDeviceLimitMessage();
                                    } else if (e instanceof DeviceDeregistrationLimitReachedException) {
                                        errorMessage = self.context.getString(Strings.device_deregistration_limit_reached);
                                    } else if (e instanceof MissingConnectIdException || e instanceof UserNotEligibileException) {
                                        errorMessage = self.context.getString(Strings.must_be_subscriber);
                                    } else if (e instanceof DeviceRegisteredToAnotherUserException) {
                                        errorMessage = self.context.getString(Strings.device_access_registered_to_another_user);
                                    } else if (e instanceof CredentialsInvalidException || e instanceof ConnectNotLoggedInException) {
                                        errorMessage = self.context.getString(Strings.downloads_need_to_login);
                                        // Credential failures also post a notification with this
                                        // message and the download icon.
                                        sessionManager.saveSession(654252, errorMessage, Drawables.ic_action_download);
                                    } else if (e instanceof HttpException) {
                                        HttpException hException= (HttpException)e;
                                        // Uses the HTTP status message carried by the retrofit
                                        // exception as the shown text.
                                        errorMessage = hException.message();
                                    }else if(e instanceof IOException){
                                        // Connection-level failures show the settings repository's
                                        // no-internet text.
                                        errorMessage = ModuleRegistry.appModule.getSettingsRepository().getNoInternetMessage();
                                    }
                                    timber.log.Timber.e(e, "%s", VideoTextFormatter.videoTitle(download));
                                    sendErrorMessage(download, errorMessage);
                                    notifier.showLicenceError(errorMessage, download);
                                    // Dropping the finished subscriber lets hasPendingWork return
                                    // false once nothing else is pending.
                                    subscriptions.remove(this);
                                }

                                @Override
                                public void onSuccess(Pair<VideoKeyMeta, DrmSessionDto> drmSessionPrefetchData) {
                                    final DrmSessionDto drmSession = drmSessionPrefetchData.second;
                                    final VideoKeyMeta videoKeyMeta = drmSessionPrefetchData.first;
                                    timber.log.Timber.d("Getting drm session - pretch info: %s  Acquring license for content: %s",drmSession.toString(), VideoTextFormatter.videoTitle(download));
                                    timber.log.Timber.d("Thread ID %s Download Title: %s", Thread.currentThread().getId(), VideoTextFormatter.videoTitle(download));

                                    // Stays null unless the licence download returns; result
                                    // carries the outcome into the finally block.
                                    byte[] licenseKeysetId = null;
                                    final LicenceResult result = new LicenceResult();
                                    try {
                                        // The PSSH from the key metadata is Base64 text; decoded,
                                        // it becomes the Widevine scheme data for "video/mp4".
                                        DrmInitData drmData = new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4", Base64.decode(videoKeyMeta.getPssh(), Base64.DEFAULT)));


                                        ModuleRegistry.appModule.getDeviceInfoService();
                                        final String deviceId = sessionManager.getDeviceId();
                                        final String videoManifestId = download.getVideoMetadata().getExtendedManItemId();
                                        // The licence URL is built from the extended manifest id,
                                        // and the callback's session provider always hands back
                                        // the session fetched in the zip.
                                        final String widevineUrl = WidevineDrmCallback.buildLicenseUrl(videoManifestId);
                                        final WidevineDrmCallback drmCallback =
                                                new WidevineDrmCallback(widevineUrl,  new WidevineDrmCallback.SessionProvider() {
                                                    @Override
                                                    public DrmSessionDto getSession() {
                                                        return drmSession;
                                                    }
                                                }, true, null, null);

                                        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
                                        UUID uuid = C.WIDEVINE_UUID;
                                        // Acquires a framework MediaDrm for Widevine and wraps
                                        // that one instance as the app-managed provider.
                                        ExoMediaDrm.AppManagedProvider provider = new ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid));
                                        DefaultDrmSessionManager lDefaultDrmSessionManager = builder.setUuidAndExoMediaDrmProvider(uuid,provider).setKeyRequestParameters(null).build(drmCallback);

                                        DrmSessionEventListener.EventDispatcher eventListener = new DrmSessionEventListener.EventDispatcher();
                                        OfflineLicenseHelper licenseHelper = new OfflineLicenseHelper(lDefaultDrmSessionManager, eventListener);

                                        Format.Builder metadadataBuilder = new Format.Builder();

                                        metadadataBuilder.setDrmInitData(drmData);
                                        // The format carries only the DRM init data, which is all
                                        // downloadLicense needs to request the keys; it returns
                                        // the keyset id.
                                        licenseKeysetId = licenseHelper.downloadLicense(metadadataBuilder.build());
                                        // Only a non-empty keyset counts, so an empty array takes
                                        // the failure path with the generic message.
                                        result.licenceAcquired = licenseKeysetId != null && licenseKeysetId.length > 0;
                                        timber.log.Timber.d("Thread ID : %s for download : %s. Licence acquisition success: %s ", Thread.currentThread().getId(), VideoTextFormatter.videoTitle(download), result.licenceAcquired);
                                    } catch (NoSuchAlgorithmException ex) {
                                        timber.log.Timber.e(ex, "Error setting up offline licence");
                                    } catch (DrmSession.DrmSessionException exx) {
                                        // Only three Widevine causes get specific messages; any
                                        // other cause leaves errorMessage null and falls back to
                                        // the generic text.
                                        Throwable cause = exx.getCause();
                                        if (cause instanceof WidevineLicenceUserNotEntitledException) {
                                            result.errorMessage = context.getString(Strings.exo_error_licence_user_not_entitled);
                                        } else if (cause instanceof WidevineLicenceDeviceLimitReachedException) {
                                            result.errorMessage = context.getString(Strings.exo_error_licence_device_limit_reached);
                                        } else if (cause instanceof WidevineLicenceRegionBlockedException) {
                                            result.errorMessage = context.getString(Strings.exo_error_licence_blocked_region);
                                        }
                                        timber.log.Timber.e(exx, "DRM Session exception");
                                    } catch (DeviceInfoServiceApi.DrmDeviceIdException edrm) {
                                        timber.log.Timber.e(edrm, "Error getting device info for licence acquisition");
                                    }
                                    finally {
                                        // The finally block reports an outcome in every case,
                                        // including exceptions not caught above.
                                        if (result.licenceAcquired) {
                                            // The keyset must be set before sendSuccessMessage,
                                            // because buildDownloadExtras reads it from the
                                            // download into the success bundle.
                                            download.setLicenseData(licenseKeysetId);
                                            downloadStore.copyDownload(download);
                                            sendSuccessMessage(download);
                                            // Removes any progress or earlier error notification
                                            // for this download.
                                            notifier.cancelForDownload(download);
                                        } else {
                                            String errorText;
                                            if (result.errorMessage != null) {
                                                errorText = result.errorMessage;
                                            } else {
                                                errorText = context.getString(Strings.licence_acquisition_failed_ac_exception);
                                            }
                                            sendErrorMessage(download, errorText);
                                            notifier.showLicenceError(errorText, download);
                                        }
                                    }
                                    subscriptions.remove(this);
                                }
                            }));
        } catch (Exception e) {
            timber.log.Timber.e(e, "Exception: %s", VideoTextFormatter.videoTitle(download));
            String errorMessage = context.getString(Strings.licence_acquisition_failed_ac_exception);
            sendErrorMessage(download, errorMessage);
            notifier.showLicenceError(errorMessage, download);
        }
    }

    private Bundle buildDownloadExtras(Download download) {
        Bundle extras = new Bundle();
        // On error the keyset entry holds whatever licence data the download already had, possibly
        // null.
        extras.putString("downloadServerId", download.getDownloadServerId());
        extras.putByteArray("drmLicenseKeysetId", download.getLicenseData());
        return extras;
    }

    private void sendErrorMessage(Download download, String errorMessage) {
        // Error results use what 20 with arg2 3 and the message string in obj.
        Message msgError = callbackHandler.obtainMessage(20);
        msgError.arg2=3;
        msgError.obj=errorMessage;
        msgError.setData(buildDownloadExtras(download));
        callbackHandler.sendMessage(msgError);
    }

    /**
     * Tells the callback handler that the licence was acquired, passing the licence expiry time.
     */
    private void sendSuccessMessage(Download download) {
        // Expiry is the current time plus the download's expiry amount; a 48-hour amount gives now
        // plus 48 hours.
        ZonedDateTime completeExpiryDate = ZonedDateTime.now().plus(download.getCompleteExpiryDate());
        Message msgSuccess =  callbackHandler.obtainMessage(20);
        msgSuccess.setData(buildDownloadExtras(download));
        // Success uses the same what 20 but arg2 2, with the ZonedDateTime in obj.
        msgSuccess.arg2=2;
        msgSuccess.obj=completeExpiryDate;
        callbackHandler.sendMessage(msgSuccess);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 1 is handled; other messages are ignored.
        switch (msg.what) {
            // Message 1 carries the id of the download whose licence should be fetched
            case 1:
                // The message obj must be the download server id as a String.
                String downloadServerId = (String) msg.obj;
                final Download download = downloadStore.findDownloadById(downloadServerId);
                if (download == null) {
                    timber.log.Timber.d("Download doesn't exist in local db, aborting licence prefetch for download : %s ", downloadServerId);
                    return;
                } else if (download.getLicenseState() == 3) {
                    timber.log.Timber.d("Licence in error state, not retrying.");

                    return;
                } else if (!NetworkUtils.isConnected(context)) {
                    timber.log.Timber.d("Network not connected, not prefetching license");
                    String errorMessage = ModuleRegistry.appModule.getSettingsRepository().getNoInternetMessage();
                    sendErrorMessage(download, errorMessage);
                    notifier.showLicenceError(errorMessage, download);
                    return;
                } else if (!sessionManager.isLoggedIn()) {
                    timber.log.Timber.d("User not logged in, cannot acquire license.");
                    String errorMessage = context.getString(Strings.download_error_login);
                    sendErrorMessage(download, errorMessage);
                    // Unlike the different-user branch below, this branch also posts a notification
                    // with id 1.
                    sessionManager.saveSession(1, errorMessage, Drawables.ic_action_error);
                    return;
                } else if (!TextUtils.equals(download.getUserId(), sessionManager.getAccessToken())) {
                    timber.log.Timber.d("Different user logged in, cannot acquire license.");
                    String errorMessage = context.getString(Strings.download_error_login);
                    sendErrorMessage(download, errorMessage);
                    return;
                } else {
                    String authToken = null;
                    try {
                        // blockingGet holds this handler's thread until the user id source emits;
                        // any exception is swallowed, leaving authToken null for the emptiness
                        // check below.
                        authToken = sessionManager.getUserIdObservable().blockingGet();
                    } catch (Exception e) {

                    }
                    // A null or empty value is treated like a logged-out user, with the same
                    // message and notification id 1.
                    if (StringUtils.isEmpty(authToken)) {
                        timber.log.Timber.d("No Connect authToken... Please reauthenticate");
                        String errorMessage = context.getString(Strings.download_error_login);
                        sendErrorMessage(download, errorMessage);
                        sessionManager.saveSession(1, errorMessage, Drawables.ic_action_error);
                        return;
                    }
                }
                // Reached only when every check above passed.
                acquireLicence(download);
                break;
        }
    }

    /**
     * True while a licence request is in flight or a what-1 message is still queued; a message
     * already being handled no longer counts as queued.
     */
    public boolean hasPendingWork() {
        if(subscriptions.hasSubscriptions()) {
            timber.log.Timber.v("has active subscriptions");
            return true;
        }
        if(hasMessages(1)) {
            timber.log.Timber.v("has active messages");
            return true;
        }
        return false;
    }

    /**
     * A mutable holder lets the try block and the finally block share the outcome inside
     * onSuccess.
     */
    private static class LicenceResult {
        public volatile String errorMessage = null;
        volatile boolean licenceAcquired = false;
    }
}

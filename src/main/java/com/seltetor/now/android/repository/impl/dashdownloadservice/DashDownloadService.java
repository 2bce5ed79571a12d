/*
 * Runs an Android background service that downloads video assets, tracks their state in a
 * DownloadStore, fetches DRM licenses and keeps expiry dates in step with a server. Start intents,
 * connectivity broadcasts, server callbacks and license results are all turned into Messages for
 * one worker Handler thread, whose what code selects an action in DownloadHandler.handleMessage.
 * DownloadScheduler runs the transfers, and LicencePrefetcher works on a second thread; both are
 * built with the worker handler. After each message the handler schedules an idle check (code 27),
 * which keeps the service in the foreground while messages, server calls, transfers or license
 * jobs remain, and drops it otherwise. onCreate must finish its setup before start commands can be
 * handled; if it returns early, handler stays null and onStartCommand stops the service.
 */
package com.seltetor.now.android.repository.impl.dashdownloadservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.download.DownloadNotifier;
import com.seltetor.now.android.download.LicencePrefetcher;
import com.seltetor.now.android.channel.BooleanState;
import com.seltetor.now.android.channel.BooleanStateAlt;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.analytics.tracking.DownloadEvent;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.TimeoutEvent;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.common.IllegalDownloadException;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncItemFailureDTO;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncItemResponseDTO;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.utils.DownloadUtils;
import com.seltetor.now.android.utils.FileUtils;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import app.network.di.AnalyticsConfigHolder;

import app.res.values.generated.AppIds;
import app.res.values.generated.AppStrings;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

public class DashDownloadService extends Service {

    /**
     * Created in onCreate around the worker handler and set to null in onDestroy after pausing
     * everything, which is why hasActiveDownloads and clearAllDownloads check for null.
     */
    private volatile DownloadScheduler scheduler;
    private volatile DownloadNotifier notifier;
    private volatile DownloadStore repository;
    /**
     * Worker handler on the "DownloadServiceHandler" thread; actions posted to it run one at a
     * time there. The fields are volatile because they are written on the main thread in onCreate
     * and read from that thread, Rx callbacks and the receiver.
     */
    private volatile DownloadHandler handler;
    private volatile LicencePrefetcher licenseFetcher;
    private volatile SessionManager session;
    /**
     * Subscription to TimeoutEvent on the event bus; disposed in onDestroy.
     */
    private volatile Disposable eventSubscription;

    /**
     * Target for transfers, free-space checks and old-download cleanup: the app's external
     * Downloads directory, or the internal files directory when that is unavailable.
     */
    private File downloadDir;

    /**
     * Both loopers are kept only so onDestroy can quit their threads.
     */
    private volatile Looper workerLooper;
    private volatile Looper licenseLooper;

    /**
     * Holds in-flight server calls started by cancel, mark-played and complete; each subscriber
     * removes itself when it finishes, and any entry left here keeps the service in the
     * foreground.
     */
    private volatile CompositeSubscription downloadSubscriptions = new CompositeSubscription();
    /**
     * Holds at most one sync call, because replaceSyncSubscription clears the set before adding.
     */
    private volatile CompositeSubscription syncSubscriptions = new CompositeSubscription();
    /**
     * Mirrors whether startForeground is in effect, so updateForeground only calls the platform on
     * a real change; scheduleIdleCheck also uses it to pick its delay.
     */
    private volatile boolean foreground = false;

    public DashDownloadService() {
    }

    /**
     * Returning null means the service can only be started, never bound; all input arrives through
     * start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        timber.log.Timber.d("onCreate()");
        resetSubscriptions();
        // The notifier must exist before updateForeground, which builds the foreground
        // notification from it.
        notifier = new DownloadNotifier(getApplicationContext());

        // Clearing the flag forces startForeground, so the service is in the foreground before any
        // of the early stopSelf returns below.
        foreground = false;
        updateForeground(true);

        final ServiceModule serviceModule = AppComponents.getAppManager();
        // Stops before any repository, thread or receiver exists; handler stays null, so later
        // start commands also call stopSelf.
        if (AnalyticsConfigHolder.provideDeviceInfoService().isDownloadsAppDisabled()) {
            stopSelf();
            return;
        }
        repository = serviceModule.createDownloadStore();
        session = serviceModule.getSessionManager();
        // With no logged-in session, all stored downloads are cleared before stopping; scheduler
        // is still null here, so clearAllDownloads skips pausing.
        if (!session.isLoggedIn()) {
            shutdownService();
            return;
        }

        // The access token is used as the user key for the store, here and in actionSyncDownloads.
        final String userId = session.getAccessToken();
        // The count is only logged.
        timber.log.Timber.d("onCreate: deleted: %d", repository.countDownloads(userId, true));
        // Empties the external Movies directory, which is not the directory used for new
        // downloads.
        clearDownloadDirectory();
        repository.saveDownload();

        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is the fallback, and the service stops when neither exists.
        final File downloadsDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDirectory != null) {
            downloadDir = downloadsDirectory;
        } else {
            File internalStorageDirectory = getFilesDir();
            if (internalStorageDirectory == null) {
                timber.log.Timber.e("Cannot find internal or external storage. Aborting");
                stopSelf();
                return;
            }
            downloadDir = internalStorageDirectory;
        }

        // Two background-priority threads: one for download actions and one for license
        // prefetching, so license work is queued apart from actions.
        HandlerThread handlerThread = new HandlerThread("DownloadServiceHandler", THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        HandlerThread licenseThread = new HandlerThread("LicensePrefetchHandler", THREAD_PRIORITY_BACKGROUND);
        licenseThread.start();

        workerLooper = handlerThread.getLooper();
        handler = new DownloadHandler(workerLooper);

        // The scheduler gets the worker handler and the chosen directory.
        scheduler = new DownloadScheduler(handler, downloadDir);

        licenseLooper = licenseThread.getLooper();
        licenseFetcher = new LicencePrefetcher(this, licenseLooper, serviceModule.getUserDeviceApi(), handler);

        // Connectivity broadcasts are turned into messages 7, 8 or 9 by networkReceiver; it is
        // registered only after handler exists, so it never sees a null handler.
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        // A TimeoutEvent on the bus shuts the service down through busSubscriber.
        eventSubscription = EventBus.getInstance().ofType(TimeoutEvent.class).subscribeWith(busSubscriber);

        // restoreDownloads runs here on the main thread rather than through the handler;
        // reportServiceStart asks the service starter for action 25, the resume-all code in
        // DownloadHandler.
        restoreDownloads();
        reportServiceStart();
    }

    @Override
    public void onDestroy() {
        timber.log.Timber.d("onDestroy()");
        if (scheduler != null) {
            scheduler.pauseAllDownloads();
            scheduler = null;
        }
        if (workerLooper != null) {
            workerLooper.quit();
        }

        if (licenseLooper != null) {
            licenseLooper.quit();
        }
        if (notifier != null) {
            notifier.cancelAll();
        }
        // The catch covers an onCreate that returned before registerReceiver.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            timber.log.Timber.e("Receiver not registered");
        }
        if (eventSubscription != null) {
            eventSubscription.dispose();
        }
        // Unsubscribing stops in-flight server calls from delivering results after the loopers
        // have quit.
        downloadSubscriptions.unsubscribe();
        syncSubscriptions.unsubscribe();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        foreground = false;
        updateForeground(true);
        if (intent == null) {
            timber.log.Timber.d("onStartCommand - null intent");
            return START_STICKY;
        }

        // A null handler means onCreate returned early, so there is nothing to run the action on.
        if (handler == null) {
            stopSelf();
            return START_STICKY;
        }

        // A missing ARG_ACTION gives 0, which no case handles, so such a message only triggers an
        // idle check.
        final int actionOrdinal = intent.getIntExtra("ARG_ACTION", 0);
        Message message = handler.obtainMessage();
        message.what = actionOrdinal;

        // Add download passes the whole extras bundle as data, because the handler reads user
        // name, user id, representation keys and metadata from it.
        if (actionOrdinal == 1) {
            // add download
            message.obj = intent.getExtras().get("ARG_DOWNLOAD_RESPONSE");
            message.setData(intent.getExtras());
        } else if (actionOrdinal == 19) {
            // cancel all downloads of a user
            message.obj = intent.getStringExtra("ARG_USER_ID");
        } else {
            // Other actions carry a download id in obj when present; otherwise obj stays null.
            if (intent.hasExtra("ARG_DOWNLOAD_ID")) {
                message.obj = intent.getStringExtra("ARG_DOWNLOAD_ID");
            }
        }
        handler.sendMessage(message);
        return START_STICKY;
    }

    /**
     * Halts transfers without changing stored state: each pending download loses its notification
     * and is paused in the scheduler. It is used whenever canDownload says the current network is
     * not allowed.
     */
    private void stopAllDownloads() {
        repository.cleanUp();
        List<Download> downloads = repository.getPendingDownloads();
        for (int i = 0, n = downloads.size(); i < n; i++) {
            final Download download = downloads.get(i);
            notifier.cancelIfIdPresent(download.getDownloadServerId());
            scheduler.pauseDownload(download.getDownloadServerId());
        }
    }

    /**
     * Throws when the download has no metadata; otherwise queues it and always returns true, so
     * the success of queueDownload depends only on its space check.
     */
    private boolean startDownload(Download download) {
        timber.log.Timber.d("unsafeStartFileDownload: %s", download.getDownloadServerId());
        if (download.getVideoMetadata() == null) {
            throw new IllegalDownloadException();
        }
        scheduler.queueDownload(download);
        return true;
    }

    /**
     * Projects the total size from progress: bytes * 100 / percent, e.g. 50,000,000 bytes at 25
     * gives 200,000,000. At 0 percent the size is left as it was, since dividing by zero would
     * produce an infinite float. A null progress changes nothing.
     */
    private void applyProgress(Download download, DownloadProgress progress) {
        if (progress != null) {
            if (progress.percent != 0) {
                float projectedSize = (progress.bytes * 100.0f) / progress.percent;
                download.setSize((long) projectedSize);
            }
            download.setProgress(progress.percent);
        }
    }

    /**
     * Adds a download from a server response on the worker thread.
     */
    private void actionAddDownload(CreateDownloadResponseDto downloadResponse, VideoMetadata videoMetadata,
                                   ArrayList<DownloadRepresentationKey> selectedRepresentationKeys, String username,
                                   String userId) {

        timber.log.Timber.i("ACTION_ADD_DOWNLOAD: %s", downloadResponse.getAssetId());

        final Download existingDownload = repository.findDownloadById(downloadResponse.getDownloadId());
        // A download id already in the store only refreshes the expiry values and server state; it
        // is not queued again, tracked, or given a new alarm.
        if (existingDownload != null) {
            timber.log.Timber.i("actionAddDownload: download already exists: %s", downloadResponse.getAssetId());
            // if download exists then update its expiry values and state from the response
            existingDownload.updateExpiry(downloadResponse.getUltimateExpiryDate());
            existingDownload.setPlayedExpiry(org.threeten.bp.Duration.ofSeconds(downloadResponse.getPlayedExpiryInSeconds()));
            existingDownload.setCompleteExpiry(org.threeten.bp.Duration.ofSeconds(downloadResponse.getCompleteExpiryInSeconds()));
            existingDownload.setServerDownloadState(downloadResponse.getDownloadState());
            repository.copyDownload(existingDownload);
            return;
        }
        // A null result means the response had no download URL and nothing was saved.
        final Download download = createDownloadEntry(downloadResponse, videoMetadata, selectedRepresentationKeys, username, userId);
        if (download == null) {
            timber.log.Timber.e("Failed to create download.");
            return;
        }
        AppComponents.getAppManager().requireTrackingManager().trackDownloadEvent(DownloadEvent.STARTED, download, "");

        // When the network is not allowed, the new entry stays stored in state 0 while all
        // transfers are paused; the expiry alarm is scheduled in both cases.
        if (canDownload()) {
            queueDownload(download);
        } else {
            stopAllDownloads();
        }
        new DownloadUtils(this).scheduleAlarm(download);
    }

    /**
     * Cancels every download returned for the user without forcing a server delete, then runs a
     * sync with UI notification.
     */
    private void actionCancelAsset(final String userId) {
        final List<Download> downloads = repository.getDownloadsByState(userId, false);
        for (Download download : downloads) {
            actionCancelDownload(download.getDownloadServerId(), false);
        }
        actionSyncDownloads(true);
    }

    /**
     * Removes the download from the scheduler, the store and its notification. The server call is
     * made when shouldSyncDelete is true or the download has a server id, so it is skipped only
     * when both fail. The local delete does not wait for that call, and the call's result only
     * removes its own subscription.
     */
    private void actionCancelDownload(String downloadServerId, boolean shouldSyncDelete) {
        timber.log.Timber.i("ACTION_CANCEL_DOWNLOAD: %s", downloadServerId);
        final Download download = repository.findDownloadById(downloadServerId);
        if (download == null) {
            timber.log.Timber.i("Download with id: %s doesn't exist in db", downloadServerId);
            return;
        }
        scheduler.removeDownload(download);
        if (shouldSyncDelete || !TextUtils.isEmpty(download.getDownloadServerId())) {
            addDownloadSubscription(repository.syncDownload(download)
                    .subscribe(new SingleSubscriber<SimpleDownloadResponseDto>() {
                        @Override
                        public void onSuccess(SimpleDownloadResponseDto simpleDownloadResponseDto) {
                            timber.log.Timber.d("onNext() called with: simpleDownloadResponseDto = [%s]", simpleDownloadResponseDto);
                            removeSubscription(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            timber.log.Timber.e(e, "onError()");
                            removeSubscription(this);
                        }
                    }));
        }
        repository.delete(download.getDownloadServerId());
        notifier.cancelForId(download.getDownloadServerId());
    }

    /**
     * Unknown ids are ignored.
     */
    private void actionMarkPlayed(String downloadId) {
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            return;
        }

        // New expiry is now plus the played-expiry amount, e.g. a 48-hour played expiry makes the
        // download expire 48 hours from now; server state 3 and the played date are set with the
        // same instant.
        final ZonedDateTime now = ZonedDateTime.now();
        download.updateExpiry(now.plus(download.getPlayedExpiryDate()));
        download.setServerDownloadState(3);
        download.updatePlayedDate(now);

        repository.removeItem(download);

        new DownloadUtils(getApplicationContext()).scheduleAlarm(download);

        // The call runs on the io scheduler; its result is posted as message 17 so
        // handlePlayedResponse applies the server's expiry on the worker thread.
        addDownloadSubscription(repository.getDownloadPlayed(download.getDownloadServerId(), now)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleSubscriber<DownloadPlayedResponseDto>() {
                    @Override
                    public void onSuccess(DownloadPlayedResponseDto downloadPlayedResponseDto) {
                        Message message = handler.obtainMessage(17);
                        message.obj = downloadPlayedResponseDto;
                        handler.sendMessage(message);
                        removeSubscription(this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        timber.log.Timber.e(error, "onError(): actionMarkPlayed");
                        removeSubscription(this);
                    }
                }));
    }

    /**
     * Message 10: resume suspended downloads and hide the cellular warning, or, when the network
     * is not allowed, show the warning if anything has size and pause all transfers.
     */
    private void handleConnectionRestored() {
        if (canDownload()) {
            resumeSuspendedDownloads();
            notifier.cancelCellularWarning();
        } else {
            if (repository.getTotalSize() > 0) {
                notifier.showCellularWarning();
            }
            stopAllDownloads();
        }
    }

    /**
     * Only downloads in state 0, 1 or 6 are paused; pausing tracks the event, removes the
     * notification, stops the scheduler entry and writes status 2. Other states are only logged.
     */
    private void actionPauseDownload(String downloadId) {
        timber.log.Timber.i("ACTION_PAUSE_DOWNLOAD: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            timber.log.Timber.w("POJO doesn't exist...");
            return;
        }
        int downloadState = download.getDownloadState();
        if (downloadState == 1 || downloadState == 0 || downloadState == 6) {
            AppComponents.getAppManager().requireTrackingManager().trackDownloadEvent(DownloadEvent.PAUSED, download, "");
            notifier.cancelForId(download.getDownloadServerId());
            scheduler.pauseDownload(download.getDownloadServerId());
            repository.setStatus(download.getDownloadServerId(), 2);
        } else {
            timber.log.Timber.d("Download is not running.");
        }
    }

    /**
     * Only state 2 can resume. Without any connection the status becomes 6 and nothing starts.
     */
    private void actionResumeDownload(String downloadId) {
        timber.log.Timber.i("ACTION_RESUME_DOWNLOAD: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            timber.log.Timber.w("POJO doesn't exist...");
            return;
        }
        int dState = download.getDownloadState();
        if (dState == 2) {
            notifier.cancelIfIdPresent(download.getDownloadServerId());
            if (!NetworkUtils.isConnected(this)) {
                AppComponents.getAppManager().requireTrackingManager().trackDownloadEvent(DownloadEvent.RESUME, download, "");
                // Need network for resume
                repository.setStatus(download.getDownloadServerId(), 6);
                return;
            }

            // Progress is clamped to 0–100, so the remaining size lies between zero and the full
            // size. Example: size 1,000,000,000 at 40 percent needs 600,000,000 free bytes; with
            // less, the store gets updateProgress(id, 2, 4) and the download does not start.
            float percentage = download.getProgress();
            percentage = Math.min(100, Math.max(percentage, 0));

            float size = download.getDownloadSize();

            size = size * (100 - percentage) / 100;
            long rem = FileUtils.availableBytes(downloadDir);

            if (rem < size) {
                repository.updateProgress(download.getDownloadServerId(), 2, 4);
                return;
            }

            // When the network is not allowed, the download keeps state 2 and all transfers are
            // paused.
            if (canDownload()) {
                repository.setStatus(download.getDownloadServerId(), 0);
                startDownload(download);
            } else {
                stopAllDownloads();
            }
        } else {
            timber.log.Timber.d("Download is not paused.");
        }
    }

    /**
     * Only a download in state 4 can be retried. It is reset to state 0 with fail reason 3 and
     * saved; the pause step then writes status 2, the one state actionResumeDownload accepts, so
     * resume runs its connection and space checks and restarts the transfer.
     */
    private void actionRetryDownload(String downloadId) {
        timber.log.Timber.i("ACTION_RETRY_DOWNLOAD: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            return;
        }
        if (download.getDownloadState() != 4) {
            timber.log.Timber.d("Not in error state. Not resuming");
            return;
        }
        download.setState(0);
        download.setFailReason(3);
        repository.copyDownload(download);
        actionPauseDownload(downloadId);
        actionResumeDownload(downloadId);
    }

    /**
     * Setting license state 0 makes startLicenseIfNeeded send a new request.
     */
    private void actionRetryLicense(String downloadId) {
        timber.log.Timber.i("retry licence download called with downloadId: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            timber.log.Timber.d("actionRetryDownload failed because video is null.");
            return;
        }
        download.setLicenseState(0);
        repository.copyDownload(download);
        startLicenseIfNeeded(download);
    }

    /**
     * Sends the user's downloads to the server. The result is moved off the callback thread and
     * posted as message 15, with arg1 = 1 when notifyUi, so handleSyncResult runs on the worker
     * thread. On failure BooleanState(false) is posted, plus BooleanStateAlt(false) when notifyUi.
     */
    private void actionSyncDownloads(final boolean notifyUi) {
        timber.log.Timber.i("syncDownloads: start sync");

        String userId = session.getAccessToken();
        List<Download> downloads = repository.getDownloadsByState(userId, false);

        replaceSyncSubscription(repository.syncDownloads(downloads).observeOn(Schedulers.computation())
                .subscribe(new SingleSubscriber<DownloadSyncResponseDto>() {
                    @Override
                    public void onSuccess(DownloadSyncResponseDto downloadSyncResponse) {
                        timber.log.Timber.d("sync onSuccess");
                        Message message = handler.obtainMessage(15);
                        message.obj = downloadSyncResponse;
                        if (notifyUi) {
                            message.arg1 = 1;
                        }
                        handler.sendMessage(message);
                        removeSyncSubscription(this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        timber.log.Timber.e(error, "sync onError");
                        EventBus.getInstance().post(new BooleanState(false));
                        if (notifyUi) {
                            EventBus.getInstance().post(new BooleanStateAlt(false));
                        }
                        removeSyncSubscription(this);
                    }
                }));
    }

    private void addDownloadSubscription(Subscription subscription) {
        downloadSubscriptions.add(subscription);
    }

    /**
     * CompositeSubscription.clear unsubscribes the previous entry, so a new sync cancels one still
     * in flight.
     */
    private void replaceSyncSubscription(Subscription subscription) {
        syncSubscriptions.clear();
        syncSubscriptions.add(subscription);
    }

    /**
     * True on Wi-Fi, or on any connection when the Wi-Fi-only setting is off; false only on a
     * non-Wi-Fi connection with that setting on.
     */
    private boolean canDownload() {
        return NetworkUtils.isWifiConnection(this)
                || !AnalyticsConfigHolder.provideSettingsRepository().isDownloadsOnWifi();
    }

    /**
     * Builds and stores a new download at progress 0 and state 0, returning the store's copy;
     * returns null before saving anything when the response has no URL.
     */
    private Download createDownloadEntry(CreateDownloadResponseDto downloadResponse, VideoMetadata videoMetadata,
                                         ArrayList<DownloadRepresentationKey> downloadRepresentationKeys, String username,
                                         String userId) {
        final Download download = new Download();
        download.setVideoMetadata(videoMetadata);
        download.setProgress(0);
        download.setState(0);
        String url = downloadResponse.getDownloadURL();
        if (TextUtils.isEmpty(url)) {
            timber.log.Timber.d("createDownloadEntry: download url empty");
            return null;
        }
        download.setUrl(PlayerHelper.normalizeIsmUrl(url));
        download.setServerId(downloadResponse.getDownloadId());
        download.setServerDownloadState(downloadResponse.getDownloadState());
        download.setPlayedExpiry(org.threeten.bp.Duration.ofSeconds(downloadResponse.getPlayedExpiryInSeconds()));
        download.setCompleteExpiry(org.threeten.bp.Duration.ofSeconds(downloadResponse.getCompleteExpiryInSeconds()));
        download.updateExpiry(downloadResponse.getUltimateExpiryDate());
        download.setUserId(userId);
        download.setUsername(username);

        timber.log.Timber.d("New download | Saving new download with current date played value of: %s", download.getPlayedDateTime());

        // Sizes are summed over all selected keys, multiplied by the metadata's seconds and
        // divided by 8. Example: 2,000,000 + 128,000 with 600 seconds gives 2,128,000 * 600 / 8 =
        // 159,600,000 bytes.
        long size = 0;
        for (DownloadRepresentationKey downloadRepresentationKey : downloadRepresentationKeys) {
            download.getKeys().add(downloadRepresentationKey);
            size += downloadRepresentationKey.getFileSize();
        }
        // bits to bytes
        size = size * videoMetadata.getTimestampDate().getSeconds() / 8L;
        download.setSize(size);
        return repository.copyDownload(download);
    }

    /**
     * Delete all files in the external movies directory.
     */
    private void clearDownloadDirectory() {
        // Only top-level entries are deleted; File.delete fails on non-empty directories, and
        // failures are only logged.
        File[] files_array;
        final File downloadDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (downloadDir == null) return;
        if ((files_array = downloadDir.listFiles()) == null) return;
        for (File file : files_array) {
            if (!file.delete()) {
                timber.log.Timber.w("Failed to delete file: %s", file.toString());
            }
        }
    }

    /**
     * Message 18 and message 17 both apply the server's expiry and state through
     * updateDownloadExpiry.
     */
    private void handleCompleteResponse(DownloadCompleteResponseDto downloadCompleteResponseDto) {
        updateDownloadExpiry(downloadCompleteResponseDto.getDownloadId(),
                downloadCompleteResponseDto.getUltimateExpiryDate(),
                downloadCompleteResponseDto.getDownloadState());
    }

    private void handlePlayedResponse(DownloadPlayedResponseDto downloadPlayedResponse) {
        updateDownloadExpiry(downloadPlayedResponse.getDownloadId(),
                downloadPlayedResponse.getUltimateExpiryDate(),
                downloadPlayedResponse.getDownloadState());
    }

    /**
     * Message 25. Downloads without metadata are cancelled with a server delete instead of being
     * passed to startDownload, which would throw.
     */
    private void handleResumeAllDownloads() {
        timber.log.Timber.d("handleResumeAllDownloads");
        if (!canDownload()) {
            stopAllDownloads();
            return;
        }

        for (Download download : repository.getDownloadsList()) {
            if (download.getVideoMetadata() != null) {
                startDownload(download);
            } else {
                timber.log.Timber.e(new IllegalDownloadException(), "Download does not have VideoMetadata: %s",
                        download.getDownloadServerId());
                actionCancelDownload(download.getDownloadServerId(), true);
            }
        }
    }

    /**
     * Message 15. Each failed item still in the store is cancelled by posting message 4, so
     * cancels run after this message finishes; items missing from the store are skipped. Synced
     * items get the server's expiry and state. BooleanState(true) is posted even when every item
     * failed.
     */
    private void handleSyncResult(DownloadSyncResponseDto result, boolean notifyUi) {
        for (DownloadSyncItemFailureDTO failed : result.getFailedSyncItems()) {
            final String downloadServerId = failed.getDownloadId();
            final Download download = repository.findDownloadById(downloadServerId);
            if (download != null) {
                final String downloadId = download.getDownloadServerId();
                timber.log.Timber.d("handleSyncResult: removing download: %s", downloadId);
                Message actionMessage = handler.obtainMessage(4);
                actionMessage.obj = downloadId;
                handler.sendMessage(actionMessage);
            }
        }

        for (DownloadSyncItemResponseDTO downloadSyncItemResponseDTO : result.getSuccessfulSyncedItems()) {
            final String downloadId = downloadSyncItemResponseDTO.getDownloadId();
            final Download download = repository.findDownloadById(downloadId);
            if (download == null) {
                continue;
            }
            download.updateExpiry(downloadSyncItemResponseDTO.getUltimateExpiryDate());
            download.setServerDownloadState(downloadSyncItemResponseDTO.getDownloadState());
            repository.copyDownload(download);
        }
        EventBus.getInstance().post(new BooleanState(true));
        if (notifyUi) {
            EventBus.getInstance().post(new BooleanStateAlt(true));
        }
    }

    /**
     * Message 23. For every status handler, an id missing from the store makes the scheduler pause
     * that transfer, so work for deleted downloads stops. Here the download gets state 5 with fail
     * reason 3 and then a license request if its license state is 0.
     */
    private void handleStatusStopped(String downloadId) {
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            scheduler.pauseDownload(downloadId);
            return;
        }
        download.setFailReason(3);
        download.setState(5);
        repository.copyDownload(download);
        startLicenseIfNeeded(download);
    }

    /**
     * Message 24.
     */
    private void handleStatusError(String downloadId, Throwable error) {
        timber.log.Timber.e(error, "handleUpdateStatusError for downloadId: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            scheduler.pauseDownload(downloadId);
            return;
        }

        int code;
        // An IOException while offline only sets state 6, with no fail reason and no notification.
        // The order of the checks below matters: in ExoPlayer the invalid-code and content-type
        // exceptions are HttpDataSourceExceptions, which are IOExceptions, so testing the general
        // types first would map them to 1.
        if ((error instanceof IOException) && !NetworkUtils.isConnected(this)) {
            download.setState(6);
            repository.copyDownload(download);
            return;
        } else if (error instanceof HttpDataSource.InvalidResponseCodeException ||
                error instanceof HttpDataSource.InvalidContentTypeException) {
            code = 0;
        } else if (error instanceof HttpDataSource.HttpDataSourceException || error instanceof IOException) {
            code = 1;
        } else if (error instanceof InterruptedException) {
            code = 3;
        } else {
            code = 3;
        }

        // Any other error ends in state 4 with the mapped fail reason; notifyDownloadError turns
        // reason 1 into the network message and 0 or 3 into the generic one.
        download.setState(4);
        download.setFailReason(code);
        repository.copyDownload(download);
        notifyDownloadError(download, error);
    }

    /**
     * Message 26: state 2 with fail reason 3.
     */
    private void handleStatusPaused(String downloadId) {
        timber.log.Timber.d("handleUpdateStatusPaused: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            scheduler.pauseDownload(downloadId);
            return;
        }
        download.setFailReason(3);
        download.setState(2);
        repository.copyDownload(download);
    }

    /**
     * Message 22: state 1, progress and projected size applied, then the progress notification is
     * updated.
     */
    private void handleStatusProgress(String downloadId, DownloadProgress progress) {
        timber.log.Timber.d("handleUpdateStatusProgress: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            scheduler.pauseDownload(downloadId);
            return;
        }
        download.setFailReason(3);
        download.setState(1);
        applyProgress(download, progress);
        repository.copyDownload(download);

        String title = VideoTextFormatter.videoTitle(download);
        notifier.showDownloadProgress(download, title);
    }

    /**
     * Message 21: state 0 with progress applied.
     */
    private void handleStatusQueued(String downloadId, DownloadProgress progress) {
        timber.log.Timber.d("handleUpdateStatusQueued: %s", downloadId);
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            scheduler.pauseDownload(downloadId);
            return;
        }
        download.setFailReason(3);
        applyProgress(download, progress);
        download.setState(0);
        repository.copyDownload(download);
    }

    /**
     * Replaces both sets with new empty composites.
     */
    private void resetSubscriptions() {
        downloadSubscriptions = new CompositeSubscription();
        syncSubscriptions = new CompositeSubscription();
    }

    /**
     * CompositeSubscription.remove also unsubscribes the entry. The idle check lets the service
     * leave the foreground if this call was the last pending work; Handler methods may be called
     * from the Rx callback thread.
     */
    private void removeSubscription(Subscription subscription) {
        downloadSubscriptions.remove(subscription);
        if (handler != null) {
            handler.scheduleIdleCheck();
        }
    }

    private void removeSyncSubscription(Subscription subscription) {
        syncSubscriptions.remove(subscription);
        if (handler != null) {
            handler.scheduleIdleCheck();
        }
    }

    /**
     * A license is requested only while license state is 0; actionRetryLicense resets it to 0 to
     * force a new request.
     */
    private void startLicenseIfNeeded(Download download) {
        if (download.getLicenseState() == 0) {
            requestLicense(download);
        }
    }

    /**
     * Runs when a license result with code 2 arrives: shows the completed notification, tracks the
     * event and sets expiry to now plus the completion amount.
     */
    private void markDownloadComplete(Download download) {
        String title = VideoTextFormatter.videoTitle(download);
        notifier.cancelForId(download.getDownloadServerId());
        notifier.showDownloadCompleted(download, title);
        AppComponents.getAppManager().requireTrackingManager().trackDownloadEvent(DownloadEvent.COMPLETED, download, "");
        ServiceModule module = AppComponents.getAppManager();
        module.requireTrackingManager().trackGenRefId(download.getVideoMetadata().getGenRefId());

        boolean notify = false;
        final ZonedDateTime now = ZonedDateTime.now();
        download.updateExpiry(now.plus(download.getCompleteExpiryDate()));
        // The server is told about completion only when its state is neither 2 nor 3. Example:
        // state 1 becomes 2 locally and the call is sent; state 3 is kept and no call is made.
        final int serverDownloadState = download.getServerDownloadState();
        if ((serverDownloadState == 2) || (serverDownloadState == 3)) {
            notify = true;
        }
        if (!notify) {
            download.setServerDownloadState(2);
        }
        repository.updateDownload(download);
        new DownloadUtils(getApplicationContext()).scheduleAlarm(download);
        if (!notify) {
            // Send download complete comm
            addDownloadSubscription(repository.getDownloadComplete(download.getDownloadServerId())
                    .subscribe(new SingleSubscriber<DownloadCompleteResponseDto>() {
                        @Override
                        public void onSuccess(DownloadCompleteResponseDto downloadCompleteResponseDto) {
                            timber.log.Timber.d("markDownloadsAsComplete: onNext() called with: downloadCompleteResponseDto = [%s]", downloadCompleteResponseDto);
                            Message actionMessage = handler.obtainMessage(18);
                            actionMessage.obj = downloadCompleteResponseDto;
                            handler.sendMessage(actionMessage);
                            removeSubscription(this);
                        }

                        @Override
                        public void onError(Throwable error) {
                            timber.log.Timber.e(error, "markDownloadAsComplete: onError: ");
                            removeSubscription(this);
                        }
                    }));
        }
    }

    /**
     * Reports the failure to tracking and shows a failure notification with a message chosen by
     * fail reason; reasons without a case, such as 0 and 3, use the generic text.
     */
    private void notifyDownloadError(Download download, Throwable error) {
        String title = VideoTextFormatter.videoTitle(download);
        String errorMessage;
        // Map the fail reason to a user-facing message
        switch (download.getFailReason()) {
            case 2:
                errorMessage = getString(AppStrings.download_error_diskspace, title);
                break;

            case 4:
                errorMessage = getString(AppStrings.label_download_notification_limit);
                break;

            case 1:
                errorMessage = getString(AppStrings.download_error_network, title);
                break;

            case 5:
                errorMessage = getString(AppStrings.download_error_file_not_found, title);
                break;

            default:
                errorMessage = getString(AppStrings.download_error_generic, title);
                break;
        }
        notifyDownloadFailure(download, errorMessage, error);
        notifier.showDownloadFailed(download, errorMessage);
    }

    /**
     * Message 7. Waiting and suspended downloads resume only when canDownload allows the current
     * connection; otherwise the cellular warning is shown if anything has size, and all transfers
     * pause.
     */
    private void handleMobileConnected() {
        timber.log.Timber.d("on3gConnect");
        if (canDownload()) {
            timber.log.Timber.d("Using mobile data to download items.");
            resumeWaitingDownloads();
            resumeSuspendedDownloads();
            notifier.cancelCellularWarning();
        } else {
            if (repository.getTotalSize() > 0) {
                notifier.showCellularWarning();
            }
            stopAllDownloads();
        }
    }

    /**
     * Used when no one is logged in and on TimeoutEvent; the TimeoutEvent path runs on the bus's
     * delivery thread, not through the handler.
     */
    private void shutdownService() {
        clearAllDownloads();
        stopSelf();
    }

    /**
     * Message 9: warning if anything has size, then pause all transfers.
     */
    private void handleNetworkDisconnect() {
        timber.log.Timber.d("onNetworkDisconnect");

        if (repository.getTotalSize() > 0) {
            notifier.showCellularWarning();
        }
        stopAllDownloads();
    }

    /**
     * Message 8. The cellular warning is removed before the canDownload check.
     */
    private void handleWifiConnect() {
        timber.log.Timber.d("onWifiConnect");
        notifier.cancelCellularWarning();
        // Only resume when downloading is allowed on the current connection
        if (!canDownload()) {
            return;
        }

        resumeWaitingDownloads();
        resumeSuspendedDownloads();
    }

    /**
     * Pauses the scheduler when it exists, cancels the notification of each stored download, then
     * resets the store.
     */
    private void clearAllDownloads() {
        if (scheduler != null) {
            scheduler.pauseAllDownloads();
        }
        List<Download> downloads = repository.getAllDownloads();
        for (Download download : downloads) {
            notifier.cancelForId(download.getDownloadServerId());
        }
        repository.resetDownloads();
    }

    /**
     * Action 25 is the resume-all code that DownloadHandler maps to handleResumeAllDownloads.
     */
    private void reportServiceStart() {
        AppComponents.getAppManager().createDownloadServiceStarter().startDownloadWithAction(25);
    }

    /**
     * Checks free space against the full download size. Example: 500,000,000 bytes needed with
     * 300,000,000 free gives fail reason 2, a tracked failure and state 4; with enough space the
     * download is queued. The download is saved in both cases, then old downloads in the directory
     * are cleaned up.
     */
    private boolean queueDownload(Download download) {

        boolean notEnoughQuota = false;

        boolean queueDownloadSuccess;
        int reason = 3;
        long size = download.getDownloadSize();

        long available = FileUtils.availableBytes(downloadDir);
        if (available < size) {
            notEnoughQuota = true;
        }

        // 3 means no error, 2 means not enough disk space
        if ((reason = !notEnoughQuota ? 3 : 2) != 3) {
            timber.log.Timber.d("queueDownload: error: %s", reason);
            download.setFailReason(reason);
            queueDownloadSuccess = false;
        } else {
            timber.log.Timber.d("queueDownload: no error reason");
            timber.log.Timber.d("size: %s", size);
            queueDownloadSuccess = startDownload(download);
        }
        timber.log.Timber.d("queue downloads success: %s", queueDownloadSuccess);
        if (!queueDownloadSuccess) {
            notifyDownloadFailure(download, String.valueOf(download.getFailReason()), null);
            download.setState(4);
        }
        repository.copyDownload(download);
        DownloadUtils.cleanupOldDownloads(getApplicationContext(), downloadDir);
        return queueDownloadSuccess;
    }

    /**
     * Reports to tracking only when the download has a URL.
     */
    private void notifyDownloadFailure(Download download, String reason, Throwable error) {
        download.getVideoMetadata().getMediaId();
        String url = download.getUrl();
        if (url != null) {
            AppComponents.getAppManager().requireTrackingManager().onDownloadError(reason, download, error);
        }
    }

    /**
     * Called from onCreate on the main thread; each active download whose license state is 0 gets
     * a license request.
     */
    private void restoreDownloads() {
        repository.removeCompleted();
        repository.close();
        final List<Download> downloads = repository.getActiveDownloads();
        for (Download download : downloads) {
            startLicenseIfNeeded(download);
        }
    }

    /**
     * Progress reported for one transfer: bytes so far and percent on a 0–100 scale, as the * 100
     * in applyProgress assumes.
     */
    static class DownloadProgress {
        long bytes;
        float percent;

        DownloadProgress(long bytes, float percent) {
            this.bytes = bytes;
            this.percent = percent;
        }
    }

    /**
     * Restarts pending downloads, or pauses everything when the network is not allowed.
     */
    private void resumeSuspendedDownloads() {
        timber.log.Timber.d("resumeSuspendedDownloads");
        if (!canDownload()) {
            stopAllDownloads();
            return;
        }
        List<Download> downloads = repository.getPendingDownloads();
        repository.open();
        for (int i = 0, n = downloads.size(); i < n; i++) {
            startDownload(downloads.get(i));
        }
    }

    /**
     * Restarts waiting downloads, or pauses everything when the network is not allowed.
     */
    private void resumeWaitingDownloads() {
        if (!canDownload()) {
            stopAllDownloads();
            return;
        }
        List<Download> downloads = repository.getWaitingDownloads();
        repository.clearAll();
        for (int i = 0, n = downloads.size(); i < n; i++) {
            startDownload(downloads.get(i));
        }
    }

    /**
     * Unknown ids are ignored; otherwise the server's expiry and state are saved and the expiry
     * alarm is scheduled again.
     */
    private void updateDownloadExpiry(String downloadId, ZonedDateTime ultimateExpiryDate, int downloadState) {
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            return;
        }
        download.updateExpiry(ultimateExpiryDate);
        download.setServerDownloadState(downloadState);
        repository.updateDownload(download);

        new DownloadUtils(getApplicationContext()).scheduleAlarm(download);
    }

    /**
     * Update service foreground state if necessary.
     */
    private void updateForeground(boolean enable) {
        // Only transitions reach the platform: true while in the background calls startForeground,
        // and false while in the foreground calls stopForeground(true), which also removes the
        // notification.
        if (enable && !foreground) {
            timber.log.Timber.d("Setting service to foreground");
            startForeground(AppIds.download_service_foreground_id, notifier.buildActiveNotification());
        } else if (!enable && foreground) {
            timber.log.Timber.d("Setting service to background");
            stopForeground(true);
        }
        foreground = enable;
    }

    /**
     * Message 20. The download id is read from the data bundle, and a download deleted before the
     * result arrives is ignored. In arg2, 0 and 3 save license state 3 with the license URL from
     * obj; 2 carries an expiry date in obj and a keyset id in the bundle, saves license state 2
     * and completes the download. Any other arg2 does nothing.
     */
    private void handleLicenseResult(Message message) {
        String downloadId = message.getData().getString("downloadServerId");
        final Download download = repository.findDownloadById(downloadId);
        if (download == null) {
            timber.log.Timber.d("Download %s removed before license acquisition", downloadId);
            return;
        }

        switch (message.arg2) {
            case 3:
            case 0:
                String licenseUrl = (String) message.obj;
                repository.saveLicense(downloadId, 3, null, null, licenseUrl);
                break;

            case 2:
                byte[] keysetId = message.getData().getByteArray("drmLicenseKeysetId");
                download.updateExpiry((ZonedDateTime) message.obj);
                repository.saveLicense(download.getDownloadServerId(), 2, keysetId, download.getExpiryDateTime(), null);
                markDownloadComplete(download);
                break;
        }
    }

    /**
     * Sends code 1 with the download's server id to the license thread.
     */
    private void requestLicense(Download download) {
        Message message = licenseFetcher.obtainMessage();
        message.what = 1;
        message.obj = download.getDownloadServerId();
        licenseFetcher.sendMessage(message);
    }

    /**
     * Runs every posted action on the worker thread, one message at a time.
     */
    private final class DownloadHandler extends Handler {

        DownloadHandler(Looper looper) {
            super(looper);
        }

        /**
         * The service stays in the foreground while any queued message, server call, scheduler
         * transfer or license job remains; only when all four are idle does it leave.
         */
        private void updateForegroundState() {
            if (hasPendingMessages()) {
                timber.log.Timber.v("has pending messages");
                updateForeground(true);
                return;
            }
            if (hasSubscriptions()) {
                timber.log.Timber.v("has pending subscriptions");
                updateForeground(true);
                return;
            }
            if (hasActiveDownloads()) {
                timber.log.Timber.v("has pending downloads");
                updateForeground(true);
                return;
            }
            if (licenseFetcher.hasPendingWork()) {
                timber.log.Timber.v("has pending license jobs");
                updateForeground(true);
                return;
            }
            updateForeground(false);
        }

        /**
         * Assuming an action that contains a download server id,
         * extract and return it from the message.
         */
        private String downloadServerIdOf(Message message) {
            return message.getData().getString("downloadServerId");
        }

        private boolean hasActiveDownloads() {
            if (scheduler == null) {
                return false;
            }
            final int downloads = scheduler.getDownloadCount();
            timber.log.Timber.v("Active downloads: %s", downloads);
            return downloads > 0;
        }

        private boolean hasSubscriptions() {
            if (syncSubscriptions.hasSubscriptions()) {
                return true;
            }
            if (downloadSubscriptions.hasSubscriptions()) {
                return true;
            }
            return false;
        }

        /**
         * Checks codes 0 to 27. The idle check being handled has already left the queue, so it
         * does not count itself.
         */
        private boolean hasPendingMessages() {
            for (int msg = 0; msg <= 27; msg++) {
                if (handler.hasMessages(msg)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removing a queued check first merges bursts: five messages in quick succession give one
         * check, 1 second after the last while in the foreground, or at once otherwise.
         */
        public void scheduleIdleCheck() {
            removeMessages(27);
            long checkDelay = foreground ? org.threeten.bp.Duration.ofSeconds(1).toMillis() : org.threeten.bp.Duration.ofMillis(0).toMillis();
            sendEmptyMessageDelayed(27, checkDelay);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            timber.log.Timber.d("Message: %d", msg.what);
            if (what < 0 || what > 27) {
                timber.log.Timber.d("Action passed to download manager not a valid action");
                return;
            }
            switch (what) {
                case 1: // add download
                    CreateDownloadResponseDto downloadResponse = (CreateDownloadResponseDto) msg.obj;
                    Bundle data = msg.getData();
                    String username = data.getString("ARG_USER_NAME");
                    String userId = data.getString("ARG_USER_ID");
                    ArrayList<DownloadRepresentationKey> selectedRepresentationKeys = data.getParcelableArrayList("ARG_SELECTED_REPRESENTATION_KEYS");
                    VideoMetadata videoMetadata = data.getParcelable("ARG_VIDEO_METADATA");
                    // Missing metadata throws on the worker thread before anything is stored.
                    if (videoMetadata == null) {
                        throw new IllegalStateException("VideoMetadata shouldn't be null...");
                    }
                    actionAddDownload(downloadResponse, videoMetadata, selectedRepresentationKeys, username, userId);

                    break;
                case 2: // pause
                    String downloadId = (String) msg.obj;
                    actionPauseDownload(downloadId);
                    break;
                case 3: // resume
                    downloadId = (String) msg.obj;
                    actionResumeDownload(downloadId);
                    break;
                case 5: // retry
                    downloadId = (String) msg.obj;
                    actionRetryDownload(downloadId);
                    break;
                case 4: // cancel
                    downloadId = (String) msg.obj;
                    actionCancelDownload(downloadId, true);
                    break;
                case 19: // cancel all downloads of a user
                    String userIdToCancel = (String) msg.obj;
                    actionCancelAsset(userIdToCancel);
                    break;
                case 11: // retry license
                    downloadId = (String) msg.obj;
                    actionRetryLicense(downloadId);
                    break;
                case 14: // sync with server
                    actionSyncDownloads(false);
                    break;
                case 15: // sync response
                    DownloadSyncResponseDto downloadSyncResponse = (DownloadSyncResponseDto) msg.obj;
                    handleSyncResult(downloadSyncResponse, msg.arg1 == 1);
                    break;
                case 18: // complete response
                    DownloadCompleteResponseDto downloadCompleteResponse = (DownloadCompleteResponseDto) msg.obj;
                    handleCompleteResponse(downloadCompleteResponse);
                    break;
                case 17: // played response
                    DownloadPlayedResponseDto downloadPlayedResponse = (DownloadPlayedResponseDto) msg.obj;
                    handlePlayedResponse(downloadPlayedResponse);
                    break;
                case 16: // mark as played
                    downloadId = (String) msg.obj;
                    actionMarkPlayed(downloadId);
                    break;
                case 10: // connection restored
                    handleConnectionRestored();
                    break;
                case 7: // metered connection
                    handleMobileConnected();
                    break;
                case 8: // unmetered connection
                    handleWifiConnect();
                    break;
                case 9: // no network
                    handleNetworkDisconnect();
                    break;
                case 25: // resume all
                    handleResumeAllDownloads();
                    break;
                case 21: // status queued
                    handleStatusQueued(downloadServerIdOf(msg), (DownloadProgress) msg.obj);
                    break;
                case 22: // status progress
                    handleStatusProgress(downloadServerIdOf(msg), (DownloadProgress) msg.obj);
                    break;
                case 24: // status error
                    handleStatusError(downloadServerIdOf(msg), (Throwable) msg.obj);
                    break;
                case 23: // status stopped
                    handleStatusStopped(downloadServerIdOf(msg));
                    break;
                case 26: // status paused
                    handleStatusPaused(downloadServerIdOf(msg));
                    break;
                case 20: // license result
                    handleLicenseResult(msg);
                    break;
                case 27: // idle check
                    updateForegroundState();
                    break;
            }
            // Every message except the idle check schedules one, so the check never reschedules
            // itself in a loop.
            if (what != 27) {
                scheduleIdleCheck();
            }
        }
    }

    /**
     * A TimeoutEvent clears all downloads and stops the service.
     */
    private ErrorLoggingObserver<TimeoutEvent> busSubscriber = new ErrorLoggingObserver<TimeoutEvent>() {

        @Override
        public void onNext(TimeoutEvent timeoutEvent) {
            shutdownService();
        }
    };

    private final BroadcastReceiver networkReceiver = new NetworkReceiver();

    /**
     * Maps connectivity to messages: 9 when there is no connection, 7 for metered and 8 for
     * non-metered; the handler decides what each means.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final NetworkInfo connection = NetworkUtils.getNetworkInfo(context);
            if (connection == null || !connection.isConnected()) {
                timber.log.Timber.d("No network available");
                handler.sendEmptyMessage(9);
                return;
            }
            timber.log.Timber.d("Network connected: %s", connection.getTypeName());
            if (NetworkUtils.isMeteredConnection(context)) {
                timber.log.Timber.d("mobile/metered connection");
                handler.sendEmptyMessage(7);
            } else {
                timber.log.Timber.d("Wifi/non-metered connection");
                handler.sendEmptyMessage(8);
            }
        }
    }
}

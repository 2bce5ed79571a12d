/*
 * Fetches the logged-in user's id for a ConnectView and sends a download request for a given URL.
 * The needsCredentials flag gates fetching. fetchCredentials runs only while the flag is true, and
 * a successful fetch or an error other than CredentialsInvalidException clears it. restart,
 * refresh, TimeoutEvent and PlaybackEvent set it again. Both request chains do their work on the
 * io scheduler and deliver on the main thread, and each callback re-reads the view and drops the
 * result if none is attached. Subscriptions and event disposables are registered through
 * BasePresenter's addSubscription and addDisposable.
 */
package com.seltetor.now.android.connect;

import com.seltetor.now.android.api.FeatureFlags;
import com.seltetor.now.android.api.RecordingApi;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlaybackEvent;
import com.seltetor.now.android.common.events.TimeoutEvent;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import rx.Scheduler;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConnectPresenterImpl extends BasePresenter<ConnectView> implements ConnectPresenter {

    /**
     * Fixed in the constructor to Schedulers.io() for the request work and the Android main thread
     * for callbacks.
     */
    private final Scheduler ioScheduler;
    private final Scheduler mainScheduler;
    /**
     * Only hasStoragePermission() is used, as the gate at the start of activateDevice.
     */
    private final FeatureFlags permissionChecker;
    private final SessionManager accountService;
    /**
     * Its getStoredProgress Single serves as the download request; only whether it succeeds or
     * fails matters here.
     */
    private final RecordingApi statementDownloader;
    /**
     * Consulted only when a download fails with IllegalArgumentException, to choose which error
     * the view shows.
     */
    private final DeviceInfoServiceApi deviceInfoService;
    /**
     * Starts true so the first fetchCredentials call runs. It stays true after invalid
     * credentials, when not logged in, or when no view is attached, so those cases retry on the
     * next call.
     */
    private boolean needsCredentials = true;

    public ConnectPresenterImpl(SessionManager accountService,
                                RecordingApi statementDownloader,
                                FeatureFlags permissionChecker,
                                DeviceInfoServiceApi deviceInfoService) {
        this.accountService = accountService;
        this.statementDownloader = statementDownloader;
        this.ioScheduler = Schedulers.io();
        this.mainScheduler = AndroidSchedulers.mainThread();
        this.permissionChecker = permissionChecker;
        this.deviceInfoService = deviceInfoService;
    }

    /**
     * Clears the session first and then forces a new fetch. Whatever isLoggedIn() reports after
     * the clear decides between requesting the id and showing the not-logged-in state.
     */
    @Override
    public void refresh() {
        accountService.clearSession();
        restart();
    }

    @Override
    public void fetchCredentials() {
        // An earlier fetch already settled the outcome, so repeated calls do nothing until the
        // flag is set again.
        if (!needsCredentials) {
            return;
        }
        ConnectView view = getView();
        // With no view nothing is shown and the flag stays true, so a call after attaching still
        // fetches.
        if (view == null) {
            return;
        }
        // Progress is shown before the login branch, so both the request path and the
        // not-logged-in path follow it.
        view.showProgress();
        if (accountService.isLoggedIn()) {
            // The RxJava 2 user-id source is converted to an RxJava 1 Single, whose Subscription
            // goes to addSubscription. The lookup runs on io and the callbacks on the main thread.
            addSubscription(RxJavaInterop.toV1Single(accountService.getUserIdObservable())
                                    .subscribeOn(ioScheduler)
                                    .observeOn(mainScheduler)
                                    .subscribe(new SingleSubscriber<String>() {
                                        @Override
                                        public void onSuccess(String credentials) {
                                            // If the view detached while the request ran, the id
                                            // is dropped and the flag stays true, so the next call
                                            // fetches again.
                                            ConnectView view = getView();
                                            if (view == null) {
                                                return;
                                            }
                                            view.showCredentials(credentials);
                                            // Cleared only after the view has shown the id.
                                            needsCredentials = false;
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            ConnectView view = getView();
                                            if (view == null) {
                                                return;
                                            }

                                            // Invalid credentials leave the flag true so a later
                                            // call retries. Any other error is shown with its
                                            // message, which can be null for a throwable without
                                            // one, and stops fetching until the flag is re-armed.
                                            if (error instanceof CredentialsInvalidException) {
                                                view.showCredentialsInvalid();
                                            } else {
                                                view.showFetchError(error.getMessage());
                                                needsCredentials = false;
                                            }
                                        }
                                    }));
        } else {
            // No request is made here, and the flag stays true.
            view.showNotLoggedIn();
        }

    }

    @Override
    public void restart() {
        // Re-arms the flag so fetchCredentials runs even after an earlier success or a settled
        // error.
        this.needsCredentials = true;
        fetchCredentials();
    }

    @Override
    public void attachView(ConnectView view) {
        // Each attach registers two new event-bus listeners after the base attach.
        super.attachView(view);
        // A TimeoutEvent only re-arms the flag and does not fetch, so the id is re-read on the
        // next fetchCredentials call. Delivery is on the main thread, as with the fetch callbacks.
        addDisposable(EventBus.getInstance()
                              .ofType(TimeoutEvent.class)
                              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                              .subscribeWith(new ErrorLoggingObserver<TimeoutEvent>() {
                                  @Override
                                  public void onNext(TimeoutEvent logoutEvent) {
                                      needsCredentials = true;
                                      timber.log.Timber.d("call() called with: logoutEvent = [%s]",
                                               logoutEvent);
                                  }
                              }));
        // A PlaybackEvent re-arms the flag in the same way.
        addDisposable(EventBus.getInstance()
                              .ofType(PlaybackEvent.class)
                              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                              .subscribeWith(new ErrorLoggingObserver<PlaybackEvent>() {
                                  @Override
                                  public void onNext(PlaybackEvent loginEvent) {
                                      needsCredentials = true;
                                      timber.log.Timber.d("call() called with: loginEvent = [%s]", loginEvent);
                                  }
                              }));
    }

    @Override
    public void activateDevice(String url, String mimeType, String contentDisposition, String description) {
        // Without a view nothing happens, not even the permission check.
        ConnectView view = getView();
        if (view == null) {
            return;
        }

        // When hasStoragePermission() is false, a network error is shown and no download request is
        // sent.
        if (!permissionChecker.hasStoragePermission()) {
            view.showNetworkError();
            return;
        }

        // The Long result is ignored. Only success or failure reaches the view.
        addSubscription(statementDownloader.getStoredProgress(url, mimeType, contentDisposition, description)
                                .subscribeOn(ioScheduler)
                                .observeOn(mainScheduler)
                                .subscribe(new SingleSubscriber<Long>() {
                                    @Override
                                    public void onSuccess(Long downloadId) {
                                        ConnectView view = getView();
                                        if (view == null) {
                                            return;
                                        }
                                        view.showActivationSuccess();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        ConnectView view = getView();
                                        if (view == null) {
                                            return;
                                        }
                                        // An IllegalArgumentException counts as the device-limit
                                        // case only while isDownloadsAppDisabled() is false. With
                                        // that flag true, or for any other error, the error's
                                        // message goes to showActivationError.
                                        if (error instanceof IllegalArgumentException
                                                    && !deviceInfoService.isDownloadsAppDisabled()) {
                                            view.showDeviceLimitReached();
                                        } else {
                                            view.showActivationError(error.getMessage());
                                        }
                                    }
                                }));
    }
}

/*
 * Fetches the user's downloads from DownloadStore off the main thread and shows them, an error or
 * a login prompt on the attached UserDownloadsView. The needsReload flag gates loadUserDownloads.
 * Success and most errors clear it; reloadUserDownloads, timeout events and playback events set it
 * again. The repository call uses rx Single types with addSubscription, while event-bus listeners
 * use io.reactivex observers with addDisposable. An EmptyState event asks the view to refresh.
 */
package com.seltetor.now.android.presentation.downloads.user;

import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.EmptyState;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlaybackEvent;
import com.seltetor.now.android.common.events.TimeoutEvent;
import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import java.io.IOException;
import java.util.List;

import rx.Scheduler;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDownloadsPresenterImpl extends BasePresenter<UserDownloadsView> implements UserDownloadsPresenter {
    private final DownloadStore downloadRepository;
    private final SessionManager userSession;
    private final Scheduler uiScheduler;
    private Scheduler ioScheduler;
    /**
     * Starts true so the first load runs. It flips only when a result arrives, so two loads
     * started before the first result both subscribe.
     */
    private boolean needsReload = true;

    public UserDownloadsPresenterImpl(
            SessionManager userSession,
            DownloadStore downloadRepository
    ) {
        this.downloadRepository = downloadRepository;
        this.ioScheduler = Schedulers.io();
        this.uiScheduler = AndroidSchedulers.mainThread();
        this.userSession = userSession;
    }

    @Override
    public void loadUserDownloads() throws DeviceInfoServiceApi.DrmDeviceIdException {

        // The view check comes before the needsReload check, so a load without a view leaves the
        // flag set.
        final UserDownloadsView view = getView();
        if (view == null) {
            return;
        }

        if (!this.needsReload) {
            return;
        }

        if (!userSession.isLoggedIn()) {
            view.showLoginRequired();
            return;
        }

        view.showLoading();


        addSubscription(downloadRepository.getUserDownloads()
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(new SingleSubscriber<List<UserDownload>>() {
                    @Override
                    public void onSuccess(List<UserDownload> userDownloads) {
                        timber.log.Timber.d("onSuccess() called with userDownloads = %s", userDownloads);
                        UserDownloadsView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showUserDownloads(userDownloads);
                        // The flag is cleared only after the view has shown the list; if the view
                        // detached meanwhile, the next load fetches again.
                        needsReload = false;
                    }

                    @Override
                    public void onError(Throwable error) {
                        timber.log.Timber.e(error, "onError() called");
                        UserDownloadsView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Credential and I/O failures keep needsReload set so the next load tries again.
                        if (error instanceof CredentialsInvalidException) {
                            view.showCredentialsError();
                        } else if (error instanceof IOException) {
                            view.showError(error);
                        }else {
                            view.showError(error);
                            needsReload = false;
                        }
                    }
                }));
    }

    @Override
    public void reloadUserDownloads() throws DeviceInfoServiceApi.DrmDeviceIdException {
        // Forces the gate open. The view and login checks in loadUserDownloads still apply.
        this.needsReload = true;
        loadUserDownloads();
    }

    @Override
    public void attachView(UserDownloadsView view) {
        super.attachView(view);
        addDisposable(EventBus.getInstance()
                .ofType(TimeoutEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<TimeoutEvent>() {
                    @Override
                    public void onNext(TimeoutEvent timeoutEvent) {
                        // A timeout only marks the data stale; nothing is fetched until the next
                        // load call.
                        needsReload = true;
                    }
                }));

        addDisposable(EventBus.getInstance()
                .ofType(PlaybackEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<PlaybackEvent>() {
                    @Override
                    public void onNext(PlaybackEvent playbackEvent) {
                        needsReload = true;
                    }
                }));

        addDisposable(EventBus.getInstance()
                .ofType(EmptyState.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<EmptyState>() {
                    @Override
                    public void onNext(EmptyState emptyState) {
                        UserDownloadsView view = getView();
                        if (view == null) {
                            return;
                        }
                        // Unlike timeout and playback events, this event leaves needsReload
                        // unchanged and just asks the view to refresh.
                        view.refreshView();
                    }
                }));
    }
}

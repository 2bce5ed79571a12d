/*
 * Drives the downloads screen: whether the user may download, the current download limit status
 * and quota updates. A shouldFetch flag gates loadDownloadInfo. A successful load or an
 * unrecognised error turns it off, while timeout and playback events or setShouldFetch turn it
 * back on, and login-state events request a load. Repository calls use RxJava 1 schedulers and
 * event bus subscriptions use RxJava 2 ones, with every result delivered on the Android main
 * thread. Each callback re-reads the view and returns quietly if none is attached.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.BooleanState;
import com.seltetor.now.android.channel.DownloadQuotaEvent;
import com.seltetor.now.android.channel.EmptyState;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlaybackEvent;
import com.seltetor.now.android.common.events.TimeoutEvent;
import com.seltetor.now.android.model.DownloadLimitStatus;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import java.io.IOException;

import rx.Scheduler;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class DownloadsPresenter extends BasePresenter<DownloadsView> implements MvpPresenter<DownloadsView> {

    private final DownloadStore repository;
    private final SessionManager session;
    private final Scheduler mainScheduler;
    /**
     * Used only by loadDownloadInfo; checkDownloadEligibility calls Schedulers.io() directly.
     */
    private Scheduler ioScheduler;
    /**
     * Starts true so the first load runs; see loadDownloadInfo for when it flips.
     */
    private boolean shouldFetch = true;


    public DownloadsPresenter(SessionManager session, DownloadStore repository) {
        this.repository = repository;
        ioScheduler = Schedulers.io();
        mainScheduler = AndroidSchedulers.mainThread();
        this.session = session;
    }

    @Override
    public void attachView(DownloadsView view) {
        super.attachView(view);

        EventBus eventBus = EventBus.getInstance();
        addDisposable(eventBus.ofType(TimeoutEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<TimeoutEvent>() {
                    @Override
                    public void onNext(TimeoutEvent value) {
                        // A timeout makes the cached status stale, so the next load fetches again,
                        // and any loading indicator is hidden.
                        shouldFetch = true;
                        DownloadsView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showLoading(false);
                    }
                }));

        addDisposable(eventBus.ofType(PlaybackEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<PlaybackEvent>() {
                    @Override
                    public void onNext(PlaybackEvent playbackEvent) {
                        // Only marks the data stale; no load starts here.
                        shouldFetch = true;
                    }
                }));

        addDisposable(eventBus.ofType(BooleanState.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<BooleanState>() {
                    @Override
                    public void onNext(BooleanState isLoggedIn) {
                        // The state's value is ignored: any BooleanState asks for a load, which is
                        // skipped while shouldFetch is false.
                        loadDownloadInfo();
                    }
                }));

        addDisposable(eventBus.ofType(DownloadQuotaEvent.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<DownloadQuotaEvent>() {
                    @Override
                    public void onNext(DownloadQuotaEvent downloadQuotaEvent) {
                        DownloadsView view = getView();
                        if (view == null) {
                            return;
                        }
                        // The event's download type is passed as the second argument.
                        view.showDownloadQuota(downloadQuotaEvent.getUsed(), downloadQuotaEvent.getDownloadType());
                    }
                }));
    }

    public void checkDownloadEligibility() {
        final DownloadsView view = getView();
        if (view == null) {
            return;
        }
        // Logged-out users get a negative answer without a network call.
        if (!session.isLoggedIn()) {
            view.showDownloadAllowed(false, false);
        } else {
            String token = session.getAccessToken();
            addSubscription(repository.isDownloadAllowed(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<Boolean>() {
                        @Override
                        public void onSuccess(Boolean allowed) {
                            final DownloadsView view = getView();
                            if (view == null) {
                                return;
                            }
                            // loggedIn is true here because this branch only runs with a logged-in
                            // session.
                            view.showDownloadAllowed(true, allowed);
                        }

                        @Override
                        public void onError(Throwable error) {
                            final DownloadsView view = getView();
                            if (view == null) {
                                return;
                            }
                            view.showSubscriptionError();
                        }
                    }));
        }
    }

    public void loadDownloadInfo() {
        Timber.d("getUserDownloadsInfo: ");

        // Skips the request until a timeout, a playback event or setShouldFetch re-arms the flag.
        if (!shouldFetch) {
            return;
        }

        final DownloadsView view = getView();
        if (view == null) {
            return;
        }

        addSubscription(repository.getDownloadLimitStatus()
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .subscribe(new Subscriber<DownloadLimitStatus>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("onCompleted() called");
                    }

                    @Override
                    public void onError(Throwable e) {
                        final DownloadsView view = getView();
                        if (view == null) {
                            return;
                        }

                        // Credential and network failures leave shouldFetch true, so a later
                        // trigger retries. Any other error stops further fetches and posts
                        // EmptyState, as a success does.
                        if (e instanceof CredentialsInvalidException) {
                            view.showCredentialsError();
                        } else if (e instanceof IOException) {
                            view.showNetworkError();
                        } else {
                            shouldFetch = false;
                            Timber.e(e, "onError() called with");
                            EventBus.getInstance().post(new EmptyState());
                        }
                    }

                    @Override
                    public void onNext(final DownloadLimitStatus downloadLimitStatus) {
                        final DownloadsView view = getView();
                        // If the view is gone, shouldFetch stays true and no EmptyState is posted,
                        // so the next call fetches again.
                        if (view == null) {
                            return;
                        }
                        Timber.d("onNext() called with: downloadLimitStatus = [%s]", downloadLimitStatus);
                        view.showDownloadStatus(downloadLimitStatus);
                        shouldFetch = false;
                        EventBus.getInstance().post(new EmptyState());
                    }
                }));
    }

    public void refresh() {
        // Clears the repository cache before rechecking eligibility; refresh does not reload the
        // limit status itself.
        unsubscribe();
        checkDownloadEligibility();
    }
    public void setShouldFetch(boolean shouldFetch) {
        this.shouldFetch = shouldFetch;
    }
    public boolean isLoggedOut() {
        return !session.isLoggedIn();
    }
    /**
     * Clears the repository cache; it does not dispose the subscriptions added with
     * addSubscription.
     */
    public void unsubscribe() {
        repository.clearCache();
    }

}

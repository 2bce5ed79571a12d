/*
 * Keeps the view in step with a live Realm query of the user's downloads, pushing a DownloadView
 * built from the first result once at start and again on every change. startRefresh always calls
 * stopRefresh first, so at most one change listener is attached and the repository is released
 * before a new query. While a view is attached, playback and timeout events from the event bus
 * clear the composite subscription.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlaybackEvent;
import com.seltetor.now.android.common.events.TimeoutEvent;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class DownloadRefreshPresenterImpl extends BasePresenter<DownloadRefreshView> implements DownloadRefreshPresenter {

    private DownloadStore repository;
    private SessionManager session;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private RealmResults<Download> downloadResults;

    public DownloadRefreshPresenterImpl(DownloadStore downloadRepository, SessionManager sessionManager) {

        this.repository = downloadRepository;
        AndroidSchedulers.mainThread();
        Schedulers.io();
        this.session = sessionManager;
    }

    private void notifyDownloadsRefreshed(RealmResults<Download> downloads) {
        Timber.d("notifyDownloadRefresh");

        // first(null) returns null on empty results, and that null goes into the DownloadView; the
        // DownloadView is built before the view check.
        DownloadView downloadView = new DownloadView(downloads.first(null),false);
        DownloadRefreshView view = getView();
        if (view == null) {
            return;
        }
        view.showDownloads(downloadView);
    }

    @Override
    public void startRefresh(String userId){
        Timber.d("startDownloadRefresh");
        // Detaches the earlier query's listeners and releases the repository, so repeated calls do
        // not stack listeners.
        stopRefresh();
        // Expired downloads are purged before the query so they never reach the view.
        this.repository.removeExpired();
        // Stays null for a logged-out session and is passed to the query as is.
        String token = null;
        if(session.isLoggedIn()) {
            token = session.getAccessToken();
        }

        downloadResults = repository.queryDownloads(userId, token);

        downloadResults.addChangeListener(new RealmChangeListener<RealmResults<Download>>() {
            @Override
            public void onChange(RealmResults<Download> downloads) {
                downloadResults = downloads;
                notifyDownloadsRefreshed(downloads);
            }
        });
        // Pushes the current results at once, since the listener only fires on later changes.
        notifyDownloadsRefreshed(downloadResults);

    }

    @Override
    public void stopRefresh() {
        Timber.d("stopDownloadRefresh");
        if(downloadResults !=null){
            downloadResults.removeAllChangeListeners();
            downloadResults = null;
        }
        // Runs even when no query was active.
        this.repository.release();
    }

    @Override
    public void attachView(DownloadRefreshView view) {
        super.attachView(view);
        // Both event streams are delivered on the main thread and registered through
        // addDisposable.
        addDisposable(EventBus.getInstance()
                .ofType(PlaybackEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new AccountEventSubscriber()));

        addDisposable(EventBus.getInstance()
                .ofType(TimeoutEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LoginEventSubscriber()));
    }

    private class AccountEventSubscriber extends ErrorLoggingObserver<PlaybackEvent> {
        @Override
        public void onNext(PlaybackEvent loginEvent) {
            subscriptions.clear();
        }
    }

    private class LoginEventSubscriber extends ErrorLoggingObserver<TimeoutEvent> {
        @Override
        public void onNext(TimeoutEvent logoutEvent) {
            subscriptions.clear();
        }
    }
}

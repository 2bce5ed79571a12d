/*
 * Holds an endpoint and, each time the LiveData gains an active observer, fetches that endpoint's
 * watchlist info through the watchlist repository, publishing loading, then the item's preference
 * data or the error. Losing the last active observer cancels the pending fetch.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.watchlist.WatchlistInfoItem;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

/**
 * Fetches watchlist info for the endpoint set by setEndpoint. The fetch starts in onActive(), never in
 * setEndpoint.
 */
public class WatchlistInfoViewModel extends MutableLiveData<WatchlistUpdateState> {

    private String endpoint;
    /**
     * clear() in onInactive cancels subscriptions but leaves this set usable, so later fetches can
     * still be added to it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private WatchlistRepository watchlistRepository;

    public WatchlistInfoViewModel() {
        this.watchlistRepository = RepositoryHolder.getInstance().createWatchlistRepository();
    }

    private void fetchWatchlistInfo(String endpoint) {
        // Loading is set on the calling thread before subscribing; results come back on the main
        // thread through observeOn, as setValue requires.
        setValue(WatchlistUpdateState.loading());
        Single<WatchlistInfoItem> request =
                watchlistRepository.getWatchlistInfo(
                        endpoint
                )
                        .observeOn(AndroidSchedulers.mainThread());

        Disposable disposable = request.subscribeWith(new DisposableSingleObserver<WatchlistInfoItem>() {
            @Override
            public void onSuccess(WatchlistInfoItem item) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                // Only the preference part of the fetched item is published, wrapped in a new
                // SingleUseValue.
                state.result = new SingleUseValue<>(item.getPreferenceItem());
                WatchlistInfoViewModel.this.setValue(state);
            }

            @Override
            public void onError(Throwable throwable) {
                timber.log.Timber.e(throwable);
                WatchlistInfoViewModel.this.setValue(WatchlistUpdateState.error(throwable));
            }
        });

        disposables.add(disposable);
    }

    @Override
    protected void onActive() {
        super.onActive();

        // A null or empty endpoint skips the fetch and keeps the held value; otherwise every
        // activation fetches again instead of reusing the last result.
        if (!StringUtils.isEmpty(endpoint)){
            fetchWatchlistInfo(endpoint);
        }
    }

    @Override
    protected void onInactive() {
        // A fetch cancelled here sets no value, so the held value can stay at loading until the
        // next activation.
        disposables.clear();
        super.onInactive();
    }

    /**
     * Takes effect only at the next onActive(). Setting it does not start a fetch on its own.
     */
    void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}

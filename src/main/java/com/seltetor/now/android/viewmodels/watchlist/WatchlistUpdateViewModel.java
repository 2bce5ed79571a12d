/*
 * Sends watchlist add and remove requests through the repository and publishes their progress as
 * WatchlistUpdateState values. Each call first sets a loading value, then on the main thread
 * replaces it with a state holding the returned PreferenceItem or with an error state. Every
 * subscription joins one CompositeDisposable that is cleared when the last active observer leaves.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

public class WatchlistUpdateViewModel extends MutableLiveData<WatchlistUpdateState> {
    /**
     * Several requests can sit in it at once; starting a new add or remove does not cancel an
     * earlier one.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private WatchlistRepository watchlistRepository;

    public WatchlistUpdateViewModel() {
        this.watchlistRepository = RepositoryHolder.getInstance().createWatchlistRepository();
    }

    @Override
    protected void onActive() {
        // Activation starts no request here; work begins only from addToWatchlist or
        // removeFromWatchlist.
        super.onActive();
    }

    @Override
    protected void onInactive() {
        disposables.clear();
        super.onInactive();
    }

    void addToWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem, AnalyticsListener.RequestParamsBuilder requestParams) {
        // Setting the value synchronously means the caller must be on the main thread, as setValue
        // requires.
        setValue(WatchlistUpdateState.loading());

        Single<PreferenceItem> request = watchlistRepository.addToWatchlist(endpoint, videoItem, programItem, requestParams)
                .observeOn(AndroidSchedulers.mainThread());

        Disposable disposable = request.subscribeWith(new DisposableSingleObserver<PreferenceItem>() {
            @Override
            public void onSuccess(PreferenceItem preferenceItem) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                // Each success builds a new state, so the default empty PreferenceItem is replaced
                // by the repository's item.
                state.result = new SingleUseValue<>(preferenceItem);
                WatchlistUpdateViewModel.this.setValue(state);
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable reaches observers only through the error state; nothing is logged
                // here.
                WatchlistUpdateViewModel.this.setValue(WatchlistUpdateState.error(throwable));
            }
        });

        // Every request is added to the same set that onInactive() acts on.
        disposables.add(disposable);
    }

    /**
     * Same flow as addToWatchlist but without request params; its result goes to the same
     * LiveData.
     */
    void removeFromWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem) {
        setValue(WatchlistUpdateState.loading());

        Single<PreferenceItem> request = watchlistRepository.removeFromWatchlist(endpoint, videoItem, programItem)
                .observeOn(AndroidSchedulers.mainThread());

        Disposable disposable = request.subscribeWith(new DisposableSingleObserver<PreferenceItem>() {
            @Override
            public void onSuccess(PreferenceItem preferenceItem) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                state.result = new SingleUseValue<>(preferenceItem);
                WatchlistUpdateViewModel.this.setValue(state);
            }

            @Override
            public void onError(Throwable throwable) {
                WatchlistUpdateViewModel.this.setValue(WatchlistUpdateState.error(throwable));
            }
        });

        disposables.add(disposable);
    }
}

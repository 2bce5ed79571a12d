package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.x;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository;

import g.b.f0.b.a;
import g.b.g0.b_2;
import g.b.g0.c_2;
import g.b.k0.e_2;
import g.b.z;

/**
 * Holds the state of add and remove requests. Each request goes through a loading state, then
 * either a success state carrying the returned item or an error state.
 */
public class WatchlistUpdateViewModel extends x<WatchlistUpdateState> {
    private b_2 disposables = new b_2();
    private WatchlistRepository watchlistRepository;

    public WatchlistUpdateViewModel() {
        this.watchlistRepository = RepositoryHolder.getInstance().getWatchlistRepository();
    }

    @Override
    protected void k() {
        super.k();
    }

    @Override
    protected void l() {
        disposables.d();
        super.l();
    }

    /**
     * Package-private and reached through WatchlistActionViewModel. Earlier requests are not
     * cancelled, so states from overlapping calls arrive in whatever order their responses do.
     */
    void addToWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem, AnalyticsListener.RequestParamsBuilder requestParams) {
        p(WatchlistUpdateState.loading());

        z<PreferenceItem> request = watchlistRepository.addToWatchlist(endpoint, videoItem, programItem, requestParams)
                .z(a.a());

        c_2 disposable = request.I(new e_2<PreferenceItem>() {
            @Override
            public void onSuccess(PreferenceItem preferenceItem) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                // A new SingleUseValue replaces the empty PreferenceItem that the
                // WatchlistUpdateState constructor puts in.
                state.result = new SingleUseValue<>(preferenceItem);
                WatchlistUpdateViewModel.this.p(state);
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable is kept in an error state rather than rethrown. That state's
                // result still holds the empty default PreferenceItem.
                WatchlistUpdateViewModel.this.p(WatchlistUpdateState.error(throwable));
            }
        });

        // Every request is added to the same set that l() acts on.
        disposables.b(disposable);
    }

    /**
     * Same flow as addToWatchlist, but without analytics request parameters.
     */
    void removeFromWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem) {
        p(WatchlistUpdateState.loading());

        z<PreferenceItem> request = watchlistRepository.removeFromWatchlist(endpoint, videoItem, programItem)
                .z(a.a());

        c_2 disposable = request.I(new e_2<PreferenceItem>() {
            @Override
            public void onSuccess(PreferenceItem preferenceItem) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                state.result = new SingleUseValue<>(preferenceItem);
                WatchlistUpdateViewModel.this.p(state);
            }

            @Override
            public void onError(Throwable throwable) {
                WatchlistUpdateViewModel.this.p(WatchlistUpdateState.error(throwable));
            }
        });

        disposables.b(disposable);
    }
}

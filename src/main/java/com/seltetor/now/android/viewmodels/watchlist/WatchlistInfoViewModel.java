package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.x;

import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.watchlist.WatchlistInfoItem;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository;

import g.b.f0.b.a;
import g.b.g0.b_2;
import g.b.g0.c_2;
import g.b.k0.e_2;
import g.b.z;

/**
 * Fetches watchlist info for the endpoint set by setEndpoint. The fetch starts in k(), never in
 * setEndpoint.
 */
public class WatchlistInfoViewModel extends x<WatchlistUpdateState> {

    private String endpoint;
    private b_2 disposables = new b_2();
    private WatchlistRepository watchlistRepository;

    public WatchlistInfoViewModel() {
        this.watchlistRepository = RepositoryHolder.getInstance().getWatchlistRepository();
    }

    /**
     * Each call adds a new request. A request still running is not cancelled.
     */
    private void fetchWatchlistInfo(String endpoint) {
        p(WatchlistUpdateState.loading());
        z<WatchlistInfoItem> request =
                watchlistRepository.getWatchlistInfo(
                        endpoint
                )
                        .z(a.a());

        c_2 disposable = request.I(new e_2<WatchlistInfoItem>() {
            @Override
            public void onSuccess(WatchlistInfoItem item) {
                WatchlistUpdateState state = new WatchlistUpdateState();
                // Only the PreferenceItem part of the response is kept.
                state.result = new SingleUseValue<>(item.getPreferenceItem());
                WatchlistInfoViewModel.this.p(state);
            }

            @Override
            public void onError(Throwable throwable) {
                timber.log.Timber.e(throwable);
                WatchlistInfoViewModel.this.p(WatchlistUpdateState.error(throwable));
            }
        });

        disposables.b(disposable);
    }

    @Override
    protected void k() {
        super.k();

        // Without an endpoint nothing is fetched and no loading state is set.
        if (!StringUtils.isEmpty(endpoint)){
            fetchWatchlistInfo(endpoint);
        }
    }

    @Override
    protected void l() {
        disposables.d();
        super.l();
    }

    /**
     * Takes effect only at the next k(). Setting it does not start a fetch on its own.
     */
    void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}

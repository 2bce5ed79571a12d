/*
 * Loads the watchlist catalogue page by page from the configured watchlist URL and publishes each
 * CatalogueDataState as its own LiveData value. Gaining an active observer sets a loading state
 * and asks for the first page, fetchMore asks for the next page, and refresh cancels any request
 * and starts over. A single Disposable field tracks the one request allowed in flight; it is set
 * after subscribing and cleared by disposeLoad when the request ends or is cancelled. Each result
 * is merged into whatever value is current when it arrives.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.repositories.CatalogueRepository;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.viewmodels.CatalogueDataState;

import app.network.di.AnalyticsConfigHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

public class CatalogueWatchlistViewModel extends MutableLiveData<CatalogueDataState> {

    private Disposable disposable;
    private String endpoint;
    private CatalogueRepository catalogueRepository;

    public CatalogueWatchlistViewModel() {
        // The endpoint is read once here; if it is empty, every later load returns at once without
        // a request.
        this.endpoint = AnalyticsConfigHolder.INSTANCE.getConfig().getWatchlistUrl();
        this.catalogueRepository = RepositoryHolder.getInstance().createCatalogueRepository();
    }

    /**
     * Nulling the field is what lets the next loadWatchlist pass its in-flight check; with the
     * field already null this does nothing.
     */
    private void disposeLoad() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void loadWatchlist(final boolean loadingMore) {
        if (StringUtils.isEmpty(endpoint)) {
            timber.log.Timber.v("watchlist endpoint not set yet. Not loading.");
            return;
        }
        timber.log.Timber.v("loadWatchlist for %s, fetchMore: %s", endpoint, loadingMore);

        // One request at a time: a second call, even from fetchMore, is dropped rather than
        // queued.
        if (disposable != null && !disposable.isDisposed()) {
            timber.log.Timber.v("watchlist load in progress, lets wait for results instead");
            return;
        }

        // If getValue() gives null, paging starts from CatalogueDataState.empty().
        CatalogueDataState state = getValue();
        if (state == null) {
            state = CatalogueDataState.empty();
        }

        if (!state.hasMore()) {
            timber.log.Timber.v("No more data for %s", endpoint);
            return;
        }

        // A plain load stops once a page is held; only fetchMore continues past it.
        if (state.isPageLoaded() && !loadingMore) {
            timber.log.Timber.v("We already have some data for %s, not loading again", endpoint);
            return;
        }

        // Publishes the flag before the request so observers can show progress; the pre-request
        // state, not this flagged copy, is the base for the page numbers below.
        setValue(loadingMore ? state.withLoadingMore(true) : state.withLoading(true));

        // Example: with page 2 held and a page size of 20, this asks for page 3 with 20 items.
        final int nextPage = state.getPage() + 1;
        final int pageSize = state.getPageSize();
        final String url = this.endpoint;
        timber.log.Timber.v("loadWatchlist: page=%s, size=%s, url=%s", nextPage, pageSize, url);

        // The lambda given to doFinally calls disposeLoad, which clears the handle so a later load is not
        // blocked.
        Single<CatalogueList> request =
                catalogueRepository
                        .getCatalogue(url, nextPage, pageSize)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(
                                () -> disposeLoad());

        DisposableSingleObserver<CatalogueList> observer = new DisposableSingleObserver<CatalogueList>() {
            @Override
            public void onSuccess(CatalogueList carousel) {
                timber.log.Timber.v("onSuccess for %s, page: %s, size: %s", url, nextPage, pageSize);
                // Re-reads the current value rather than reusing the state captured before the
                // request, and applies the new page to that.
                CatalogueDataState state = CatalogueWatchlistViewModel.this.getValue();
                if (state == null) {
                    state = CatalogueDataState.empty();
                }
                state = state.applyPage(carousel);

                timber.log.Timber.v("watchlist state, current: %s, total: %s", state.getTotal(), state.getItems().size());
                CatalogueWatchlistViewModel.this.setValue(state);
            }

            @Override
            public void onError(Throwable throwable) {
                timber.log.Timber.e(throwable, "onError - loadWatchlist for %s", url);
                // Built from the throwable alone, so this value is not derived from the pages
                // loaded so far.
                CatalogueDataState state = CatalogueDataState.error(throwable);
                CatalogueWatchlistViewModel.this.setValue(state);
            }
        };

        request.subscribeWith(observer);
        // The observer is both subscriber and handle, so disposing it cancels the subscription.
        disposable = (Disposable) observer;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Replaces any held value with a fresh loading state first, so each activation pages from
        // that state rather than from earlier results.
        setValue(CatalogueDataState.loading());
        this.loadWatchlist(false);
    }

    @Override
    protected void onInactive() {
        // Losing the last active observer cancels the in-flight request, so no result is set while
        // nobody is watching.
        disposeLoad();
        super.onInactive();
    }

    void fetchMore() {
        // Bypasses the already-loaded check, but is still dropped while a load is running or when
        // no more pages remain.
        this.loadWatchlist(true);
    }

    void refresh() {
        // Cancelling first keeps the in-flight check in loadWatchlist from dropping the new
        // request.
        disposeLoad();
        setValue(CatalogueDataState.loading());
        // When hasActiveObservers() is false, only the loading state is set and no request is made.
        if (hasActiveObservers()) {
            loadWatchlist(false);

        }

    }
}

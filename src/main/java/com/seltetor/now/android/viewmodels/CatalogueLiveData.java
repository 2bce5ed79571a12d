/*
 * Loads a paged catalogue for one endpoint and publishes each step as a CatalogueDataState.
 * Becoming active loads the first page, loadMore asks for the next one, and setEndpoint or reload
 * reset the state so loading starts again from page 0. pending holds the request in flight, and a
 * load attempt while it is live is dropped rather than queued. Each response is merged by
 * CatalogueDataState.applyPage against the value current at that moment, on the main thread, where
 * setValue may be called.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.MediatorLiveData;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.repositories.CatalogueRepository;
import com.seltetor.now.android.repositories.RepositoryHolder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import timber.log.Timber;

public class CatalogueLiveData extends MediatorLiveData<CatalogueDataState> {
    private CatalogueRepository catalogueRepository = RepositoryHolder.getInstance().createCatalogueRepository();
    private Disposable pending;
    private String endpoint;

    /**
     * Cancels the in-flight request, if any, and clears the reference so the next loadCatalogue is
     * not blocked by it.
     */
    private void disposePending() {
        if (pending != null) {
            pending.dispose();
            pending = null;
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        loadCatalogue(false);
    }

    @Override
    protected void onInactive() {
        // Leaving the active state cancels the request; the state keeps its old page, so a
        // cancelled first page is requested again by the next onActive.
        disposePending();
        super.onInactive();
    }

    private void loadCatalogue(boolean fetchMore) {
        if (StringUtils.isEmpty(endpoint)) {
            Timber.v("Catalogue endpoint not set yet. Not loading.");
            return;
        }

        Timber.v("loadCatalogue for %s, fetchMore: %s", endpoint, fetchMore);

        // A live request wins: a second call, for example loadMore while the first page is still
        // loading, is dropped rather than queued.
        if (pending != null && !pending.isDisposed()) {
            Timber.v("catalogue load in progress, lets wait for results instead");
            return;
        }

        CatalogueDataState state = getValue();

        if (state == null) {
            state = CatalogueDataState.empty();
        }

        // hasMore is true while no page is loaded, so this only stops paging once items.size()
        // reaches total.
        if (!state.hasMore()) {
            Timber.v("No more data for %s", endpoint);
            return;
        }

        // Reactivation must not refetch: only loadMore goes past a page that is already loaded.
        if (state.isPageLoaded() && !fetchMore) {
            Timber.v("We already have some data for %s, not loading again", endpoint);
            return;
        }

        // Publishes the busy flag before the request: loadingMore for paging, the succeeded flag
        // for a first load, which is how CatalogueDataState marks loading.
        state = fetchMore ? state.withLoadingMore(true) : state.withLoading(true);
        setValue(state);

        // The next page is one past the last loaded; an unloaded state has page -1, so the first
        // request is page 0 with size 30, then page 1, and so on.
        final int page = state.getPage() + 1;
        final int size = state.getPageSize();
        // Captured so the callbacks log the endpoint of this request even if setEndpoint changes
        // the field meanwhile.
        final String url = endpoint;
        Timber.v("loadCatalogue: page=%s, size=%s, url=%s", page, size, url);

        // doFinally clears pending on success, error or dispose, which reopens the guard above for
        // the next load.
        Single<CatalogueList> observable = catalogueRepository.getCatalogue(url, page, size)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::disposePending);

        pending = observable
                .subscribeWith(new DisposableSingleObserver<CatalogueList>() {
                    @Override
                    public void onSuccess(CatalogueList catalogue) {
                        Timber.v("onSuccess for %s, page: %s, size: %s", url, page, size);
                        // Reads the current value rather than the state captured above, so
                        // applyPage merges into whatever is published now; on an unloaded state
                        // applyPage accepts only page 0.
                        CatalogueDataState state = getValue();
                        if (state == null) {
                            state = CatalogueDataState.empty();
                        }
                        state = state.applyPage(catalogue);
                        Timber.v("catalogue state, current: %s, total: %s", state.getTotal(), state.getItems().size());
                        setValue(state);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error, "onError - loadCatalogue for %s", url);
                        // A failure replaces the whole state, dropping items already loaded.
                        CatalogueDataState state = CatalogueDataState.error(error);
                        setValue(state);
                    }
                });
    }

    /**
     * Change the catalogue endpoint that this LiveData is watching
     */
    void setEndpoint(String endpoint) {
        Timber.v("onCatalogueChanged: %s", endpoint);
        this.endpoint = endpoint;
        reload();
    }

    void reload() {
        // Cancelling first keeps a late response for the old endpoint from being applied to the
        // fresh state.
        disposePending();
        // loading() has page -1, so the next load starts at page 0.
        setValue(CatalogueDataState.loading());
        // With no active observers, loading waits for onActive.
        if (hasActiveObservers()) {
            loadCatalogue(false);
        }
    }

    void loadMore() {
        loadCatalogue(true);
    }
}

package com.seltetor.now.android.viewmodels;

import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.result.Outcome;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state for one catalogue. Every transition returns a new instance, and items accumulate
 * across pages.
 */
public class CatalogueDataState extends Outcome {
    private List<CatchupDetails> items;

    private int page;

    private int pageSize;

    private List<CatalogueList.Subsection> subsections;

    private int total;

    private boolean loadingMore;

    /**
     * Page -1 means nothing has been fetched yet. A page size of 30 is used for the first request.
     */
    private CatalogueDataState() {
        this.pageSize = 30;
        this.page = -1;
        this.total = 0;

        this.loadingMore = false;
        this.items = new ArrayList<>();
        this.subsections = new ArrayList<>();
    }

    /**
     * Copy this state without side effects!
     * @return safe copy of this state
     */
    private CatalogueDataState copy() {
        // The lists are copied, so later edits to the copy's lists never reach this instance.
        CatalogueDataState state = new CatalogueDataState();
        state.items = new ArrayList<>(items);
        state.page = this.page;
        state.pageSize = this.pageSize;
        state.subsections = new ArrayList<>(subsections);
        state.total = total;
        state.succeeded = succeeded;
        state.loadingMore = loadingMore;
        state.error = error;
        return state;
    }

    /**
     * Construct new state from a {@code CatalogueList}
     * @param data mapped data
     * @return a {@code CatalogueDataState} with data set
     */
    static CatalogueDataState fromList(CatalogueList data) {
        CatalogueDataState state = new CatalogueDataState();
        state.total = data.getTotal();
        state.page = data.getPage();
        state.pageSize = data.getPageSize();
        state.items = data.getCatalogItems();
        state.subsections = data.getSubsections();
        return state;
    }

    /**
     * An empty state is an unloaded state
     * @return a completely empty state
     */
    public static CatalogueDataState empty() {
        return new CatalogueDataState();
    }

    /**
     * A loading state is an empty state with succeeded set to {@code true}
     * so that the UI knows we're loading.
     * Returns a copy into which we can load data later.
     * @return a state where succeeded = true
     */
    public static CatalogueDataState loading() {
        CatalogueDataState state = new CatalogueDataState();
        state.succeeded = true;
        return state;
    }

    /**
     * Create a state with an error thrown
     * @param error the exception
     * @return a state with error
     */
    public static CatalogueDataState error(Throwable error) {
        CatalogueDataState state = new CatalogueDataState();
        state.error = error;
        return state;
    }

    /**
     * Calculate a new state, given a loaded {@code CatalogueList}
     * WITHOUT side effects!
     * If we're making an incremental load, we assume that the data supplied is
     * in response to {@link #getPage() page + 1}
     * @param newData data loaded from a repository
     * @return new state with updated data
     */
    public CatalogueDataState applyPage(CatalogueList newData) {
        // Before any page is loaded, only page 0 is accepted. Any other first page becomes an
        // InvalidPageException error state.
        if (!isPageLoaded()) {
            return newData.getPage() == 0 ? fromList(newData) : error(new InvalidPageException());
        }

        // A changed page size would break the page + 1 arithmetic, so the state starts over from
        // empty.
        if (pageSize != newData.getPageSize()) {
            // Big problem... for now, just reset
            return empty();
        }

        // A shrinking total or a skipped page keeps the loaded items but caps total at their
        // count. hasMore() then turns false and no further pages are requested.
        if (total > newData.getTotal() || (page + 1 != newData.getPage())){
            // something weird is happening... reset
            CatalogueDataState state = this.copy();
            state.total = state.items.size();
            state.succeeded = false;
            state.loadingMore = false;
            return state;
        } else {
            // Now we can load more...
            CatalogueDataState state = fromList(newData);
            List<CatchupDetails> items = new ArrayList<>();
            items.addAll(this.items);
            items.addAll(state.getItems());
            state.items = items;
            return state;
        }
    }

    /**
     * Copy this state as a state where {@code loadingMore} is set
     * @param isLoadingMore value of {@code loadingMore}
     * @return a new state with {@code loadingMore} set
     */
    public CatalogueDataState withLoadingMore(boolean isLoadingMore) {
        CatalogueDataState state = copy();
        state.loadingMore = isLoadingMore;
        return state;
    }

    /**
     * Copy this state as a loading state
     * @param isLoading value of {@code succeeded}
     * @return a new state with {@code succeeded} set
     */
    public CatalogueDataState withLoading(boolean isLoading) {
        CatalogueDataState state = copy();
        state.succeeded = isLoading;
        return state;
    }

    /**
     * Get catalogue items (no side effects!)
     * @return all items loaded so far
     */
    public List<CatchupDetails> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<CatalogueList.Subsection> getSubsections() {
        return subsections;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Whether a page of data has been fetched for this catalogue
     * @return have we fetched data now?
     */
    public boolean isPageLoaded() {
        // -1 is the value set by the constructor.
        return page != -1;
    }

    /**
     * Whether there is more data available from the API
     * @return is there more data
     */
    public boolean hasMore() {
        // Before the first fetch total is 0, so the size check alone would report no more data.
        if (page == -1) {
            // we should load at list one page of data
            return true;
        }
        return items.size() < total;
    }

    /**
     * Used as the error when the first page received is not page 0.
     */
    public static class InvalidPageException extends Exception {

    }
}

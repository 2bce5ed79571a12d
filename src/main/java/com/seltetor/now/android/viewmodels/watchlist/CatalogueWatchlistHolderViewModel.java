/*
 * Keeps one paged watchlist LiveData inside a ViewModel so it outlives the screen's recreation,
 * hands it out as read-only LiveData, and forwards paging and refresh calls to it.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.viewmodels.CatalogueDataState;

public class CatalogueWatchlistHolderViewModel extends ViewModel {

    private CatalogueWatchlistViewModel catalogueViewModel;

    public CatalogueWatchlistHolderViewModel() {
        catalogueViewModel = new CatalogueWatchlistViewModel();
    }

    public LiveData<CatalogueDataState> getCatalogue() {
        return catalogueViewModel;
    }

    public void fetchMore() {
        catalogueViewModel.fetchMore();
    }

    public void refresh() {
        catalogueViewModel.refresh();
    }
}

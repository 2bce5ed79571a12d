/*
 * Exposes one CatalogueLiveData for a single endpoint and forwards paging, endpoint changes and
 * reloads to it.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class CatalogueViewModel extends ViewModel {
    private CatalogueLiveData catalogue;

    public CatalogueViewModel() {
        catalogue = new CatalogueLiveData();
    }

    public LiveData<CatalogueDataState> getState() {
        return catalogue;
    }

    public void loadMore() {
        catalogue.loadMore();
    }

    public void setEndpoint(String endpoint) {
        // Setting the endpoint resets the state and loads page 0 if the state is being observed.
        catalogue.setEndpoint(endpoint);
    }

    public void reload() {
        catalogue.reload();
    }
}

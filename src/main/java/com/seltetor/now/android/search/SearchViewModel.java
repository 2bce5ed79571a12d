/*
 * Holds the search screen's UI state in LiveData kept by an AndroidViewModel across configuration
 * changes. That state covers tab titles, results, a loading flag, error and info messages, the
 * typed query and the selected tab. Tab titles start as two plain labels from resources.
 * publishResults replaces them with labels that carry counts, and startSearch puts the plain
 * labels back and clears the error. Setters that use postValue may be called from any thread.
 * Those using setValue must run on the main thread.
 */
package com.seltetor.now.android.search;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import shared.ui.resources.R;

public class SearchViewModel extends AndroidViewModel {

    /**
     * Plain labels built once, so startSearch can restore them after publishResults has replaced
     * them.
     */
    private final String[] tabTitleNames;
    private MutableLiveData<SearchResults> searchResults = new MutableLiveData<>();
    private MutableLiveData<String[]> tabTitles = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<String> infoMessage = new MutableLiveData<>();

    public SearchViewModel(Application application) {
        super(application);
        tabTitleNames = new String[]{application.getString(R.string.search_catchup),
                                     application.getString(R.string.search_tvguide)};
        // Set synchronously so the titles are present before any observer attaches.
        tabTitles.setValue(tabTitleNames);
    }

    public MutableLiveData<String[]> getTabTitles() {
        return tabTitles;
    }

    public MutableLiveData<SearchResults> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<String> getInfoMessage() {
        return infoMessage;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * The error clears at once through setValue, while titles and loading are posted and reach
     * observers on a later main-thread pass. Loading is true only when the query had text.
     */
    public void startSearch(boolean hasText) {
        setErrorMessage(null);
        setTabTitles(tabTitleNames);
        loading.postValue(hasText);
    }

    public void setTabTitles(String[] titles) {
        tabTitles.postValue(titles);
    }

    /**
     * Each title carries its list's size. For example, 4 catch-up and 0 TV items format the two
     * count strings with 4 and 0.
     */
    public void publishResults(SearchResults results) {
        setTabTitles(new String[]{getApplication().getString(R.string.search_catch_up_results,
                                                results.catchUpResults.size()),
                                  getApplication().getString(R.string.search_tv_guide_results,
                                                results.tvGuideResults.size())});
        searchResults.postValue(results);
    }

    /**
     * Uses setValue, so callers must be on the main thread; the same holds for the info, query and
     * tab setters below.
     */
    public void setErrorMessage(String message) {
        errorMessage.setValue(message);
    }

    public void setInfoMessage(String message) {
        infoMessage.setValue(message);
    }

    // The mobile search screen's typed query and selected tab, kept across recreation.
    private final MutableLiveData<String> query = new MutableLiveData<>();
    private final MutableLiveData<String> selectedTab = new MutableLiveData<>();

    public MutableLiveData<String> getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query.setValue(query);
    }

    public MutableLiveData<String> getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab.setValue(selectedTab);
    }
}

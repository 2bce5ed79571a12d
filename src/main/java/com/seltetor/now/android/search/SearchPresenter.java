package com.seltetor.now.android.search;

import com.seltetor.now.android.presentation.base.MvpPresenter;

public interface SearchPresenter extends MvpPresenter<SearchView> {

    /**
     * Starts a search for the given query; progress, results and errors are reported to the
     * attached SearchView.
     */
    void search(String query);
}

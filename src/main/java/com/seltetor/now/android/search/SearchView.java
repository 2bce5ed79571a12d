/*
 * Search view callbacks: a results holder, an error throwable, and progress on or off.
 */
package com.seltetor.now.android.search;

import com.seltetor.now.android.presentation.base.MvpView;

public interface SearchView extends MvpView {

    void showResults(SearchResults searchResults);

    void showError(Throwable t);

    void showProgress(boolean show);
}

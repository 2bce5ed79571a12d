package com.seltetor.now.android.search;

import com.seltetor.now.android.presentation.base.MvpView;

/**
 * Search screen callbacks. The presenter always turns progress off before it shows results or an
 * error.
 */
public interface SearchView2 extends MvpView {

    void showResults2(SearchResults searchResults);

    void showError(Throwable t);

    void showProgress(boolean show);
}

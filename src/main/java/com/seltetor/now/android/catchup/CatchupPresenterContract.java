/*
 * Presenter contract for the catch-up details screen: one call loads details, the other loads
 * similar editorials.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.presentation.base.MvpPresenter;

public interface CatchupPresenterContract extends MvpPresenter<CatchupDetailsView> {

    void loadSimilarEditorials(final String videoId);
    void loadDetails(String videoId, String programId);
}

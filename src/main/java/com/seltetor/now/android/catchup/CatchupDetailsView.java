/*
 * Callbacks for a catch-up details screen. The presenter calls them on the main thread and uses
 * showVideoNotFound only for CatchupVideoNotFoundException.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import java.util.List;

public interface CatchupDetailsView extends MvpView {
    void showProgress(boolean show);
    void showVideoNotFound();
    void showSimilarEditorials(List<EditorialGroup> editorialGroup);
    void showError(Throwable error);
    /**
     * Used when loading similar editorials fails.
     */
    void showDetailsError(Throwable error);
    void showCatchupDetails(CatchupDetails details);
}

/*
 * Presenter contract for starting a user-specific download refresh and stopping it again.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.presentation.base.MvpPresenter;

public interface DownloadRefreshPresenter extends MvpPresenter<DownloadRefreshView> {

    void startRefresh(String userId);

    void stopRefresh();
}

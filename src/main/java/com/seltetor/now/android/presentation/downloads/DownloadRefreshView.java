/*
 * Receives a DownloadView built from the first matching download whenever the refresh presenter's
 * query changes.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.presentation.base.MvpView;

public interface DownloadRefreshView extends MvpView {

    void showDownloads(DownloadView downloadView);

}

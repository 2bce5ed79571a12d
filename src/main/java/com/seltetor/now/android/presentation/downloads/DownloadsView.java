/*
 * Screen contract driven by DownloadsPresenter: a loading flag, download eligibility, limit status
 * and quota counts, plus separate callbacks for credential, network and subscription errors.
 */
package com.seltetor.now.android.presentation.downloads;

import com.seltetor.now.android.model.DownloadLimitStatus;
import com.seltetor.now.android.presentation.base.MvpView;

public interface DownloadsView extends MvpView {

    void showLoading(boolean loading);

    void showDownloadQuota(int used, int limit);

    void showCredentialsError();

    void showDownloadStatus(DownloadLimitStatus downloadLimitStatus);

    void showDownloadAllowed(boolean loggedIn, boolean allowed);

    void showNetworkError();

    void showSubscriptionError();
}

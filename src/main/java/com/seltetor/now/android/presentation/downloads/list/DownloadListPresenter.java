/*
 * Declares the operations a downloads-list screen asks of its presenter: loading with a numeric
 * filter, deleting, playing, license prompts and item clicks.
 */
package com.seltetor.now.android.presentation.downloads.list;

import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.repository.realm.data.Download;

public interface DownloadListPresenter extends MvpPresenter<DownloadListView> {
    void loadDownloads(int filter);

    void deleteDownload(Download download);

    void stopRefresh();

    void playDownload(Download download);

    void requestLicenseInfo(Download download);

    void onItemClicked(Download download);
}

/*
 * Declares the callbacks a downloads-list screen receives: rendering rows, starting playback at a
 * resume position with stream keys, and showing login, network or license-renewal prompts.
 */
package com.seltetor.now.android.presentation.downloads.list;

import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

public interface DownloadListView extends MvpView {
    /**
     * playbackPosition is the resume offset computed from the stored bookmark, and streamKeys
     * select the downloaded tracks.
     */
    void showPlayback(VideoMetadata videoMetadata, org.threeten.bp.Duration playbackPosition, List<StreamKey> streamKeys);

    void showLoginRequired();

    void showNetworkRestricted();

    void showDownloads(List<DownloadView> downloads);

    void showRenewalPrompt(Download download);

    void refreshList();
}

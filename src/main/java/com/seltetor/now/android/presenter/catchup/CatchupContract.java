/*
 * Declares only the View side of the catch-up page: callbacks a presenter makes to set up content,
 * start or refresh playback, and start downloads at a chosen bitrate. It also reports load,
 * playback, network and download-limit problems. No method returns a value.
 */
package com.seltetor.now.android.presenter.catchup;

import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection;

/**
 * The catch-up Show Page contract: what the page shows for its title, playback and downloads.
 */
public interface CatchupContract {

    interface View {
        void initializeContent();

        void playVideoItem(VideoItem item);

        void showLoadError(Throwable e);

        void refreshCurrentVideo(VideoItem item);

        void showPlaybackError(String message, VideoItem item);

        /**
         * Gets the chosen bitrate, its short name, the item and whether to keep the choice;
         * startDownload takes the same four values.
         */
        void onBitrateSelected(DownloadBitrateSelection selection, String bitrateSimpleName, VideoItem item, boolean rememberSelection);

        void startDownload(DownloadBitrateSelection bitrateSelection, String bitrateSimpleName, VideoItem videoItem, boolean rememberSelection);

        void showDownloadError(Throwable throwable);

        void showDownloadLimit();

        void showAlreadyDownloaded();

        /**
         * Gets both the program and the video that failed, so the view can retry with them.
         */
        void showNetworkError(ProgramItem program, VideoItem video);
    }
}

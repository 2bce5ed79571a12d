/*
 * Turns a download or a streamed video into VideoMetadata and asks the attached VideoView to play
 * it. Collaborators come from the app-wide service module at construction. Both entry points
 * return without playing when no view is attached.
 */
package com.seltetor.now.android.stats;

import android.content.Context;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;

import app.ui.android.common.AppStrings;

import timber.log.Timber;
import org.threeten.bp.Duration;

public class VideoPresenterImpl extends BasePresenter<VideoView> implements VideoPresenter {

    private VideoMetadataMapper metadataFactory;
    private DownloadStore repository;

    public VideoPresenterImpl() {
        ServiceModule serviceModule = AppComponents.getAppManager();
        metadataFactory = serviceModule.getVideoMetadataMapper();
        repository = serviceModule.createDownloadStore();
    }

    @Override
    public void showProgram(Download download, Duration position) {
        // Downloads are converted by the download store and played with no ad request.
        VideoMetadata metadata = repository.toVideoMetadata(download);
        VideoView view = getView();
        if (view == null)
            return;
        view.playVideo(metadata, null, position);
    }

    @Override
    public void showStream(VideoItem video, ProgramItem programItem, Duration position, AppSection appSection) {
        VideoView view = getView();
        if (view == null)
            return;
        // The streaming URL is normalized first. A null result means the stream can't be played,
        // and the view is given the URL-error and playback-error strings instead.
        final String url = PlayerHelper.normalizeIsmUrl(video.getStreamingURL());

        if (url == null) {
            Context context = AppComponents.getAppManager().getAppContext();
            view.applySettings(context.getString(AppStrings.video_activity_error_url),
                    context.getString(AppStrings.video_playback_error));
            return;
        }
        Timber.d("Widevine stream: %s", url);
        // The stream metadata is built from the video, the program and the app section, and the
        // video's own ad request goes to the player.
        VideoMetadata stream = metadataFactory.toVideoMetadata(video, programItem, appSection);
        view.playVideo(stream, video.getAdRequest(), position);
    }
}

/*
 * Presenter contract for starting playback of a downloaded program or a streamed video on a
 * VideoView.
 */
package com.seltetor.now.android.stats;

import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.repository.realm.data.Download;

import org.threeten.bp.Duration;

public interface VideoPresenter extends MvpPresenter<VideoView> {

    void showProgram(Download download, Duration position);

    /**
     * appSection is passed on to the video metadata built for the stream.
     */
    void showStream(VideoItem video, ProgramItem programItem, Duration position, AppSection appSection);
}

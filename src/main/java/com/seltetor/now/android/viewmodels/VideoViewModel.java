/*
 * Wraps a CatchupViewModel that serves as the LiveData of video state, and starts a load by
 * passing it a media code.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class VideoViewModel extends ViewModel {
    private CatchupViewModel video = new CatchupViewModel();

    public void loadVideo(String mediaCode) {
        video.setVideoId(mediaCode);
    }

    public LiveData<VideoDataState> getVideo() {
        return video;
    }
}

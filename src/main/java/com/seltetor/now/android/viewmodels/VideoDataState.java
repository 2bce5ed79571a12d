/*
 * Carries the result of a video load: metadata, ad request and related videos, set directly by
 * classes in this package through the package-private fields.
 */
package com.seltetor.now.android.viewmodels;

import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.result.Outcome;

import java.util.List;

public class VideoDataState extends Outcome {

    VideoMetadata metadata;
    AdRequestModel adRequest;
    List<VideoMetadata> videos;

    VideoDataState() { }

    static VideoDataState loading() {
        VideoDataState state = new VideoDataState();
        // Loading is signalled through succeeded, as in the other states here; all data fields
        // stay null.
        state.succeeded = true;
        return state;
    }

    static VideoDataState error(Throwable throwable) {
        VideoDataState state = new VideoDataState();
        state.error = throwable;
        return state;
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public List<VideoMetadata> getVideos() {
        return videos;
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }
}

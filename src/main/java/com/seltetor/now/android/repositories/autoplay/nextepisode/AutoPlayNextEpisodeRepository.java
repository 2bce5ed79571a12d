package com.seltetor.now.android.repositories.autoplay.nextepisode;

import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;

import g.b.z;

public interface AutoPlayNextEpisodeRepository {

    /**
     * Fetches the auto-play info for the video with videoId.
     */
    z<AutoPlayNextEpisodeModel> getNextAutoPlayInfo(String videoId);
}

/*
 * Contract for looking up, asynchronously, what should auto-play after the given video.
 */
package com.seltetor.now.android.repositories.autoplay.nextepisode;

import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;

import io.reactivex.Single;

public interface AutoPlayNextEpisodeRepository {

    Single<AutoPlayNextEpisodeModel> getNextAutoPlayInfo(String videoId);
}

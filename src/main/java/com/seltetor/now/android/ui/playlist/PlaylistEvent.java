package com.seltetor.now.android.ui.playlist;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import java.util.List;

/**
 * The list of videos to play one after another, handed to the player over the shared event bus.
 */
public class PlaylistEvent {

    private final List<VideoMetadata> playlist;

    public PlaylistEvent(List<VideoMetadata> playlist) {
        this.playlist = playlist;
    }

    public List<VideoMetadata> getPlaylist() {
        return playlist;
    }
}

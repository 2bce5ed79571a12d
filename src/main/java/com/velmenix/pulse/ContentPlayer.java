/*
 * Controls a player through playback commands, seeking, skipping and muting, and answers queries
 * about its media, URL, duration and playing state.
 */
package com.velmenix.pulse;

import java.net.URL;
import java.util.List;

public interface ContentPlayer {

    List<MediaFile2> getCreatives();
    void play();

    void pause();

    void resume();

    void stop();

    void skip();

    void mute();

    void addListener(AdErrorReason errorListener);

    URL getUrl();
    float getDuration();
    boolean isPlaying();
    void seek(float playhead);
}

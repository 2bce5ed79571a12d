/*
 * Collects the context, event listener, OkHttp client and stream URL through chainable setters
 * that each return the builder. build() passes them to a new ExoVideoPlayer together with the
 * app-wide settings, the NetworkModule instance and the app manager.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.content.Context;

import com.seltetor.now.android.AppComponents;

import app.network.di.NetworkModule;

import okhttp3.OkHttpClient;

public class VideoPlayerBuilder {

    private Context context;
    private PlayerEventListener playerListener;
    private OkHttpClient httpClient;

    private String url;
    private boolean autoPlay;

    /**
     * Every build() makes a new player, any field not set is passed as null, and the second
     * argument is always null.
     */
    public ExoVideoPlayer build() {
        return new ExoVideoPlayer(context, null, playerListener,
                httpClient, url, autoPlay,
                NetworkModule.analyticsConfigHolder.getSettings(),NetworkModule.INSTANCE, AppComponents.getAppManager());
    }

    public VideoPlayerBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoPlayerBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public VideoPlayerBuilder setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public VideoPlayerBuilder setPlayerListener(PlayerEventListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }
}

/*
 * Declares access to channel genre metadata as an rx stream, a DataState-wrapped stream and a
 * synchronous list, plus a refresh call.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.datastate.DataState;

import java.util.List;

import rx.Observable;

public interface ChannelGenreRepository {
    void refreshGenres();

    Observable<List<app.channel.model.ChannelMetadata>> getChannelGenreStream();

    Observable<DataState<List<app.channel.model.ChannelMetadata>>> getGenreStatus();

    List<app.channel.model.ChannelMetadata> getGenres();
}

package com.seltetor.now.android.api;

import com.seltetor.now.android.datastate.DataState;

import java.util.List;

import rx.Observable;

/**
 * refreshGenres returns nothing. Read genres through the stream, the status stream or the list
 * getter.
 */
public interface ChannelGenreRepository {
    void refreshGenres();

    Observable<List<d.d.a.b.a.a>> getChannelGenreStream();

    Observable<DataState<List<d.d.a.b.a.a>>> getGenreStatus();

    List<d.d.a.b.a.a> getGenres();
}

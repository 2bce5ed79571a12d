/*
 * Declares the tv guide loads: events for one day, channels filtered by bouquet, genres and
 * streaming, and the genre and bouquet lists.
 */
package com.seltetor.now.android.tvguide;

import com.seltetor.now.android.presentation.base.MvpPresenter;

import java.util.List;

public interface TvGuidePresenter extends MvpPresenter<TvGuideView> {

    void loadEvents(long calendarDayOffset, List<String> uncachedChannels, boolean loadAllChannels);

    void loadChannels(String bouquetId, List<String> genreIds, boolean streamingOnly);

    void loadGenresAndBouquets();

}

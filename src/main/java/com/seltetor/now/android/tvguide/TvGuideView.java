/*
 * Receives the tv guide presenter's results: progress and loading flags, bouquet, genre and
 * channel lists, events, and errors. The presenter reports events failures through showEventsError
 * and channel, genre and bouquet failures through showError.
 */
package com.seltetor.now.android.tvguide;

import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.base.MvpView;

import java.util.List;

public interface TvGuideView extends MvpView {

    void showProgress(boolean show);

    void showBouquets(List<BouquetItem> bouquets);

    void showGenres(List<ChannelGenreItem> genres);

    void setEventsLoading(boolean loading);

    void showChannels(List<ChannelItem> channels);

    void showEvents(List<EventDto> events);

    void showEventsError(Throwable exception);

    void showError(Throwable exception);

}

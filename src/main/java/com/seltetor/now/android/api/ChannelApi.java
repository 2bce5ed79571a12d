package com.seltetor.now.android.api;

import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ChannelList;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.pojos.rest.epg.ChannelEventDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedPackage;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import java.util.List;

import rx.Observable;

/**
 * Every result comes wrapped in DataState rather than bare.
 */
public interface ChannelApi {
    Observable<DataState<List<EditorialGroup>>> getEditorialGroupsObservable(String searchText);

    Observable<DataState<ChannelList>> getChannelList(String pageId);

    Observable<DataState<Boolean>> getChannelRecordings(String channelId, List<LinkedPackage> linkedPackages);

    Observable<DataState<List<BouquetItem>>> getBouquets();

    /**
     * Channels are filtered within one bouquet by genre and by the streamable flag.
     */
    Observable<DataState<List<ChannelItem>>> getChannelItems(String bouquetId, List<String> genreIds, boolean streamable);

    Observable<DataState<List<ChannelGenreItem>>> getGenres();

    Observable<DataState<ChannelEventDto>> getChannelEpg(String channelTag);

    Observable<DataState<List<EpgSection>>> getEpgSections();

    Observable<DataState<ChannelItem>> getChannelItem(String channelId);

    /**
     * Events of one channel from the start of the day daysFromToday days from today. For example,
     * daysFromToday 1 asks for tomorrow's events.
     */
    Observable<DataState<List<EventDto>>> getEventList(String channelTag, long daysFromToday, long daysAhead);
}

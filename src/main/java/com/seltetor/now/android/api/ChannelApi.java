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
    Observable<DataState<List<EditorialGroup>>> getEditorialGroupsObservable(String pageId);

    Observable<DataState<ChannelList>> getChannelList(String pageId);

    Observable<DataState<Boolean>> getChannelRecordings(String contentCode, List<LinkedPackage> linkedPackages);

    Observable<DataState<List<BouquetItem>>> getBouquets();

    /**
     * Channels are filtered within one bouquet by caption and by the includeAdult flag.
     */
    Observable<DataState<List<ChannelItem>>> getChannelItems(String bouquetId, List<String> channelCaptions, boolean includeAdult);

    Observable<DataState<List<ChannelGenreItem>>> getGenres();

    Observable<DataState<ChannelEventDto>> getChannelEpg(String channelSsid);

    Observable<DataState<List<EpgSection>>> getEpgSections();

    Observable<DataState<ChannelItem>> getChannelItem(String channelCaption);

    /**
     * Offset and limit are longs for paging one section. For example, offset 20 with limit 10 asks
     * for items 21 to 30.
     */
    Observable<DataState<List<EventDto>>> getEventList(String section, long offset, long limit);
}

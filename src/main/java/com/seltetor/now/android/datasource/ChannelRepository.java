/*
 * Declares the channel, bouquet, genre, section, search and programme-guide queries as RxJava 1
 * streams. RemoteChannelRepository fetches them from the EPG service, and ResultChannelRepository
 * wraps each result in DataState.
 */
package com.seltetor.now.android.datasource;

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

import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.Single;

/**
 * Repository for handling operations related to the channels list
 **/
public interface ChannelRepository {

    Single<List<EditorialGroup>> getEditorialGroups(String searchText);

    Observable<ChannelList> getChannelList(String sectionTag);

    /**
     * In RemoteChannelRepository this emits true when a bouquet whose id matches a package code
     * lists channelId, and false otherwise.
     */
    Observable<Boolean> isChannelInPackages(String channelId, List<LinkedPackage> packages);

    Observable<List<BouquetItem>> getBouquets();

    /**
     * In RemoteChannelRepository, whether genres is empty and the streamable flag together pick
     * one of four endpoints; genres must not be null.
     */
    Observable<List<ChannelItem>> getChannels(String bouquetId, List<String> genres, boolean streamable);

    Observable<List<ChannelGenreItem>> getGenres();

    Observable<ChannelEventDto> getCurrentEvent(String channelTag);

    Observable<List<EpgSection>> getEpgSections();

    Observable<ChannelItem> getChannel(String channelId);

    Observable<List<EventDto>> getChannelEvents(String channelTag, ZonedDateTime from, ZonedDateTime to, String offset);
}

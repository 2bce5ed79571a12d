/*
 * Adapts a ChannelRepository to ChannelApi. Each stream goes to a DataStateMerger with null as its
 * first argument, and the merger's DataState stream is returned. Only two methods do more.
 * getEditorialGroupsObservable keeps just the last state, and getEventList turns day counts into a
 * date range and an offset before calling getChannelEvents.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.datastate.DataStateMerger;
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
import org.threeten.bp.temporal.ChronoUnit;

import rx.Observable;

public class ResultChannelRepository implements ChannelApi{

    private final ChannelRepository channelRepository;

    public ResultChannelRepository(ChannelRepository repository) {
        this.channelRepository = repository;
    }

    @Override
    public Observable<DataState<List<EditorialGroup>>> getEditorialGroupsObservable(String searchText) {
        // The search Single becomes an Observable, and last() passes on only the final DataState.
        // If the merger emits nothing, RxJava 1 last() ends with NoSuchElementException.
        return new DataStateMerger<List<EditorialGroup>>(null, channelRepository.getEditorialGroups(searchText).toObservable())

                .getDataStates().last();
    }

    @Override
    public Observable<DataState<ChannelList>> getChannelList(String sectionTag) {
        return new DataStateMerger<>(null,channelRepository.getChannelList(sectionTag))
                .getDataStates();
    }

    @Override
    public Observable<DataState<Boolean>> getChannelRecordings(String channelId, List<LinkedPackage> packages) {
        return new DataStateMerger<Boolean>(null, channelRepository.isChannelInPackages(channelId, packages))
                .getDataStates();
    }

    @Override
    public Observable<DataState<List<BouquetItem>>> getBouquets() {
        return new DataStateMerger<>(null, channelRepository.getBouquets()).getDataStates();
    }

    @Override
    public Observable<DataState<List<ChannelItem>>> getChannelItems(String bouquetId, List<String> genres, boolean isStreamable) {
        return new DataStateMerger<>(null, channelRepository.getChannels(bouquetId, genres,
                isStreamable)).getDataStates();
    }

    @Override
    public Observable<DataState<List<ChannelGenreItem>>> getGenres() {
        return new DataStateMerger<>(null, channelRepository.getGenres()).getDataStates();
    }

    @Override
    public Observable<DataState<ChannelEventDto>> getChannelEpg(String channelTag) {
        return new DataStateMerger<>(null, channelRepository.getCurrentEvent(channelTag)).getDataStates();
    }

    @Override
    public Observable<DataState<List<EpgSection>>> getEpgSections() {
        return new DataStateMerger<>(null, channelRepository.getEpgSections()).getDataStates();

    }

    @Override
    public Observable<DataState<ChannelItem>> getChannelItem(String channelId) {
        return new DataStateMerger<>(null, channelRepository.getChannel(channelId)).getDataStates();
    }

    @Override
    public Observable<DataState<List<EventDto>>> getEventList(String channelTag, long daysFromToday, long daysAhead) {
        // from is midnight, in the system time zone, daysFromToday days from now, and to is
        // daysAhead days after from. Example: at 14:30 with daysFromToday 1 and daysAhead 2, from
        // is tomorrow at 00:00 and to is 00:00 three days from today.
        ZonedDateTime from = ZonedDateTime.now()
                .plusDays(daysFromToday)
                .truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime to = from.plusDays(daysAhead);
        // The offset is taken from the current time. ZoneOffset.toString gives forms such as
        // +01:00, or Z for UTC.
        String utcOffset = ZonedDateTime.now().getOffset().toString();
        return new DataStateMerger<>(null, channelRepository.getChannelEvents(
                channelTag, from, to, utcOffset)).getDataStates();
    }
}

/*
 * Fetches channel, bouquet, genre, section, search and programme-guide data from EpgRestService
 * and maps the DTOs into app items through ItemMapper. Each method takes the same path. Inside
 * defer, it gets the user id from SessionManager as an RxJava 2 Single converted to RxJava 1. It
 * calls the service with that id and the profile id, maps the result and passes errors to
 * UnauthorizedRetryFunc. Because the whole chain sits inside defer, a retry fetches the user id
 * again. Several endpoints take URLs stored in NavMenuCache rather than fixed paths.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ChannelList;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.pojos.rest.EditorialsListDto;
import com.seltetor.now.android.pojos.rest.EpgSectionsDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelEventDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelGenreDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelListDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedPackage;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.remote.EpgRestService;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.AppComponents;

import app.network.di.NetworkModule;
import app.analytics.NavMenuCache;
import app.ui.common.res.AppStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * This repository sends a query to the web-service and returns the result to all its observables
 **/
public class RemoteChannelRepository implements ChannelRepository {

    private final EpgRestService epgService;
    private final SessionManager sessionProvider;
    /**
     * Platform name from the device info service, read once at construction and sent with search
     * and single-channel requests.
     */
    private final String region;
    /**
     * Supplies the bouquet, genre and live-TV section URLs passed to the service.
     */
    private NavMenuCache settings;

    public RemoteChannelRepository(SessionManager sessionProvider, EpgRestService epgService) {
        this.sessionProvider = sessionProvider;
        this.epgService = epgService;
        this.region = NetworkModule.instance.provideDeviceInfoService().getPlatformName();
        this.settings = NetworkModule.instance.provideLocalDatabase();
    }

    /**
     * Passed as the profile id of every request and read from the settings repository on each
     * call rather than cached.
     */
    private String getProfileId() {
        return NetworkModule.instance.provideSettingsRepository().getSelectedQuality();
    }

    @Override
    public Single<List<EditorialGroup>> getEditorialGroups(final String searchText) {
        // searchText is passed through unchanged; both the user id lookup and the search are
        // subscribed on the io scheduler.
        return Single.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(userId -> epgService.search(
                        userId,
                        NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                        searchText,
                        this.region,
                        getProfileId())
                        .subscribeOn(Schedulers.io())
                        .map(searchlist -> {
                            List<EditorialGroup> toReturn = new ArrayList<>();
                            // A response without items yields an empty list rather than an error.
                            if (searchlist.getItems() != null) {
                                for (EditorialsListDto.EditorialGroupItemDto dto : searchlist.getItems()) {
                                    toReturn.add(ItemMapper.getInstance().toEditorialGroup(dto));
                                }

                            }

                            return toReturn;
                        })))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<ChannelList> getChannelList(String sectionTag) {
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getEpgSectionChannels(
                        userId,
                        sectionTag,
                        getProfileId())
                        .flatMapObservable(channelListDto -> {
                            List<ChannelItem> channels = new ArrayList<>();
                            //The refresh interval may be missing from the response, so it falls back to zero
                            Integer ttr = 0;
                            // A null response gives an empty channel list with a zero refresh
                            // interval. Otherwise the response's seconds become the Duration; for
                            // example, 300 becomes five minutes.
                            if (channelListDto != null) {
                                for (ChannelDto dto : channelListDto.getItems()) {
                                    channels.add(ItemMapper.getInstance().toChannelItem(dto));
                                }
                                ttr = channelListDto.getTimeToRefreshInSeconds();
                            }

                            return Observable.just(new ChannelList(channels,
                                    org.threeten.bp.Duration.ofSeconds((ttr != null) ? ttr.longValue() : 0L)));
                        })
                ))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }


    @Override
    public Observable<Boolean> isChannelInPackages(String channelId, List<LinkedPackage> packages) {
        // Reuses getBouquets, so it makes the same request with the same retry. It returns true at
        // the first bouquet whose id equals a package code, ignoring case, and which lists
        // channelId, also ignoring case. Example: packages [PKG], a bouquet pkg with channels [c1]
        // and channelId C1 give true. An empty packages list gives false.
        return getBouquets().map(bouquets -> {
            for (LinkedPackage linkedPackage : packages) {
                for (BouquetItem bouquet : bouquets) {
                    if (bouquet.getId().equalsIgnoreCase(linkedPackage.getPackageCode())) {
                        if (bouquet.getChannels() != null && !bouquet.getChannels().isEmpty()) {
                            for (ChannelItem channel : bouquet.getChannels()) {
                                if (channel.getId().equalsIgnoreCase(channelId)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        });
    }

    @Override
    public Observable<List<BouquetItem>> getBouquets() {

        // The mapped bouquets are copied into a new ArrayList, so callers get a list of their own.
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getBouquets(userId,
                        getProfileId(), settings.getBouquetUrl())
                        .flatMapObservable(bouquetListDto ->
                                Observable.<List<BouquetItem>>just(new ArrayList<>(
                                        ItemMapper.getInstance().toBouquets(bouquetListDto)))))
        ).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<List<ChannelItem>> getChannels(final String bouquetId, final List<String> genres, final boolean isStreamable) {
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> {
                    // isEmpty is called on genres, so it must not be null. The flags pick the
                    // endpoint. Genres and not streamable goes by package and genre. No genres and
                    // not streamable goes by package. Genres and streamable goes by package, genre
                    // and streamable. No genres and streamable goes by package and streamable.
                    // Genre ids go through StringUtils.join with a comma.
                    boolean hasGenres = !genres.isEmpty();
                    //Decision tree for all API calls
                    Single<ChannelListDto> observable =
                            (hasGenres && !isStreamable
                                    ? epgService.getChannelsByPackageGenre(userId, NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                                    bouquetId, StringUtils.join(",", genres),
                                    getProfileId())
                                    : (!hasGenres && !isStreamable)
                                    ? epgService.getChannelsByPackage(userId, NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                                    bouquetId, getProfileId())
                                    : (hasGenres && isStreamable)
                                    ? epgService.getChannelsByPackageGenreStreamable(userId,
                                    NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                                    bouquetId, StringUtils.join(",", genres), getProfileId())
                                    : epgService.getChannelsByPackageStreamable(userId, NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                                            bouquetId, getProfileId()));

                    return observable
                            .flatMapObservable(channelListDto -> {
                                List<ChannelItem> items = new ArrayList<>();
                                for (ChannelDto dto : channelListDto.getItems()) {
                                    items.add(ItemMapper.getInstance().toChannelItem(dto));
                                }
                                // Logs the request parameters and how many channels were mapped.
                                timber.log.Timber.d("getChannels() [bouquetId: " + bouquetId + "] [genreIds:" + genres + "] [streamable:" + isStreamable + "] [FOUND:" + items.size() + "]");
                                return Observable.just(items);
                            });
                })).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<List<ChannelGenreItem>> getGenres() {

        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getGenres(userId, getProfileId(),
                        settings.getGenresCacheUrl())
                        .flatMapObservable(channelGenreDtos -> {
                            List<ChannelGenreItem> channelGenreItems = new ArrayList<>();

                            // After the mapped genres, an all-genres item with id all_genre is
                            // inserted at index 0, so the list starts with it even when the
                            // service returns no genres.
                            for (ChannelGenreDto genre : channelGenreDtos) {
                                channelGenreItems.add(ItemMapper.getInstance().toChannelGenre(genre));
                            }
                            //Add All Genre
                            ChannelGenreItem allGenre = new ChannelGenreItem();
                            allGenre.setId("all_genre");
                            allGenre.setName(AppComponents.getAppManager()
                                    .getString(AppStrings.live_tv_genre_all));
                            channelGenreItems.add(0, allGenre);
                            return Observable.just(channelGenreItems);
                        }))).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<ChannelEventDto> getCurrentEvent(String channelTag) {
        // The current event is requested by channel tag with the fixed argument "1", and the
        // single result is emitted without mapping.
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getCurrentEventByChannelTag(userId,
                        getProfileId(),
                        channelTag, "1").
                        toObservable())).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }


    @Override
    public Observable<List<EpgSection>> getEpgSections() {

        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getEpgSections(userId, getProfileId(), settings.getLivetvUrl())
                        .flatMapObservable(epgSectionsDtos -> {
                            List<EpgSection> sections = new ArrayList<>();

                            for (EpgSectionsDto dto : epgSectionsDtos) {
                                sections.add(ItemMapper.getInstance().toEpgSection(dto));
                            }

                            // Sections are sorted by ascending rank; Collections.sort is stable,
                            // so equal ranks keep the service's order. Example: ranks 3, 1, 2 come
                            // out as 1, 2, 3.
                            Collections.sort(sections, (section1, section2) -> Integer.compare(
                                    section1.getRank(), section2.getRank()));
                            return Observable.just(sections);

                        }))).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<ChannelItem> getChannel(String channelId) {
        // Sends the api version segment and region along with the channel id, maps the DTO into
        // one ChannelItem and subscribes the request on io.
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getChannel(
                        userId,
                        NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(),
                        channelId,
                        this.region,
                        getProfileId()
                        )
                        .subscribeOn(Schedulers.io())
                        .flatMapObservable(channelItem -> Observable.just(ItemMapper.getInstance().toChannelItem(channelItem)))))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Observable<List<EventDto>> getChannelEvents(final String channelTag, final ZonedDateTime from, final ZonedDateTime to, String offset) {
        // The events URL is the cached base plus semicolon-separated parameters. For example, tag
        // abc and offset +01:00 give base;channelTag=abc;date=<from in ISO offset date-time
        // form>;utcOffset=+01:00. The event list is emitted as received.
        return Observable.defer(() -> hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMapObservable(userId -> epgService.getChannelEvents(userId, getProfileId(),
                        NetworkModule.instance.provideLocalDatabase().getEpgEventsCacheUrl()
                                + ";channelTag=" + channelTag
                                + ";date=" + from.format(org.threeten.bp.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                                + ";utcOffset=" + offset)
                        .flatMapObservable(Observable::just))).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

}

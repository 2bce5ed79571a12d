/*
 * Loads the tv guide's data for a TvGuideView from ChannelApi with RxJava, doing the work on the
 * io scheduler and handing results to the main thread. Events are cached per channel tag for one
 * day at a time. loadEvents requests only the tags not yet cached and redraws from the cache after
 * each reply, while loadChannels shows the new channels and then whatever events are already
 * cached. loadGenresAndBouquets waits for both lists and shows them only if both arrived. Every
 * callback first checks that a view is still attached and does nothing otherwise.
 */
package com.seltetor.now.android.tvguide;

import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TvGuidePresenterImpl extends BasePresenter<TvGuideView> implements TvGuidePresenter {

    private final ChannelApi repository;
    /**
     * Day offset of the cached events; -1 means none yet, so the first loadEvents with any offset
     * other than -1 counts as a day change and clears the cache.
     */
    private long loadedDay = -1;
    /**
     * Cache of events keyed by each event's channel tag, filled only by cacheEvents and replaced
     * wholesale on a day change. A tag is present only once at least one event carrying that tag
     * has been cached.
     */
    private Map<String, List<EventDto>> eventsByChannel = new HashMap<>();
    /**
     * The events requests started by the last loadEvents; nulled once unsubscribed.
     */
    private CompositeSubscription subscription = null;

    public TvGuidePresenterImpl(ChannelApi repository) {
        this.repository = repository;
    }

    /**
     * Appends each event to the list for its own tag, whatever tag was requested; nothing is
     * de-duplicated, so caching the same reply twice doubles its events.
     */
    private void cacheEvents(List<EventDto> data) {
        for (final EventDto eventItem : data) {
            String channelId = eventItem.getChannelTag();
            List<EventDto> epgEventItems = eventsByChannel.get(channelId);
            if (epgEventItems == null) {
                epgEventItems = new LinkedList<>();
                eventsByChannel.put(channelId, epgEventItems);
            }
            epgEventItems.add(eventItem);
        }
    }

    // Switching to another day drops the cached events; returns whether the day changed
    private boolean updateLoadedDay(long calendarDayOffset) {
        // Example: with loadedDay at -1, a call with 0 clears the cache, stores 0 and returns
        // true; a second call with 0 returns false and keeps the cache.
        if (calendarDayOffset != loadedDay) {
            resetEventCache();
            loadedDay = calendarDayOffset;
            return true;
        }
        return false;
    }

    private void resetEventCache() {
        eventsByChannel = new HashMap<>();
    }

    private void cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private List<EventDto> collectEvents(List<String> uncachedChannels, boolean loadAllChannels) {
        // With loadAllChannels the tag list is ignored and every cached channel is returned in
        // HashMap key order; otherwise a tag with nothing cached is logged and skipped. Example:
        // with A and B cached, tags [B, C] and all false give B's events only.
        if (uncachedChannels == null && !loadAllChannels) {
            throw new IllegalStateException("Provide channel tags if you don't want all events...");
        }
        List<EventDto> epgEventItems = new LinkedList<>();
        for (String channelTag : loadAllChannels ? eventsByChannel.keySet() : uncachedChannels) {
            final List<EventDto> cachedChannelItems = eventsByChannel.get(channelTag);
            if (cachedChannelItems == null) {
                timber.log.Timber.e("no events for channel %s", channelTag);
                continue;
            }
            epgEventItems.addAll(cachedChannelItems);
        }
        return epgEventItems;
    }

    /**
     * Keeps the order of channelTags and any duplicates in it, so a tag listed twice and not
     * cached is requested twice.
     */
    private List<String> findUncachedChannels(List<String> channelTags) {
        List<String> uncachedTags = new LinkedList<>();
        for (String channelTag : channelTags) {
            if (!eventsByChannel.containsKey(channelTag)) {
                uncachedTags.add(channelTag);
            }
        }
        return uncachedTags;
    }

    /**
     * tags must not be null here. If every tag is already cached, the answer is shown right away
     * from the cache. Otherwise one request is made per tag in tags that is not yet cached.
     * Each reply is added to the cache and the view is redrawn from the whole cache.
     */
    @Override
    public void loadEvents(long day, List<String> tags, boolean all) {
        final TvGuideView view = getView();
        if (view == null) {
            return;
        }
        // Drops the previous requests so their replies cannot land on top of the new ones.
        cancelSubscription();
        view.setEventsLoading(true);
        // A new day empties the shown grid at once, before any reply for that day arrives.
        if (updateLoadedDay(day)) {
            view.showEvents(new ArrayList<EventDto>());
        }

        List<String> uncachedChannels = findUncachedChannels(tags);
        // Everything is cached, so no request is made; with all set, the view gets every cached
        // channel, not just the given tags.
        if (uncachedChannels.size() == 0) {
            view.setEventsLoading(false);
            view.showEvents(collectEvents(tags, all));
        } else {
            // The new group is kept in the field so the next loadEvents can cancel it, and it is
            // also registered with the base presenter's subscriptions.
            addSubscription(subscription = new CompositeSubscription());
            for (int i = 0; i < uncachedChannels.size(); i++) {
                // One request per missing tag; the day and the constant 24 are passed through
                // unchanged.
                subscription.add(repository.getEventList(uncachedChannels.get(i), day, 24L)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DataState<List<EventDto>>>() {
                            @Override
                            public void onCompleted() {
                                final TvGuideView view = getView();
                                if (view == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                final TvGuideView view = getView();
                                if (view == null) {
                                    return;
                                }
                                // The loading flag is cleared by the first reply or error of any
                                // request, even while others are still pending.
                                view.setEventsLoading(false);
                                view.showEventsError(e);
                            }

                            @Override
                            public void onNext(DataState<List<EventDto>> dataState) {
                                final TvGuideView view = getView();
                                if (view == null) {
                                    return;
                                }
                                view.setEventsLoading(false);
                                List<EventDto> data = dataState.getData();
                                if (data != null) {
                                    for (final EventDto event : data) {
                                        // Events are stamped with the day they were requested for
                                        // before they enter the cache.
                                        event.setDayOffset(day);
                                    }
                                    // If a reply is empty or carries only other tags, the
                                    // requested tag stays out of the cache, and the next
                                    // loadEvents requests it again.
                                    cacheEvents(data);
                                    // The whole selection is rebuilt after every reply, so with
                                    // three missing tags the view can receive three successively
                                    // fuller lists.
                                    List<EventDto> epgEventItems = collectEvents(tags, all);
                                    view.showEvents(epgEventItems);
                                } else {
                                    view.showEventsError(dataState.getException());
                                }
                            }
                        }));
            }
        }
    }

    @Override
    public void loadChannels(String bouquetId, List<String> genreIds, boolean streamingOnly) {
        final TvGuideView view = getView();
        if (view == null) {
            return;
        }
        view.showProgress(true);
        // last() keeps only the final DataState of the channel stream; if the stream emits
        // nothing, last() fails and the failure arrives in onError.
        addSubscription(repository.getChannelItems(bouquetId, genreIds, streamingOnly)
                .last()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataState<List<ChannelItem>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        final TvGuideView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showError(e);
                    }

                    @Override
                    public void onNext(DataState<List<ChannelItem>> dataState) {
                        final TvGuideView view = getView();
                        if (view == null) {
                            return;
                        }
                        List<ChannelItem> data = dataState.getData();
                        if (data != null) {
                            view.showChannels(data);
                            // No events are requested here; the grid is redrawn from every cached
                            // channel, including cached channels that are not in the new list.
                            List<EventDto> epgEventItems = collectEvents(null, true);
                            view.showEvents(epgEventItems);
                        } else {
                            // Calling onError directly sends the state's exception to showError,
                            // the same path a stream failure takes.
                            onError(dataState.getException());
                        }
                    }
                })
        );
    }

    @Override
    public void loadGenresAndBouquets() {
        final TvGuideView view = getView();
        if (view == null) {
            return;
        }
        view.showProgress(true);
        // last() on each side makes each emit at most once, so combineLatest emits a single pair
        // after both finish.
        Observable<DataState<List<ChannelGenreItem>>> genresObservable = repository.getGenres()
                .subscribeOn(Schedulers.io())
                .last();

        Observable<DataState<List<BouquetItem>>> bouquetsObservable = repository.getBouquets()
                .subscribeOn(Schedulers.io())
                .last();

        addSubscription(
                Observable.combineLatest(
                        genresObservable, bouquetsObservable,
                        new Func2<DataState<List<ChannelGenreItem>>, DataState<List<BouquetItem>>, Pair<DataState<List<ChannelGenreItem>>, DataState<List<BouquetItem>>>>() {
                            @Override
                            public Pair<DataState<List<ChannelGenreItem>>, DataState<List<BouquetItem>>> call(DataState<List<ChannelGenreItem>> genresState, DataState<List<BouquetItem>> bouquetsState) {
                                return new Pair<>(genresState, bouquetsState);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Pair<DataState<List<ChannelGenreItem>>, DataState<List<BouquetItem>>>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                final TvGuideView view = getView();
                                if (view == null) {
                                    return;
                                }
                                view.showError(e);
                            }

                            @Override
                            public void onNext(Pair<DataState<List<ChannelGenreItem>>, DataState<List<BouquetItem>>> dataStatePair2) {
                                final TvGuideView view = getView();
                                if (view == null) {
                                    return;
                                }
                                DataState<List<ChannelGenreItem>> genresState = dataStatePair2.first;
                                DataState<List<BouquetItem>> bouquetsState = dataStatePair2.second;
                                List<ChannelGenreItem> genres = genresState.getData();
                                List<BouquetItem> bouquets = bouquetsState.getData();
                                // Genres are checked first: if both failed, only the genres error
                                // is shown, and if either failed, neither list is shown.
                                if (genres == null) {
                                    view.showError(genresState.getException());
                                    return;
                                }
                                if (bouquets == null) {
                                    view.showError(bouquetsState.getException());
                                    return;
                                }
                                view.showBouquets(bouquets);
                                view.showGenres(genres);
                            }
                        }));
    }
}

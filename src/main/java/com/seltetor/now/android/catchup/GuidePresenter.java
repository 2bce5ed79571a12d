/*
 * Drives the guide screen by loading channel lists, event details, single events and other
 * airings. Each runs on the io scheduler and delivers on the main thread. Every callback reads the
 * current view and skips its work when none is attached. Channel items become Realm channels, and
 * event DTOs become EpgEvent, through ItemMapper before they reach the view.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.api.EventDetailsApi;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;
import com.seltetor.now.android.utils.GuideChannelNotFoundException;
import com.seltetor.now.android.utils.GuideEventsNotFoundException;
import com.seltetor.now.android.utils.ItemMapper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class GuidePresenter extends BasePresenter<GuideView> implements GuideContract  {

    private final GuideRepository guideRepository;
    private final ChannelApi channelRepository;
    private final EventDetailsApi eventRepository;

    /**
     * ChannelApi feeds loadChannels, EventDetailsApi feeds loadEvent, and GuideRepository feeds
     * the details and airings loads.
     */
    public GuidePresenter(GuideRepository guideRepository, ChannelApi repository, EventDetailsApi eventRepository) {
        this.guideRepository = guideRepository;
        this.channelRepository = repository;
        this.eventRepository = eventRepository;
    }

    @Override
    public void loadChannels(String bouquetId, List<String> genreIds, boolean streamingOnly) {
        // Genres, bouquets and channel items are each reduced to their final value with last().
        // combineLatest waits for all three before GuideCombiner passes the channel state on, so
        // the view gets one list once all three sources complete.
        addSubscription(
                Observable.combineLatest(
                        channelRepository.getGenres().subscribeOn(Schedulers.io()).last(),
                        channelRepository.getBouquets().subscribeOn(Schedulers.io()).last(),
                        channelRepository.getChannelItems(bouquetId, genreIds, streamingOnly).last(),
                        GuideCombiner.INSTANCE
                                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DataState<List<ChannelItem>>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                GuideView view = getView();
                                if(view != null)
                                    getView().showError(e);

                            }

                            @Override
                            public void onNext(DataState<List<ChannelItem>> listPair) {
                                // Each channel item in the final state is mapped to a Realm
                                // channel before the list is shown; an empty state shows an empty
                                // list.
                                GuideView view = getView();
                                if(view != null) {
                                    List<Channel> items = new ArrayList<>();
                                    for (ChannelItem item : listPair.getData()) {
                                        Channel realmItem = ItemMapper.getInstance().toRealmChannel(item);
                                        items.add(realmItem);
                                    }

                                    view.showChannels(items);
                                }
                            }
                        })
        );
    }

    @Override
    public void loadEventDetails(String mainContentId, EpgEvent event, String eventId, Channel channel) {
        Timber.d("getDetails() [mainContentId: %s][event: %s][eventId: %s]", mainContentId, event, eventId);
        // With no view attached, nothing is requested and no progress is shown.
        GuideView view = getView();
        if (view == null) {
            return;
        }

        view.showProgress(true);
        clearSubscriptions();
        // The event, channel and ids are passed to the repository as given; resolving a missing
        // event is left to it.
        addSubscription(guideRepository.getEventDetails(mainContentId, event, eventId, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<GuideDetails>() {
                    @Override
                    public void onSuccess(GuideDetails details) {
                        GuideView view = getView();
                        if (view != null) {
                            view.showProgress(false);
                            view.showEventDetails(details);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        GuideView view = getView();
                        if (view != null) {
                            view.showProgress(false);
                            // Both not-found exceptions show the not-found state; this covers a
                            // missing channel and no matching events, such as an empty airings
                            // list in GuideRepositoryImpl. Anything else is a general error.
                            if (error instanceof GuideChannelNotFoundException
                                    || error instanceof GuideEventsNotFoundException) {
                                view.showEventNotFound();
                            } else {
                                view.showError(error);
                            }
                        }
                    }
                }));
        }

    @Override
    public void loadEvent(String eventId) {

        // Fetches a single event by id; the DTO is mapped to an EpgEvent only when a view is
        // attached.
        addSubscription(eventRepository.getEventDetails(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<EventDto>() {
                    @Override
                    public void onSuccess(EventDto eventDto) {
                        GuideView view = getView();
                        if (view != null) {
                            EpgEvent epgEvent = ItemMapper.getInstance().toRealmEvent(eventDto);
                            view.showEvent(epgEvent);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any failure, not only a missing event, hides progress and shows the
                        // not-found state.
                        GuideView view = getView();
                        if (view != null) {
                            view.showProgress(false);
                            view.showEventNotFound();
                        }
                    }
                }));
    }

    @Override
    public void loadOtherAirings(String mainContentId, final EpgEvent event, String eventId) {
        addSubscription(guideRepository.getOtherAirings(mainContentId, event, eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<EpgEvent>>() {
                    @Override
                    public void onSuccess(List<EpgEvent> airings) {
                        GuideView view = getView();
                        if (view != null) {
                            // With no event given, the first airing is shown as the event itself:
                            // a null event with airings [a, b] shows a. When an event was given,
                            // or there are no airings, the whole list goes to showOtherAirings.
                            if(event == null && !airings.isEmpty() ) {
                                view.showEvent(airings.get(0));
                            }
                            else {
                                view.showOtherAirings(airings);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        GuideView view = getView();
                        if (view != null) {
                            // Airing failures use their own error callback instead of showError.
                            view.showOtherAiringsError();
                        }
                    }
                }));
    }
}

/*
 * Resolves guide events and their other airings from the catalogue REST service. Each request
 * starts from the session's user id inside Single.defer and reads the API version, region and
 * airings filter when it runs. Failures go through UnauthorizedRetryFunc for retrying.
 * getEventDetails falls back to getOtherAirings when it has neither an event nor an event id.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;
import com.seltetor.now.android.repository.remote.CatalogueRestService;
import com.seltetor.now.android.repository.remote.EpgRestService;
import com.seltetor.now.android.utils.GuideEventsNotFoundException;
import com.seltetor.now.android.utils.ItemMapper;

import java.util.List;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import rx.Single;
import rx.functions.Func1;
import app.network.di.NetworkModule;

public class GuideRepositoryImpl implements GuideRepository {

    private final CatalogueRestService catalogueService;
    private final SessionManager sessionProvider;

    public GuideRepositoryImpl(CatalogueRestService catalogueService, EpgRestService epgService, SessionManager sessionProvider) {
        this.catalogueService = catalogueService;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Returns the session's profile id, which is sent as the region argument.
     */
    private String getRegion() {
        return NetworkModule.INSTANCE.getSession().getProfileId();
    }

    @Override
    public Single<GuideDetails> getEventDetails(final String mainContentId, final EpgEvent event, final String eventId, final Channel channel) {
        return Single.defer(() -> {
           // A new GuideDetails is built inside defer, so every retry starts again from the event
           // and channel passed in.
           final GuideDetails details = new GuideDetails();
           details.event = event;
           details.channel = channel;

           return RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
           .flatMap(userId -> {

               // The API version is used only by the event-id branch.
               final String sessionToken = NetworkModule.INSTANCE.getSession().getApiVersion();

               // A given event is used as it is; otherwise the event is fetched by id; otherwise
               // the first other airing of the main content is taken. With no event, no id and
               // airings [a, b], the result holds a.
               if (event != null) {
                   return Single.just(event);
               } else if (eventId != null) {
                   return catalogueService.getEventById(userId,
                                   sessionToken,
                                   eventId,
                                   getRegion())
                           .map(dto -> ItemMapper.getInstance().toRealmEvent(dto));
               } else {
                   return getOtherAirings(mainContentId, event, eventId)
                           .flatMap(otherAirings -> {
                               if (otherAirings.isEmpty()) {
                                   // An empty airings list fails with
                                   // GuideEventsNotFoundException, which the presenter shows as
                                   // event not found.
                                   throw new GuideEventsNotFoundException("failed to find any matching events");
                               }
                               return Single.just(otherAirings.get(0));
                           });
               }

           })
                   .flatMap(resolved -> {
                       // The resolved event replaces the one set above; the channel passes through
                       // unchanged.
                       details.event = resolved;
                       return Single.just(details);
                   });
        })
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Single<List<EpgEvent>> getOtherAirings(String mainContentId, EpgEvent event, String eventId) {
        return Single.defer(() -> RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
               .flatMap(userId -> {
                   final String sessionToken = NetworkModule.INSTANCE.getSession().getApiVersion();

                   // The airings filter from config is extended with the content id: filter F and
                   // id m1 give F;correlationId=m1.
                   if (mainContentId != null) {
                       return catalogueService.getOtherAirings(userId,
                               getRegion(),
                               NetworkModule.INSTANCE.getConfig().getAiringsFilter() + ";correlationId=" + mainContentId);
                   }
                   // Without a main content id, the event is fetched first to learn it, so two
                   // requests run in sequence.
                   return catalogueService.getEventById(userId, sessionToken, eventId, getRegion())
                           .flatMap(eventDto -> catalogueService.getOtherAirings(userId,
                                   getRegion(),
                                   NetworkModule.INSTANCE.getConfig().getAiringsFilter() + ";correlationId=" + eventDto.getMainContentID()));
               })
               .map(eventDtos -> ItemMapper.getInstance().toRealmEvents(eventDtos)))
                .map(new Func1<List<EpgEvent>, List<EpgEvent>>() {
                    @Override
                    public List<EpgEvent> call(List<EpgEvent> list) {
                        return list;
                    }
                }).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    };
}

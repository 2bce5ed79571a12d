/*
 * Declares the Retrofit contract for catalogue, EPG, editorial, page-builder, channel and
 * continue-watching calls, in three calling styles. Plain Single means the imported RxJava 1 type.
 * The page-builder home call uses an RxJava 2 Single written with its full package name. The
 * remaining calls are Kotlin suspend-style methods that take a trailing Continuation and return
 * Object. The Retrofit instance behind this interface therefore needs call adapters for both Rx
 * versions and coroutine support. Every endpoint sends the same fixed api-consumer and JSON
 * content-type headers, plus the Authorization and x-profile-id values the caller passes.
 * Endpoints with an empty @GET or @DELETE take their whole target through @Url instead of a
 * template.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.model.channelGroup.ChannelGroups;
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridModel;
import com.seltetor.now.android.model.continuewatching.Catalogue;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemMetaData;
import com.seltetor.now.android.model.continuewatching.DeleteContinueWatchingItem;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.model.pageBuilder.CardList;
import com.seltetor.now.android.model.pageBuilder.ChannelInfo;
import com.seltetor.now.android.model.pageBuilder.ItemsEventInfoRoot;
import com.seltetor.now.android.model.pageBuilder.PageBuilder;
import com.seltetor.now.android.pojos.rest.EditorialsListDto;
import com.seltetor.now.android.pojos.rest.catalog.CatalogListDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;


import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Single;

public interface CatalogueRestService {

    /**
     * PARAM_VERSION must equal the literal {version} placeholder written in each template. Three
     * catalogue methods bind through this constant while the rest spell "version" out, so changing
     * the constant's value alone breaks only those three.
     */
    String PARAM_VERSION = "version";
    String HEADER_AUTHORIZATION = "Authorization";
    String HEADER_PROFILE = "x-profile-id";
    /**
     * This field holds the one instance of the nested Companion class, which repeats the three
     * constants below as static members.
     */
    Companion Companion = new Companion();

    /**
     * The result is an array rather than a list, so the converter maps the JSON array straight
     * onto it. A non-2xx status fails the Single.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/epg/{version}/getLinkedSmartCards")
    Single<LinkedSmartcardsResponse[]> getLinkedSmartCardsForUser(@Header(HEADER_AUTHORIZATION)String token,
                                                                   @Path("version") String apiVersion,
                                                                   @Header(HEADER_PROFILE) String profileId);

    // Remote Recording
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @POST("api/cs-mobile/epg/{version}/record;smartCardNumber={smartCard};scheduleId={scheduleId}")
    Single<RemoteRecordResponse> sendRemoteRecordingRequest(@Header(HEADER_AUTHORIZATION) String token,
                                                            @Path("version") String apiVersion,
                                                            @Path("smartCard") String smartcardId,
                                                            @Path("scheduleId") String scheduleId,
                                                            @Header(HEADER_PROFILE) String profileId);

    /**
     * Here the version segment comes before epg-service, the reverse of the epg/{version} order in
     * the smart-card and recording templates. These paths cannot be built from one shared prefix.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/{version}/epg-service/event;eventId={eventId}")
    Single<EventDto> getEventById(@Header(HEADER_AUTHORIZATION) String token,
                                  @Path("version") String apiVersion,
                                  @Path("eventId") String eventId,
                                  @Header(HEADER_PROFILE) String profileId);

    /**
     * Catchup
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/now-content/{version}/getCatalogue;platformId={platformId};programId={programId};pageSize=1;page=0;sortOrder=Latest")
    Single<CatalogListDto> getLatestItemForProgram(@Header(HEADER_AUTHORIZATION) String token,
                                                   @Path(PARAM_VERSION) String apiVersion,
                                                   @Path("platformId") String platformId,
                                                   @Path("programId") String programId,
                                                   @Header(HEADER_PROFILE) String profileId);


    /**
     * This sends the same request as getLatestItemForProgram, in suspend style. Retrofit delivers
     * the Response<Catalogue> through the continuation, and the Object return may be the coroutine
     * suspension marker. pageSize=1, page=0 and sortOrder=Latest are fixed in the template, so
     * only the newest item for the program is requested. A non-2xx status arrives as a Response
     * value instead of an exception.
     */
    @GET("api/cs-mobile/now-content/{version}/getCatalogue;platformId={platformId};programId={programId};pageSize=1;page=0;sortOrder=Latest")
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    Object newGetLatestItemForProgram(@Header(HEADER_AUTHORIZATION) String token,
                                      @Path(PARAM_VERSION) String apiVersion,
                                      @Path("platformId") String platformId,
                                      @Path("programId") String programId,
                                      @Header(HEADER_PROFILE) String profileId,
                                      Continuation<? super Response<Catalogue>> continuation);

    /**
     * Only the platform id varies; the list name is fixed in the path. The reply is parsed as a
     * single group item, not a full EditorialsListDto.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/editorial/{version}/lists/tvShowsIamWatching;platformId={platformId}")
    Single<EditorialsListDto.EditorialGroupItemDto> getEditorialFeaturedSectionCatchUp(@Header(HEADER_AUTHORIZATION) String token,
                                                               @Path("version") String apiVersion,
                                                               @Path("platformId") String platformId,
                                                               @Header(HEADER_PROFILE) String profileId);

    /**
     * Path values bind by placeholder name, not by argument order. Passing platformId before
     * videoId, the reverse of the template, still fills each placeholder correctly. Each value
     * must be non-null or request building throws.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/editorial/{version}/getEditorialsForItem;productId={productId};videoId={videoId};platformId={platformId}")
    Single<EditorialsListDto> getEditorialForItem(@Header(HEADER_AUTHORIZATION) String token,
                                                  @Path("version") String apiVersion,
                                                  @Path("productId") String productId,
                                                  @Path("platformId") String platformId,
                                                  @Path("videoId") String videoId,
                                                  @Header(HEADER_PROFILE) String profileId);

    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Single<EditorialsListDto.EditorialGroupItemDto> getEditorialList(@Header(HEADER_AUTHORIZATION) String token,
                                                              @Url String url,
                                                              @Header(HEADER_PROFILE) String profileId);

    /**
     * This is the same URL-driven GET as getEditorialList, but the body is parsed as a whole
     * EditorialsListDto.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Single<EditorialsListDto> getEditorialSections(@Header(HEADER_AUTHORIZATION) String token,
                                                    @Url String url,
                                                    @Header(HEADER_PROFILE) String profileId);

    /**
     * Binding is by name, as in getEditorialForItem, so the videoId-then-platformId argument order
     * does not matter. A non-2xx status fails the RxJava 1 Single.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/cs-mobile/now-content/{version}/getCatalogue;platformId={platformId};videoId={videoId}")
    Single<CatalogListDto> getVideo(@Header(HEADER_AUTHORIZATION) String token,
                                    @Path(PARAM_VERSION) String apiVersion,
                                    @Path("videoId") String videoId,
                                    @Path("platformId") String platformId,
                                    @Header(HEADER_PROFILE) String profileId);

    /**
     * The URL comes from the caller, and the body is a JSON array parsed into a list of events.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Single<List<EventDto>> getOtherAirings(@Header(HEADER_AUTHORIZATION) String token,
                                           @Header(HEADER_PROFILE) String profileId,
                                           @Url String url);

    /**
     * The fully qualified RxJava 2 Single is needed because the file imports the RxJava 1 Single.
     * The platform id goes in the query string, and a null platformId drops that parameter instead
     * of failing.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/dstv_now/pages/home")
    io.reactivex.Single<PageBuilder> getHome(@Header(HEADER_AUTHORIZATION) String token,
                           @Header(HEADER_PROFILE) String profileId,
                           @Query(value = "platform_id") String platformId);

    /**
     * This is the suspend-style counterpart of getHome for the same page. It returns a Response,
     * so status codes reach the caller as values.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/dstv_now/pages/home")
    Object getPageBuilder(@Header(HEADER_AUTHORIZATION) String token,
                          @Header(HEADER_PROFILE) String profileId,
                          @Query(value = "platform_id") String platformId,
                          Continuation<? super Response<PageBuilder>> continuation);

    /**
     * This and the page-builder card, channel and event calls below all GET a caller-given URL.
     * They differ only in the model the body is parsed into, always wrapped in a Response
     * delivered through the continuation.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getPageBuilderList(@Header(HEADER_AUTHORIZATION) String token,
                              @Header(HEADER_PROFILE) String profileId,
                              @Url String url,Continuation<? super Response<CardList>> continuation);

    /**
     * The body is parsed as one CardItem.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getPageBuilderCardInfo(@Header(HEADER_AUTHORIZATION) String token,
                                  @Header(HEADER_PROFILE) String profileId,
                                  @Url String url,
                                  Continuation<? super Response<CardItem>> continuation);

    /**
     * The continuation receives the parsed ChannelGridModel directly, with no Response wrapper. A
     * non-2xx status therefore surfaces as an HTTP exception thrown from the suspend call.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getChannelItems(@Header(HEADER_AUTHORIZATION) String authorization,
                           @Header(HEADER_PROFILE) String profileId,
                           @Url String url,
                           Continuation<? super ChannelGridModel> continuation);

    /**
     * The body is parsed as ChannelInfo.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getPageBuilderChannelInfo(@Header(HEADER_AUTHORIZATION) String token,
                                     @Header(HEADER_PROFILE) String profileId,
                                     @Url String url,
                                     Continuation<? super Response<ChannelInfo>> continuation);


    /**
     * The body is parsed as ItemsEventInfoRoot.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getPageBuilderEventInfo(@Header(HEADER_AUTHORIZATION) String token,
                                  @Header(HEADER_PROFILE) String profileId,
                                  @Url String url,
                                  Continuation<? super Response<ItemsEventInfoRoot>> continuation);

    /**
     * The section path is fixed, and the country code and subscription package go in the query
     * string, where a null value is dropped. The result is unwrapped, so HTTP errors are thrown.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET("api/lists/channel_group_sections")
    Object getChannels(@Header(HEADER_AUTHORIZATION) String authorization,
                       @Header(HEADER_PROFILE) String profileId,
                       @Query(value = "country_code") String countryCode,
                       @Query(value = "subscription_package") String subscriptionPackage,
                       Continuation<? super ChannelGroups> continuation);

    /**
     * This is the suspend-style counterpart of getMetaDataForContinueWatchingItem. The result is
     * unwrapped, so a non-2xx status is thrown rather than returned.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Object getCardInfoForContinueWatchingItem(@Header(HEADER_AUTHORIZATION) String token,
                                             @Url String url,
                                             @Header(HEADER_PROFILE) String profileId,
                                             Continuation<? super ContinueWatchingItemMetaData> continuation);

    /**
     * This is the RxJava 1 form of the continue-watching metadata lookup; a non-2xx status fails
     * the Single.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @GET()
    Single<ContinueWatchingItemMetaData> getMetaDataForContinueWatchingItem(@Header(HEADER_AUTHORIZATION) String token,
                                              @Url String url,
                                              @Header(HEADER_PROFILE) String profileId);

    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @DELETE()
    Single<DeleteContinueWatchingItem> deleteContinueWatchingItem(@Header(HEADER_AUTHORIZATION) String token,
                                                                  @Url String url, @Header(HEADER_PROFILE) String profileId);

    /**
     * This nested holder repeats the interface constants as static fields. Neither set refers to
     * the other, so their values must be kept equal by hand. The private constructor leaves the
     * interface's Companion field as the only instance.
     */
    public final class Companion {
        public static final String PARAM_VERSION = "version";
        public static final String HEADER_AUTHORIZATION = "Authorization";
        public static final String HEADER_PROFILE = "x-profile-id";

        private Companion() {}
    }
}

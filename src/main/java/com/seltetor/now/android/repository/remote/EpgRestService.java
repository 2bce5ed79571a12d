/*
 * Declares the Retrofit EPG calls, each returning an rx Single that emits one decoded body or an
 * error. Every call carries the Authorization token and the x-profile-id header. Most fixed-path
 * calls put a version segment into the URL. The section, bouquet, genre and event calls take a
 * complete URL argument, so argument order differs between methods and callers must match it
 * exactly.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.rest.EditorialsListDto;
import com.seltetor.now.android.pojos.rest.EpgSectionsDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelEventDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelGenreDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelListDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.PackagesDto;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Single;

/**
 * The EPG service: search, live TV sections, packages, genres, channels and their events. The
 * first argument is the Authorization header, the profile id goes in x-profile-id; the calls
 * that take a URL use the endpoint that the navigation menu hands out.
 */
public interface EpgRestService {

    /**
     * Shared header names; a null profileId leaves x-profile-id out of the request.
     */
    String HEADER_AUTHORIZATION = "Authorization";
    String HEADER_PROFILE = "x-profile-id";

    /**
     * version fills the path, while searchText and region go in the query; Retrofit URL-encodes
     * them and skips any query parameter whose value is null.
     */
    @GET("api/cs-mobile/epg-service/{version}/search")
    Single<EditorialsListDto> search(@Header(HEADER_AUTHORIZATION) String token,
                                     @Path("version") String version,
                                     @Query("searchText") String searchText,
                                     @Query("region") String region,
                                     @Header(HEADER_PROFILE) String profileId);

    @GET
    Single<ChannelListDto> getEpgSectionChannels(@Header(HEADER_AUTHORIZATION) String token,
                                                 @Url String sectionUrl,
                                                 @Header(HEADER_PROFILE) String profileId);

    @GET
    Single<List<EpgSectionsDto>> getEpgSections(@Header(HEADER_AUTHORIZATION) String token,
                                                @Header(HEADER_PROFILE) String profileId,
                                                @Url String url);

    /**
     * Decoded from a JSON array into one PackagesDto per element.
     */
    @GET
    Single<List<PackagesDto>> getBouquets(@Header(HEADER_AUTHORIZATION) String token,
                                          @Header(HEADER_PROFILE) String profileId,
                                          @Url String url);

    @GET
    Single<List<ChannelGenreDto>> getGenres(@Header(HEADER_AUTHORIZATION) String token,
                                            @Header(HEADER_PROFILE) String profileId,
                                            @Url String url);

    /**
     * The four byPackage calls share one path. bouquetId is sent as packageId, the Genre variants
     * add a genres parameter, and the Streamable variants add streamable=true.
     */
    @GET("api/cs-mobile/epg-service/{version}/channels/byPackage")
    Single<ChannelListDto> getChannelsByPackage(@Header(HEADER_AUTHORIZATION) String token,
                                                @Path("version") String version,
                                                @Query("packageId") String bouquetId,
                                                @Header(HEADER_PROFILE) String profileId);

    /**
     * A null genres value drops that parameter, giving the same request as getChannelsByPackage.
     */
    @GET("api/cs-mobile/epg-service/{version}/channels/byPackage")
    Single<ChannelListDto> getChannelsByPackageGenre(@Header(HEADER_AUTHORIZATION) String token,
                                                     @Path("version") String version,
                                                     @Query("packageId") String bouquetId,
                                                     @Query("genres") String genres,
                                                     @Header(HEADER_PROFILE) String profileId);

    /**
     * The fixed streamable=true query stays in the URL and Retrofit appends packageId after it,
     * for example …/byPackage?streamable=true&packageId=X.
     */
    @GET("api/cs-mobile/epg-service/{version}/channels/byPackage?streamable=true")
    Single<ChannelListDto> getChannelsByPackageStreamable(@Header(HEADER_AUTHORIZATION) String token,
                                                          @Path("version") String version,
                                                          @Query("packageId") String bouquetId,
                                                          @Header(HEADER_PROFILE) String profileId);

    /**
     * Combines both filters: streamable=true from the annotation, plus the packageId and genres
     * arguments.
     */
    @GET("api/cs-mobile/epg-service/{version}/channels/byPackage?streamable=true")
    Single<ChannelListDto> getChannelsByPackageGenreStreamable(@Header(HEADER_AUTHORIZATION) String token,
                                                               @Path("version") String version,
                                                               @Query("packageId") String bouquetId,
                                                               @Query("genres") String genres,
                                                               @Header(HEADER_PROFILE) String profileId);

    /**
     * This path has no version segment, and count is passed as a string, so the caller formats the
     * number.
     */
    @GET("api/cs-mobile/epg-service/currentEvent")
    Single<ChannelEventDto> getCurrentEventByChannelTag(@Header(HEADER_AUTHORIZATION) String token,
                                                        @Header(HEADER_PROFILE) String profileId,
                                                        @Query("channelTag") String channelTag,
                                                        @Query("count") String count);

    /**
     * Fetches one channel by id for a region; a null region is left out of the query.
     */
    @GET("api/cs-mobile/epg-service/{version}/channel")
    Single<ChannelDto> getChannel(@Header(HEADER_AUTHORIZATION) String token,
                                  @Path("version") String version,
                                  @Query("channelId") String channelId,
                                  @Query("region") String region,
                                  @Header(HEADER_PROFILE) String profileId);

    /**
     * The events URL is built by the caller and must return a JSON array of events.
     */
    @GET
    Single<List<EventDto>> getChannelEvents(@Header(HEADER_AUTHORIZATION) String token,
                                            @Header(HEADER_PROFILE) String profileId,
                                            @Url String url);
}

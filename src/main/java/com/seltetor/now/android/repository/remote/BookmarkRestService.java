/*
 * Declares the Retrofit contract for the bookmark-manager endpoints, each returned as an RxJava 2
 * Single. Every call sends a fixed api-consumer header and a JSON content type. It also sends
 * caller-supplied authorization, auth-method and profile headers, and the API version is
 * substituted into the path. The calls differ in how HTTP failures surface. A plain Single fails
 * on a non-2xx status. A Response-wrapped Single hands the status to the caller as a value.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface for the user Bookmarks endpoints.
 */
public interface BookmarkRestService {

    /**
     * These header names are public because NewBookmarkRestService binds its authorization,
     * auth-method and profile headers through them, so renaming one here changes both interfaces.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_AUTH_METHOD = "X-Auth-Method";
    public static final String HEADER_PROFILE = "x-profile-id";

    public static final String AUTH_METHOD_SESSION_ID = "S_ID";

    /**
     * The result is not wrapped in Response, so the whole list is emitted on success and any
     * non-2xx status fails the Single with an HTTP error.
     */
    @Headers
    ({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET("api/cs-mobile/bookmark-manager/{version}/getAllBookmarks")
    Single<List<BookMarkResponseDto>> getBookmarks(@Header(HEADER_AUTHORIZATION) String authorization,
                                              @Path("version") String version,
                                              @Header(HEADER_AUTH_METHOD) String authMethod,
                                              @Header(HEADER_PROFILE) String profileId);

    /**
     * The genref id is placed as a semicolon matrix parameter inside the path. As a
     * default-encoded path value, a "/" or "?" in it is percent-encoded rather than splitting the
     * URL. The Response wrapper lets the caller read a non-2xx status without an error signal.
     */
    @Headers
    ({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET("api/cs-mobile/bookmark-manager/{version}/getBookmark;genref={genrefId}")
    Single<Response<BookMarkResponseDto>> getBookmark(@Header(HEADER_AUTHORIZATION) String authorization,
                                                 @Path("version") String version,
                                                 @Header(HEADER_AUTH_METHOD) String authMethod,
                                                 @Path("genrefId") String genrefId,
                                                 @Header(HEADER_PROFILE) String profileId);

    /**
     * This uses the same genref matrix form as getBookmark, but on the bookmarks path and with a
     * list as the result. A null genrefId or version makes Retrofit throw while building the
     * request, because path values may not be null.
     */
    @Headers
    ({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET("api/cs-mobile/bookmark-manager/{version}/bookmarks;genref={genrefId}")
    Single<Response<List<BookMarkResponseDto>>> fetchBookmarks(@Header(HEADER_AUTHORIZATION) String authorization,
                                                          @Path("version") String version,
                                                          @Header(HEADER_AUTH_METHOD) String authMethod,
                                                          @Path("genrefId") String genrefId,
                                                          @Header(HEADER_PROFILE) String profileId);

    /**
     * The DTO is serialized by the registered converter as the request body. The reply body is
     * returned raw as an OkHttp ResponseBody, which the reader must close.
     */
    @Headers({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @POST("api/cs-mobile/bookmark-manager/{version}/saveBookmark")
    Single<Response<ResponseBody>> saveBookmark(@Header(HEADER_AUTHORIZATION) String authorization,
                                    @Path("version") String version,
                                    @Header(HEADER_AUTH_METHOD) String authMethod,
                                    @Body BookMarkResponseDto bookmarkRequest,
                                    @Header(HEADER_PROFILE) String profileId);

}

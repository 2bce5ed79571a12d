/*
 * Declares a suspend-style form of the single-bookmark lookup. It reuses BookmarkRestService's
 * header-name constants, so both interfaces send identical header names.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface NewBookmarkRestService {
    /**
     * The path template matches BookmarkRestService.getBookmark. The Response reaches the caller
     * through the continuation, so a non-2xx status is a value, not an exception.
     */
    @Headers
    ({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET("api/cs-mobile/bookmark-manager/{version}/getBookmark;genref={genrefId}")
    Object newGetBookmark(@Header(BookmarkRestService.HEADER_AUTHORIZATION) String token,
                          @Path("version") String apiVersion,
                          @Header(BookmarkRestService.HEADER_AUTH_METHOD) String authMethod,
                          @Path("genrefId") String genrefId,
                          @Header(BookmarkRestService.HEADER_PROFILE) String profileId,
                          Continuation<? super Response<BookMarkResponseDto>> continuation);
}

/*
 * Retrofit endpoint that POSTs a bookmark as JSON and emits the server's reply through an RxJava
 * Single; BookMarkResponseDto serves as both request body and response type.
 */
package com.seltetor.now.android.repository.reporting.savebookmarknewrepository;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SaveBookmarkServiceNew {

    /**
     * The version argument fills the URL path segment, while authorization, auth method and
     * profile id go out as per-call headers beside the two fixed ones.
     */
    @Headers({"api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"})
    @POST("api/cs-mobile/bookmark-manager/{version}/saveBookmark")
    Single<BookMarkResponseDto> saveBookmark(@Header("Authorization") String authorizationHeader,
                                                  @Path("version") String version,
                                                  @Header("X-Auth-Method") String oauth,
                                                  @Body BookMarkResponseDto bookMarkRequestDto,
                                                  @Header("x-profile-id") String profileId);
}

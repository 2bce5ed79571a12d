/*
 * Retrofit declarations for adding to, removing from and reading a watchlist. Each call targets
 * the full URL passed as the endpoint argument rather than a fixed path. Every call carries the
 * access token and profile id as headers, plus the same two fixed headers, and emits one result or
 * an error.
 */
package com.seltetor.now.android.repositories.watchlist;

import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface WatchlistAddRemoveService {

  @POST
  @Headers({ "api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8" })
  Single<PreferenceDto> addToWatchlist(@Header("Authorization") String accessToken,
                                       @Url String endpoint,
                                       @Header("x-profile-id") String profileId,
                                       @Body RequestBody requestBody);

  /**
   * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP form with hasBody
   * is used to send the JSON payload with a DELETE.
   */
  @HTTP(method = "DELETE", hasBody = true)
  @Headers({ "api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8" })
  Single<PreferenceDto> removeFromWatchlist(@Header("Authorization") String accessToken,
                                            @Url String endpoint,
                                            @Header("x-profile-id") String profileId,
                                            @Body RequestBody requestBody);

  /**
   * Unlike the add and remove calls, this response is wrapped in PreferencesResponse, whose
   * preferences field holds the PreferenceDto.
   */
  @GET
  @Headers({ "api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8" })
  Single<PreferencesResponse> getWatchlistInfo(@Header("Authorization") String accessToken,
                                               @Url String endpoint,
                                               @Header("x-profile-id") String profileId);
}

/*
 * Retrofit declaration of a GET request that puts the type and id into the path and sends the
 * access token and profile id as headers, plus two fixed headers. The response body is converted
 * to an UpdateWatchButtonModel and emitted once.
 */
package com.seltetor.now.android.repositories.updatewatchbuttoninfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface UpdateWatchButtonService {
    /**
     * The returned Single runs the request on subscription and fails instead of emitting when the
     * call fails.
     */
    @GET("api/dstv_now/continue_watching/{type}/{id}/info")
    @Headers({ "api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8" })
    Single<UpdateWatchButtonModel> fetchContinueWatchingInfo(@Header("Authorization") String accessToken,
                                                                    @Header("x-profile-id") String profileId,
                                                                    @Path("type") String type,
                                                                    @Path("id") String id);
}

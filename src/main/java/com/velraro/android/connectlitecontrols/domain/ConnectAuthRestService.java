/*
 * Declares a Retrofit POST that sends a JSON access-token refresh request and delivers the parsed
 * refresh response as an RxJava Single.
 */
package com.velraro.android.connectlitecontrols.domain;

import com.velraro.android.connectlitecontrols.domain.json.AccessTokenRefreshRequestDto;
import com.velraro.android.connectlitecontrols.domain.json.AccessTokenRefreshResponseDto;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ConnectAuthRestService {

    @Headers("Content-Type: application/json")
    @POST("connect/connect-authtoken/v2/accesstoken/refresh")
    Single<AccessTokenRefreshResponseDto> refreshAccessTokenJWT(@Body AccessTokenRefreshRequestDto request);

}

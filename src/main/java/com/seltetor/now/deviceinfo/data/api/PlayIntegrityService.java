/*
 * Declares two coroutine-style Retrofit calls that send their value only as a query parameter: one
 * sends a platform id and gets a String body, the other sends a token and gets a Boolean.
 */
package com.seltetor.now.deviceinfo.data.api;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlayIntegrityService {
    /**
     * The trailing Continuation makes Retrofit treat each method as a suspend call.
     */
    @Headers({"api-consumer: ExampleAppAndroid","Content-Type: application/json;charset=UTF-8"})
    @POST("api/android_integrity/nonce")
    Object getIntegrityNonce(@Query("platform_id") String platformId,
                          Continuation<? super Response<String>> cont
    );

    @Headers({"api-consumer: ExampleAppAndroid", "Content-Type: application/json;charset=UTF-8"})
    @POST("api/android_integrity/verifyToken")
    Object sendIntegrityToken(
            @Query("token") String token,
            Continuation<? super Response<Boolean>> cont
    );
}

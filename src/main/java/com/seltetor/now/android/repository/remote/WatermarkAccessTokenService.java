/*
 * Declares one POST that obtains a WatermarkAccessToken for a channel tag, sent with authorization
 * and profile headers. A Companion holder repeats the header names.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.WatermarkAccessToken;

import io.reactivex.Single;

import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WatermarkAccessTokenService {
    String HEADER_AUTHORIZATION = "Authorization";
    String HEADER_PROFILE = "x-profile-id";
    Companion Companion = new Companion();

    /**
     * The second argument, named authorization, is sent as the x-profile-id header. The channel
     * tag goes in the query string and is dropped if null. The POST carries no body.
     */
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    @POST("api/dstv_now/play_stream/access_token")
    Single<WatermarkAccessToken> getAccessToken(@Header(HEADER_AUTHORIZATION) String token,
                                           @Header(HEADER_PROFILE) String authorization,
                                           @Query("channel_tag") String channelTagId);

    /**
     * The private constructor makes the interface's Companion field the only instance. These
     * values are kept separately from the interface constants, so the two sets must be changed
     * together.
     */
    public final class Companion {
        public static final String HEADER_AUTHORIZATION = "Authorization";
        public static final String HEADER_PROFILE = "x-profile-id";

        private Companion() {}
    }


}

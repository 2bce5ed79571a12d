/*
 * Retrofit interface with one call, a JSON POST of a credentials request that returns a Call for
 * the caller to execute or enqueue.
 */
package com.velraro.android.connectlitecontrols.data;

import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsRequest;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Connect credentials endpoint, relative to the config's web URL.
 */
public interface ConnectRetrofitService {

    /**
     * The fixed header declares a JSON body on every request made through this method.
     */
    @Headers("Content-Type: application/json")
    @POST("connect/connect-credentials/v1/confirm")
    Call<ConfirmCredentialsResponse> confirmCredentials(@Body ConfirmCredentialsRequest request);
}

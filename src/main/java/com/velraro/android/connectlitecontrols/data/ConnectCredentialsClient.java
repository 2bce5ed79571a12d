/*
 * Builds one OkHttp client and a Retrofit service rooted at the configured web URL, then uses them
 * to confirm a user's credentials. confirmCredentials packs the user, password, a fixed device
 * type, a fixed ttlsec and the local IP address into a request. It sends the request synchronously
 * and returns the parsed body on success or throws IOException otherwise.
 */
package com.velraro.android.connectlitecontrols.data;

import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.auth.EndpointConfig;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsRequest;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import lib.network.retry.RetryInterceptor;
import app.analytics.UserAgentInterceptor;
import app.security.NetworkAddress;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ConnectCredentialsClient implements ConnectCredentialsApi {
    private ConnectRetrofitService service;
    private OkHttpClient httpClient;

    public ConnectCredentialsClient(EndpointConfig config) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE this interceptor logs nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp's built-in silent retry on connection failure is disabled here.
        builder.retryOnConnectionFailure(false);
        // Interceptors run in the order they are added, so logging sees each request first.
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(UserAgentInterceptor.getInstance());
        builder.addInterceptor(new RetryInterceptor());
        builder.addInterceptor(AppSingletons.getHelper());

        httpClient = builder.build();

        // The trailing "/" lets Retrofit resolve relative endpoint paths against the base URL; a
        // configured URL that already ends in "/" would get a second one.
        Retrofit retrofit = new Retrofit.Builder().client(httpClient)
                .baseUrl(config.getWebUrl() + "/")
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

        service = retrofit.create(ConnectRetrofitService.class);
    }

    @Override
    public ConfirmCredentialsResponse confirmCredentials(final String user, String password) throws IOException {
        // Constructor order is username, password, deviceType, ttlsec, clientIp, so "android"
        // becomes deviceType and 2628000 becomes ttlsec.
        ConfirmCredentialsRequest request = new ConfirmCredentialsRequest(user, password,
                "android", 2628000L, NetworkAddress.getLocalIpAddress(true));

        // execute() blocks the calling thread until the HTTP exchange finishes, so this method
        // must not run on Android's main thread.
        Response<ConfirmCredentialsResponse> response = this.service.confirmCredentials(request).execute();
        if (response.isSuccessful()) {
            return response.body();
        } else {
            // Any non-2xx status ends up here as an IOException with no message, and the status
            // code and error body are discarded.
            throw new IOException();
        }
    }
}

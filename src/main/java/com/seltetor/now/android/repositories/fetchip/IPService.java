package com.seltetor.now.android.repositories.fetchip;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface IPService {
    /**
     * An absolute URL, so Retrofit ignores the configured base URL for this call.
     */
    @GET("https://api64.ipify.org/?format=json")
    Single<IpResponse> getPublicIp();
}

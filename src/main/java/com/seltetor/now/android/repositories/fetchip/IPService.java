package com.seltetor.now.android.repositories.fetchip;

import g.b.z;

import retrofit2.http.GET;

public interface IPService {
    /**
     * An absolute URL, so Retrofit ignores the configured base URL for this call.
     */
    @GET("https://api64.ipify.org/?format=json")
    z<IpResponse> getPublicIp();
}

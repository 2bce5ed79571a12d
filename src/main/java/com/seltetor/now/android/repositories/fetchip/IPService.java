/*
 * Retrofit endpoint that sends a GET to a full URL given by the caller and parses the body into
 * IpResponse.
 */
package com.seltetor.now.android.repositories.fetchip;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IPService {
    @GET
    Single<IpResponse> getPublicIp(@Url String url);
}

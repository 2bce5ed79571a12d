/*
 * Declares one Retrofit call that reads the home device details, sending only the Authorization
 * token and no profile header.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.HomeDevice;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Single;

/**
 * The decoder linked to the signed-in account.
 */
public interface HomeDevicesRestService {

    @GET("api/cs-mobile/home-devices/details")
    Single<HomeDevice> getHomeDeviceDetails(@Header("Authorization") String token);
}

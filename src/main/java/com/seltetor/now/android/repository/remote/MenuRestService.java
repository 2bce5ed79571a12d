/*
 * Declares one Retrofit call that fetches the navigation menu as raw text, selected by
 * subscription package, platform id, country code and revision query parameters.
 */
package com.seltetor.now.android.repository.remote;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Single;

public interface MenuRestService {
    String HEADER_AUTHORIZATION = "Authorization";

    String PARAM_PLATFORM_ID = "platform_id";

    String COUNTRY_CODE = "country_code";
    String REVISION = "revision";
    String SUBSCRIPTION_PACKAGE = "subscription_package";


    /**
     * A String result needs a scalars-type converter on the Retrofit instance. revision is an int,
     * so it is always sent, while a null string query is left out of the URL.
     */
    @GET("api/navigation_menu")
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    Single<String> getMenus(
            @Header(HEADER_AUTHORIZATION) String token,
            @Query(value = SUBSCRIPTION_PACKAGE) String subscription_package,
            @Query(value = PARAM_PLATFORM_ID) String platform_id,
            @Query(value = COUNTRY_CODE) String country_code,
            @Query(value = REVISION) int revision);
}

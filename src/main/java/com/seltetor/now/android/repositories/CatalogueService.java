/*
 * Retrofit interface for a catalogue GET whose full URL comes from the caller through @Url. It
 * sends the authorization value and active profile id as headers, along with fixed consumer and
 * content-type headers.
 */
package com.seltetor.now.android.repositories;

import com.seltetor.now.android.pojos.rest.catalog.CatalogListDto;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Url;

/**
 * Retrofit service for accessing the VOD catalogue
 */

interface CatalogueService {

    @GET
    @Headers({"api-consumer: DStvNowAndroid", "Content-Type: application/json;charset=UTF-8"})
    Single<CatalogListDto> getVodCatalogue(@Header("Authorization") String token, @Url String catalogEndpoint, @Header("x-profile-id") String activeProfileId);

}

package com.seltetor.now.settings.repository.api.service;

import com.seltetor.now.settings.repository.flagr.dto.FlagrConfigsResponse;
import com.seltetor.now.settings.repository.flagr.dto.FlagrRequest;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * REST API interface for fetching Flagr configurations
 */
public interface FlagrService {

    /**
     * Retrieves the Flagr configurations.
     *
     * @param baseUrl     the URL to post the request to
     * @param flagrtRequest the request describing the entity
     * @return a {@link FlagrConfigsResponse} containing the configurations
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST
    Single<FlagrConfigsResponse> getFlagrConfigs(@Url String baseUrl, @Body FlagrRequest flagrtRequest);
}

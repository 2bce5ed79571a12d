/*
 * Posts a raw request body to a URL the caller supplies in full, and returns the raw response as a
 * Deferred.
 */
package com.seltetor.now.deviceinfo.data.api;

import kotlinx.coroutines.Deferred;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ProvisioningService {
    @POST
    Deferred<Response<ResponseBody>> widevineProvisioning(
            @Url String url,
            @Body RequestBody requestBody
    );
}

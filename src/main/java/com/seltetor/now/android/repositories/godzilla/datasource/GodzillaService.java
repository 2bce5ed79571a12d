/*
 * Retrofit call that returns GodzillaStatus from /godzilla.json. The leading slash resolves
 * against the host root and drops any path in the base URL.
 */
package com.seltetor.now.android.repositories.godzilla.datasource;

import com.seltetor.now.android.repositories.godzillarepo.model.GodzillaStatus;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GodzillaService {

    @GET("/godzilla.json")
    Call<GodzillaStatus> getGodzillaStatus();

}

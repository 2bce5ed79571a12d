package com.welredor.android.event.api

import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Natural-language analysis of the page at a url.
 */
interface WatsonApi {
    @GET("watson")
    fun getWatsonInformation(@Query("url") url: String, @Query("cache") cache: Boolean): Single<WatsonInformation>
}

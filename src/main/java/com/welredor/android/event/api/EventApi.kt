package com.welredor.android.event.api

import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface EventApi {
    /**
     * Sends a batch of events; the response holds one result per event, in order.
     */
    @POST("events")
    fun trackEvents(@Query("edge") edgeOnly: Boolean, @Body events: List<TrackEventBody>): Single<List<TrackBatchEventResponse>>

    /**
     * A user's events known to the server, from [since] (ISO-8601) on when given.
     */
    @GET("events")
    fun getEvents(@Query("userId") userId: String, @Query("since") since: String?): Single<List<GetEventResponse>>

    @GET("geo")
    fun getGeoInformation(): Single<GeoIspInformation>
}

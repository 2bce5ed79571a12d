package com.welredor.android.state.api

import com.welredor.android.state.api.model.StateBody
import com.welredor.android.state.api.model.StateResponse
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface QueryStateApi {
    /**
     * Sends the delta of the query states since the body's timestamp; the answer is the external
     * state to apply and the server's timestamp of this sync.
     */
    @POST("state")
    fun synchroniseState(
        @Body body: StateBody,
        @Query("includeUnseenEvents") includeUnseenEvents: Boolean
    ): Single<StateResponse>

    /**
     * Sends the state migrated from the legacy event sync once.
     */
    @POST("state/legacy")
    fun synchroniseLegacyState(@Body body: StateBody, @Query("consent") consent: Boolean): Single<ResponseBody>
}

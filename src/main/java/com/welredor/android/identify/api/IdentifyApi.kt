package com.welredor.android.identify.api

import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sends the user's aliases; the response names the user id the server knows them under.
 */
interface IdentifyApi {
    @POST("identify")
    fun identify(@Body body: IdentifyBody): Single<IdentifyResponse>
}

package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Third-party data: segments by provider for the user's aliases, and usage reports.
 */
interface ThirdPartyDataApi {
    @POST("thirdparty/data")
    fun getData(@Body body: ThirdPartyDataBody): Single<Map<String, List<String>>>

    @POST("thirdparty/usage")
    fun reportUsage(@Body body: ThirdPartyDataUsageBody): Completable
}

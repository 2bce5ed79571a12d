package com.welredor.android.internal.errorreporting.api

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The SDK's own error reports, sent in batches.
 */
interface ErrorsApi {
    @POST("errors")
    suspend fun reportError(@Body errors: List<ErrorReportBody>): Response<Unit>
}

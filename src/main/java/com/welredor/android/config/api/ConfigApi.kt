/*
 * Retrofit interface that GETs a workspace's SDK configuration as an RxJava Single, relative to
 * the base URL.
 */
package com.welredor.android.config.api

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The SDK configuration of a workspace.
 */
interface ConfigApi {
    @GET("workspaces/{workspaceId}/config")
    fun getConfiguration(@Path("workspaceId") workspaceId: String): Single<SdkConfiguration>
}

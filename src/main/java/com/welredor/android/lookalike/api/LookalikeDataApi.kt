/*
 * Retrofit endpoint that fetches one workspace's lookalike data as a single result, with the
 * workspace id placed into the request path.
 */
package com.welredor.android.lookalike.api

import com.welredor.android.engine.model.LookalikeData
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface LookalikeDataApi {
    @GET("workspaces/{workspaceId}/lookalikes")
    fun getLookalikes(@Path("workspaceId") workspaceId: String): Single<LookalikeData>
}

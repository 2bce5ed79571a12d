/*
 * Wraps another ConfigApi so that each successful fetch is saved in the TypedStore under its
 * workspace id. A failed fetch is answered from that store instead. The stored value is used only
 * when RetryPolicy accepts the error and a value was saved before.
 */
package com.welredor.android.config

import arrow.core.some
import arrow.core.toOption

import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.storage.TypedStore

import io.reactivex.Single

internal class CachingConfigApi(
    private val api: ConfigApi,
    private val repository: TypedStore<SdkConfiguration>
) : ConfigApi {

    override fun getConfiguration(workspaceId: String): Single<SdkConfiguration> {
        return api.getConfiguration(workspaceId)
            .doOnSuccess { repository.putValue(workspaceId, it) }
            .onErrorResumeNext { throwable: Throwable ->
                handleError(workspaceId, throwable)
            }
    }

    // Uses the stored configuration when the error allows it, otherwise passes the error on
    private fun handleError(workspaceId: String, e: Throwable): Single<SdkConfiguration> {
        // filter turns the Option into None for errors that cannot be retried, flatMap swaps in
        // the stored value or None, and fold maps None back to the original error.
        return e.some()
            .filter { RetryPolicy.isRetryable(e) }
            .flatMap { repository.getValue(workspaceId).toOption() }
            .fold(
                { Single.error(e) },
                { Single.just(it) }
            )
    }
}

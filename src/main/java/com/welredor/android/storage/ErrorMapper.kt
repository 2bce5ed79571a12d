/*
 * Turns a Retrofit HTTP failure whose error body parses as a RequestError into a WelredorException
 * carrying the HTTP status code. Any other throwable, or a missing response, missing body,
 * unparseable body or null parse result, comes back unchanged.
 */
package com.welredor.android.storage

import arrow.core.Either
import arrow.core.NonFatal
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.model.RequestError
import com.squareup.moshi.JsonAdapter
import okio.buffer
import okio.source
import retrofit2.HttpException

@Suppress("NestedBlockDepth")
internal fun Throwable.mapError(errorAdapter: JsonAdapter<RequestError>): Throwable {
    return when (this) {
        is HttpException -> {
            response().toOption()
                .flatMap { it.errorBody().toOption() }
                .flatMap { body ->
                    val parsed = try {
                        Either.right(errorAdapter.fromJson(body.byteStream().source().buffer()))
                    } catch (t: Throwable) {
                        // Fatal errors are rethrown. Other parse failures become an empty result,
                        // so the original exception is returned.
                        if (!NonFatal(t)) throw t
                        Either.left(t)
                    }
                    parsed.toOption()
                }
                .flatMap { it.toOption() }
                .map { WelredorException(code(), it) }
                .getOrElse { this }
        }
        else -> this
    }
}

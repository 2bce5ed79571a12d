package com.welredor.android.network

import com.welredor.android.config.RetryPolicy
import io.reactivex.Flowable
import io.reactivex.SingleTransformer
import java.util.concurrent.TimeUnit

/**
 * Retries network calls that failed for a retryable reason (IOException or a 5xx status), waiting
 * 1, 2, 4, ... seconds between tries, up to [maxRetries] times; other errors pass at once.
 */
internal class NetworkErrorHandler(private val maxRetries: Int = 3) {

    fun <T> handleErrors(): SingleTransformer<T, T> = SingleTransformer { upstream ->
        upstream.retryWhen { errors ->
            errors.zipWith(Flowable.range(1, maxRetries + 1)) { error, attempt -> error to attempt }
                .flatMap { (error, attempt) ->
                    if (attempt > maxRetries || !RetryPolicy.isRetryable(error)) {
                        Flowable.error(error)
                    } else {
                        Flowable.timer(1L shl (attempt - 1), TimeUnit.SECONDS)
                    }
                }
        }
    }
}

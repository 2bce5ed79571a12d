package com.welredor.android.network

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.config.RetryPolicy
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher
import retrofit2.HttpException

/**
 * How the SDK's network calls fail: an error that may pass (IOException or a 5xx status, see
 * [RetryPolicy]) is retried, waiting [retryDelayMillis], then twice as long each time, up to
 * [maxRetries] times; other errors (4xx) pass at once. The message forms also log the error that
 * finally comes out.
 */
internal class NetworkErrorHandler(
    private val connectivityProvider: NetworkConnectivityProvider?,
    private val logger: Logger,
    private val maxRetries: Int = 3,
    private val retryDelayMillis: Long = 1000L
) {

    /**
     * Usable with compose (retries, then passes the error) and with onErrorResumeNext (logs the
     * error and passes it on).
     */
    inner class ErrorHandling<T>(private val message: (() -> String)?, private val forever: Boolean) :
        SingleTransformer<T, T>, Function<Throwable, SingleSource<T>> {

        override fun apply(upstream: Single<T>): SingleSource<T> =
            upstream.retryWhen { errors -> retries(errors, forever) }
                .doOnError { logFailure(it, message) }

        override fun apply(error: Throwable): SingleSource<T> {
            logFailure(error, message)
            return Single.error(error)
        }
    }

    private fun retries(errors: Flowable<Throwable>, forever: Boolean): Publisher<Long> {
        var attempt = 0
        return errors.flatMap { error ->
            attempt++
            if (!RetryPolicy.isRetryable(error) || (!forever && attempt > maxRetries)) {
                Flowable.error(error)
            } else {
                Flowable.timer(retryDelayMillis shl minOf(attempt - 1, 10), TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun logFailure(error: Throwable, message: (() -> String)?) {
        if (message != null) logger.logDebug(error, message)
    }

    fun <T> handleErrors(): ErrorHandling<T> = ErrorHandling(null, false)

    fun <T> handleErrors(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> handleError(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> handle(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> toFlowable(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> errorLoggingTransformer(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> logError(message: () -> String): ErrorHandling<T> = ErrorHandling(message, false)

    fun <T> errorHandlingTransformer(): ErrorHandling<T> = ErrorHandling(null, false)

    fun <T> handleNetworkError(): ErrorHandling<T> = ErrorHandling(null, false)

    fun <T> retryPolicy(): ErrorHandling<T> = ErrorHandling(null, false)

    fun retryOnError(shouldRetryForever: Boolean, message: () -> String): CompletableTransformer =
        CompletableTransformer { upstream ->
            upstream.toSingleDefault(Unit).compose(ErrorHandling<Unit>(message, shouldRetryForever)).ignoreElement()
        }

    /**
     * Retries as [handleErrors] does; a success comes out as Some, an error that may not be retried
     * (a 4xx status) as None, so its data is dropped; a retryable error still passes.
     */
    fun <T : Any> handleErrorsAsOption(): SingleTransformer<T, Option<T>> = SingleTransformer { upstream ->
        upstream.compose(ErrorHandling<T>(null, false))
            .map<Option<T>> { Some(it) }
            .onErrorResumeNext { error: Throwable ->
                if (RetryPolicy.isRetryable(error)) Single.error(error) else Single.just(None)
            }
    }

    /**
     * Logs the error; a 4xx error ends the call as done (its data is dropped) unless [retryOn4xx],
     * any other error passes on.
     */
    fun logError(retryOn4xx: Boolean, message: () -> String): Function<Throwable, CompletableSource> =
        Function { error ->
            logFailure(error, message)
            if (!retryOn4xx && error is HttpException && error.code() in 400..499) Completable.complete()
            else Completable.error(error)
        }

    fun retryOnFailure(message: () -> String): CompletableTransformer = CompletableTransformer { upstream ->
        upstream.toSingleDefault(Unit).compose(ErrorHandling<Unit>(message, false)).ignoreElement()
    }

    /**
     * A retryable error waits until the device is connected again, then the call is retried.
     */
    fun <T> retryWhenConnected(): SingleTransformer<T, T> = SingleTransformer { upstream ->
        upstream.retryWhen { errors ->
            errors.flatMap { error ->
                if (!RetryPolicy.isRetryable(error) || connectivityProvider == null) {
                    Flowable.error<Any>(error)
                } else {
                    connectivityProvider.observeNetworkConnectivity()
                        .filter { it == NetworkConnectivityProvider.ConnectivityStatus.CONNECTED }
                        .firstOrError()
                        .delay(retryDelayMillis, TimeUnit.MILLISECONDS)
                        .toFlowable()
                }
            }
        }
    }

    fun completable(upstream: Completable, message: () -> String): Completable = upstream.compose(retryOnFailure(message))

    /**
     * A suspending call with the same policy: retryable errors are retried after a growing delay.
     */
    suspend fun <T> retrying(block: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                attempt++
                if (!RetryPolicy.isRetryable(e) || attempt > maxRetries) throw e
                kotlinx.coroutines.delay(retryDelayMillis shl minOf(attempt - 1, 10))
            }
        }
    }
}

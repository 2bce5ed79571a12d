/*
 * Stores errors raised by the SDK as unpublished rows in the local error table. report collects
 * the current user id, SDK configuration and a short header taken from the script, and
 * pruneAndSave applies a rate limit over a sliding time window before inserting the row. Rows
 * older than that window are deleted on each report. The synchronized report method and an atomic
 * flag stop an error raised while reporting from being reported again.
 */
package com.welredor.android.reporting

import android.annotation.SuppressLint
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.UserIdSource
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.logging.Logger
import com.welredor.android.reporting.storage.ErrorDao
import com.welredor.android.error.ErrorEntity
import com.welredor.android.storage.Named
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

internal class ErrorReporter2(
    private val configProvider: ConfigSource,
    private val scriptProvider: UserIdSource,
    private val dao: ErrorDao,
    private val userIdProvider: IdentityProvider,
    private val userAgentProvider: Named,
    private val manufacturer: String,
    private val osVersion: String,
    private val appId: String,
    private val appVersion: String,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    private val reportingGuard = AtomicBoolean()

    @SuppressLint("CheckResult")
    @Synchronized
    override fun report(message: String, e: Throwable?) {
        // Errors from HTTP calls are not reported
        if (e is HttpException) return

        // Because report is synchronized, the flag can only be found set by a re-entrant call on
        // the same thread, for example when building or subscribing the chain reports an error in
        // turn; that call is logged and dropped.
        if (reportingGuard.get()) {
            logger.d(IllegalStateException("Loop detected")) { "Cycle detected when reporting error" }
            return
        }

        try {
            reportingGuard.set(true)
            // Each source contributes only its first value; a failing script lookup gives an empty
            // url instead of failing the whole report.
            val reporting = Singles
                .zip(
                    userIdProvider.userIdObservable().firstOrError(),
                    configProvider.configuration.firstOrError(),
                    scriptProvider.script.firstOrError().map { extractScriptBody(it) }.onErrorReturn { "" }
                )
                .flatMapCompletable { (userId, sdkConfig, script) -> pruneAndSave(message, e, userId, sdkConfig, script) }

            // The subscription is not kept; failures of the asynchronous work are only logged.
            reporting.subscribe({}, { t -> logger.d(t) { "Could not report error" } })
        } catch (t: Throwable) {
            logger.d(t) { "Unhandled exception starting reporting error" }
        } finally {
            reportingGuard.set(false)
        }
    }

    private fun pruneAndSave(
        message: String,
        e: Throwable?,
        userId: String,
        configuration: SdkConfiguration,
        script: String
    ): Completable {
        // errorTimeDelta is in seconds: with now at 1,000,000 ms and a delta of 60, the cut-off is
        // 940,000 ms.
        val cutOffDate = Date(currentTimeFunc() - configuration.errorTimeDelta * 1000L)

        // With a limit of 5, a sixth error inside the window finds count 5 and is not inserted,
        // yet pruning still runs.
        return dao.countErrorsSince(cutOffDate)
            .firstOrError()
            .doOnSuccess { count ->
                if (count < configuration.errorReportingLimit) {
                    val errorTime = Date(currentTimeFunc())

                    // take counts characters, so messages longer than 10240 characters are cut to
                    // that length.
                    val truncatedMessage = message.take(MAX_MESSAGE_LENGTH)
                    val stackTrace = e?.stackTraceOf()

                    val userAgent = userAgentProvider.name
                    val hostApp = "$appId ($appVersion)"
                    val title = "$manufacturer ($osVersion)"

                    dao.insert(
                        ErrorEntity(
                            timestamp = errorTime,
                            published = false,
                            userId = userId,
                            domain = hostApp,
                            title = title,
                            userAgent = userAgent,
                            errorMessage = truncatedMessage,
                            stackTrace = stackTrace,
                            url = script,
                            version = ERROR_VERSION
                        )
                    )
                }
                // Runs whether or not a row was inserted, so rows older than the window are
                // removed on each report.
                dao.deleteBefore(cutOffDate)
            }
            .ignoreElement()
    }

    private fun extractScriptBody(script: String): String =
        scriptHeaderPattern.find(script)
            .toOption()
            .map { it.groupValues[1].take(MAX_SCRIPT_BODY_LENGTH) }
            .getOrElse { "" }

    /**
     * Captures the full printed stack trace, including causes, and decodes the captured bytes as
     * UTF-8.
     */
    private fun Throwable.stackTraceOf(): String {
        val baos = ByteArrayOutputStream()
        printStackTrace(PrintStream(baos))
        return baos.toString("UTF-8")
    }

    companion object {
        private const val MAX_MESSAGE_LENGTH = 10240
        private const val MAX_SCRIPT_BODY_LENGTH = 100
        private const val ERROR_VERSION = "Android SDK v1.6.0-NON-MINIFIED (38)"

        private val scriptHeaderPattern = "/\\*\\! (.*) \\*/.*".toRegex(RegexOption.DOT_MATCHES_ALL)
    }
}

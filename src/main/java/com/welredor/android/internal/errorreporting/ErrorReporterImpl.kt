/*
 * Stores reported errors, one at a time, with platform, host app, device, user and script version
 * details added. report claims a shared atomic flag and takes the timestamp on the calling thread.
 * It then launches a coroutine on the given dispatcher. The coroutine finds the script version
 * within a five-second limit, builds an ErrorEntity and hands it to errorRecorder. The outcome is
 * only logged, and the flag is cleared in a finally block so the next report can run.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.UserIdSource
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.internal.errorreporting.ErrorRecorder.ErrorRecordResult
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.internal.errorreporting.db.model.HostApp
import com.welredor.android.logging.Logger
import com.welredor.android.platform.PlatformProvider
import com.welredor.android.reporting.ErrorReporter
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirstOrElse
import kotlinx.coroutines.withTimeout

internal class ErrorReporterImpl(
    private val errorRecorder: ErrorRecorder,
    private val userIdProvider: IdentityProvider,
    private val scriptProvider: UserIdSource,
    private val platformProvider: PlatformProvider,
    private val appName: String?,
    private val appVersion: String?,
    private val manufacturer: String?,
    private val osVersion: String?,
    private val logger: Logger,
    private val coroutineScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {
    // Only one report runs at a time; reports arriving meanwhile are dropped
    private val isReporting = AtomicBoolean(false)

    /**
     * Returns at once and does the work in a coroutine. A call made while another report is still
     * running is dropped, not queued.
     */
    override fun report(message: String, throwable: Throwable?) {
        if (isReporting.compareAndSet(false, true)) {
            // The time is read before launching, so it records when report was called rather than
            // when the coroutine starts.
            val date = Date(currentTimeFunc())
            coroutineScope.launch(dispatcher) {
                try {
                    // Any failure here, including the timeout, becomes an "Error: <class name>"
                    // string, so the error is still recorded without a script version.
                    val jsVersion = try {
                        // Wait at most five seconds for the script to become available
                        withTimeout(5_000) {
                            // A stream error turns into error text, and an empty stream gives "Not
                            // available". If jsVersionRegex matches, its last group is kept;
                            // otherwise the whole text is kept. Either way the result is cut to
                            // 100 characters, so a 5000-character script with no match keeps only
                            // its first 100 characters.
                            scriptProvider
                                .script
                                .onErrorReturn { "Error: ${it::class.qualifiedName}" }
                                .awaitFirstOrElse { "Not available" }
                                .let { script ->
                                    jsVersionRegex.find(script)
                                        .toOption()
                                        .map { it.groupValues.last() }
                                        .getOrElse { script }
                                }
                                .take(100)
                        }
                    } catch (t: Throwable) {
                        "Error: ${t::class.qualifiedName}"
                    }

                    // The message is capped at 10240 characters. A null manufacturer or OS version
                    // is replaced with placeholder text in the device string.
                    val result = errorRecorder.recordError(
                        ErrorEntity(
                            platform = platformProvider.getPlatform(),
                            sdkVersion = "v1.6.0-NON-MINIFIED (38)",
                            engineVersion = null,
                            jsVersion = jsVersion,
                            timeStamp = date,
                            userId = userIdProvider.userId(),
                            errorMessage = message.take(10240),
                            stackTrace = throwable?.stackTraceToString(),
                            additionalDetails = null,
                            hostApp = HostApp(appName, appVersion),
                            device = "${manufacturer ?: "Manufacturer unavailable"} (${osVersion ?: "OS version unavailable"})"
                        )
                    )

                    // Recorder failures and quota skips are only logged at debug level and are
                    // never rethrown to the caller.
                    when (result) {
                        is Either.Left -> when (val error = result.a) {
                            is ErrorRecordResult.Other ->
                                logger.logDebug(throwable) { "Could not add error to table: ${error.e}" }
                            ErrorRecordResult.ErrorRecordSkipped ->
                                logger.logDebug(throwable) { "Could not add error, error quota reached" }
                        }
                        is Either.Right ->
                            logger.logDebug(null) { "Error successfully added to database" }
                    }
                } catch (t: Throwable) {
                    // Catches anything thrown while building or recording the entity, so it is
                    // logged instead of leaving the coroutine.
                    logger.logDebug(throwable) { "Could not report error due to: $t" }
                } finally {
                    // Clearing the flag only here keeps it held for the whole report, and it is
                    // still cleared when the report fails.
                    isReporting.set(false)
                }
            }
        }
    }
}

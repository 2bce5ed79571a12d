package com.welredor.android.database

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.logging.Logger
import com.welredor.android.storage.Preference
import com.welredor.android.storage.indexed
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Keeps one session id per user and replaces it after the configured timeout passes without
 * activity.
 */
internal class SessionManager(
    private val lastActivityTimestampRepository: Preference<String>,
    private val sessionIdRepository: Preference<String>,
    private val userIdProvider: IdentityProvider,
    private val configProvider: ConfigSource,
    private val logger: Logger,
    private val sessionIdFunc: () -> String,
    private val currentTimeFunc: () -> Long
) : StateSource, Clearable {

    private val sessionChanges: BehaviorSubject<UserIdAndSessionId> = BehaviorSubject.create()

    /**
     * With nothing stored this is 0, so the first check treats the session as expired. A stored
     * value that is not a number throws here.
     */
    private var lastActivityTimestamp: Long = lastActivityTimestampRepository.get()
        .toOption()
        .map { it.toLong() }
        .getOrElse { 0L }

    /**
     * The empty string means no session has been created yet.
     */
    private var sessionId: String = sessionIdRepository.get()
        .toOption()
        .getOrElse { "" }

    private val userChanges: PublishSubject<Any> = PublishSubject.create()

    /**
     * Updates the last activity timestamp and re-checks the session.
     */
    @Synchronized
    override fun clear() {
        // Does nothing before any session id exists.
        if (sessionId == "") return

        // Written to storage so that a restart resumes from the latest activity.
        lastActivityTimestamp = currentTimeFunc()
        lastActivityTimestampRepository.set(lastActivityTimestamp.toString())

        // Re-emitting rebuilds the timeout stream from the new timestamp, which pushes expiry
        // back.
        userChanges.onNext(true)
    }

    override fun observeStates(): Observable<UserIdAndSessionId> = sessionChanges

    /**
     * Persists both values so that after a restart the same session resumes until it expires.
     */
    private fun refreshSessionId(): String {
        lastActivityTimestamp = currentTimeFunc()

        val newSessionId = sessionIdFunc()
        sessionId = newSessionId

        lastActivityTimestampRepository.set(lastActivityTimestamp.toString())
        sessionIdRepository.set(sessionId)

        logger.d(message = { "SESSION: session id is: $newSessionId" })

        return newSessionId
    }

    /**
     * Track the session id for the current user.
     *
     * When the session has expired, generate a new session id.
     * Subscribe to an interval stream based on the remaining session time. On every tick, re-generate the session and emit to
     * subscribed observers.
     *
     * Steps:
     * 1) Map UserId changes into a Pair, the Pair being the UserId, and the last activity timestamp
     * 2) When a user id change is detected, or the config changes, switch to a new stream. The stream maps values to a triple representing
     *    the UserId, the last session stamp, and the current session timeout
     * 3) While the current session id is within the timeout (current timestamp is less than timestamp + timeout) then deliver the currently
     *    stored session id to the subscriber. If the session id is out of date generate a new session, and store it. In
     *    either case map into a pair with the session id and the UserId. Emit to the subscriber this pair and also on the output of this
     *    function
     * 4) When the timeout occurs generate a new session, store it, and repeat until a user id change or config change occurs
     * 5) Only emit from step 3 when a new Pair emits not including duplicates
     *
     * @return a Completable enacting the above work. Caller must subscribe.
     */
    fun runSessionTracking(): Completable =
        // Step 1
        userIdProvider.observeUserId().indexed { _, emissionIndex ->
            if (emissionIndex > 0) {
                // The first user id reuses the stored session; each later user change starts a new
                // one.
                logger.d(message = { "SESSION: Refresh session id - user change" })
                refreshSessionId()
            } else {
                Unit
            }
        }.switchMap { createUserChangeStream(it) } // Step 1
            .switchMap { createSessionTimeoutStream(it) } // Step 2
            .switchMap { createSessionStream(it) } // Step 3
            .distinctUntilChanged() // Step 5
            .doOnNext { emitSessionChange(it) } // Step 3
            .ignoreElements()

    private fun emitSessionChange(userIdAndSessionId: UserIdAndSessionId) {
        sessionChanges.onNext(userIdAndSessionId)
    }

    // Step 1
    private fun createUserChangeStream(userId: String): Observable<Pair<String, Long>> =
        userChanges
            .startWith(true) // Trigger on start
            .map { createUserIdAndTimestamp(userId, it) }

    /**
     * Reads the field at each emission, so a bumped timestamp from clear() is used.
     */
    private fun createUserIdAndTimestamp(userId: String, any: Any): Pair<String, Long> =
        userId to lastActivityTimestamp

    // Step 2
    private fun createSessionTimeoutStream(userIdAndTimestamp: Pair<String, Long>): Observable<Triple<String, Long, Long>> {
        val (userId, timestamp) = userIdAndTimestamp

        // Only a changed timeout restarts the timer; repeated configs with the same value do not.
        return configProvider
            .observeConfiguration()
            .map { config -> config.toTimeoutMillis() }
            .distinctUntilChanged()
            .map { timeout -> combineWithTimeout(userId, timestamp, timeout) }
    }

    private fun combineWithTimeout(userId: String, timestamp: Long, timeout: Long) = Triple(userId, timestamp, timeout)

    // Step 3
    private fun createSessionStream(userIdTimestampAndTimeout: Triple<String, Long, Long>): Observable<UserIdAndSessionId> {
        val (userId, timestamp, timeout) = userIdTimestampAndTimeout

        // Example: timestamp 1_000_000, timeout 1_800_000, now 2_000_000 gives 800_000 ms left.
        // The first refresh comes after 800_000 ms, then every 1_800_000 ms.
        val withinTimeout = timestamp + timeout - currentTimeFunc()
        // At or past expiry, a new id is made now and the next refresh waits a full timeout.
        val initialIntervalDelay: Long = if (withinTimeout <= 0) {
            logger.d(message = { "SESSION: Refresh session id - expired" })
            refreshSessionId()
            timeout
        } else {
            withinTimeout
        }

        // Step 4
        return Observable
            .interval(initialIntervalDelay, timeout, TimeUnit.MILLISECONDS)
            .map { refreshSessionOnTimeout(it) }
            .startWith(sessionId)
            .map { toUserIdAndSessionId(userId, it) }
    }

    private fun refreshSessionOnTimeout(intervalTick: Long): String {
        logger.d(message = { "SESSION: Refresh session id - activity timeout" })
        return refreshSessionId()
    }

    private fun toUserIdAndSessionId(userId: String, sessionId: String): UserIdAndSessionId {
        return UserIdAndSessionId(
            userId = userId,
            sessionId = this.sessionId
        )
    }

    /**
     * 1800 seconds becomes 1_800_000 ms. The 1000L keeps the product a Long.
     */
    private fun SdkConfiguration.toTimeoutMillis() =
        this.sessionTimeoutSeconds * 1000L
}

/*
 * Streams query-state snapshots from the engine, diffs each against the last state sent for the
 * same user, and sends the delta to a remote API. It then either records the new local states or
 * applies the server's response back into the engine. observeQueryStates pairs snapshots with the
 * latest configuration, picks the persisted baseline and debounces them, and startSync drives the
 * diff, request and storage steps. Two preferences hold the shared state: the last-sent baseline
 * and the external state, both tied to a user id. Diffing and external-state updates run on the
 * engine's scheduler, while requests and preference writes run on the io scheduler. Errors go
 * through the network error handler with shouldRetryForever = true, and onErrorComplete ends the
 * stream quietly if one still escapes.
 */
package com.welredor.android.state

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Tuple4
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.DeviceIdProvider
import com.welredor.android.engine.SchedulerProvider
import com.welredor.android.engine.EngineSyncHandle
import com.welredor.android.engine.SyncStateSource
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.state.api.QueryStateApi
import com.welredor.android.state.api.model.StateBody
import com.welredor.android.state.api.model.StateResponse
import com.welredor.android.storage.Preference
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * currentTimeFunction is compared in milliseconds against configuration windows given in seconds,
 * so it must return milliseconds.
 */
internal class PersistedStateSynchronizer(
    private val lastSentStateRepository: Preference<PersistedState?>,
    private val externalStateRepository: Preference<Pair<String?, String?>?>,
    private val deviceIdProvider: DeviceIdProvider,
    private val configProvider: ConfigSource,
    private val api: QueryStateApi,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricTracker,
    private val currentTimeFunction: () -> Long
) : StateStoreFactory {

    override fun startSync(
        stateSyncEngine: EngineSyncHandle,
        queryStateProvider: SyncStateSource,
        engineScheduler: SchedulerProvider
    ): Completable {
        // Time from which the unseen events window is counted
        var lastFetchedUnseenEventsTime = 0L
        return queryStateProvider.observeQueryStates()
            .flatMapCompletable { (queryStates, queryStatePersistedState, config, hasUserChanged) ->
                Single.fromCallable { calculateDelta(stateSyncEngine, queryStates, queryStatePersistedState) }
                    .subscribeOn(engineScheduler.scheduler)
                    .flatMap { delta ->
                        val callTime = currentTimeFunction()
                        // Because the time starts at 0, the first snapshot with a normal clock
                        // value always fetches unseen events.
                        val timeSinceLastFetch = callTime - lastFetchedUnseenEventsTime
                        // With a 60 second window, a last fetch at 100000 and a call at 150000,
                        // 50000 is below 60000, so no fetch is made.
                        val shouldFetchUnseenEvents = timeSinceLastFetch >= config.unseenEventsWindowSeconds * 1000L

                        // The fetch time only moves forward when a fetch is requested, so skipped
                        // calls do not reset the window.
                        val newFetchTime = when {
                            shouldFetchUnseenEvents -> callTime
                            else -> lastFetchedUnseenEventsTime
                        }

                        // A user change forces a request even when the delta is empty, so the
                        // server sees the new user at once.
                        synchroniseStateRemote(
                            delta, queryStatePersistedState, hasUserChanged || shouldFetchUnseenEvents
                        ).map { it to newFetchTime }
                    }
                    .flatMapCompletable { (remoteState, fetchTime) ->
                        lastFetchedUnseenEventsTime = fetchTime
                        // None means no request was made, so the local states are stored under the
                        // old baseline timestamp.
                        when (remoteState) {
                            is None -> persistStateAsync(queryStatePersistedState, queryStates)
                            is Some -> applyStateResponse(
                                stateSyncEngine,
                                engineScheduler,
                                queryStatePersistedState.userId,
                                queryStates,
                                remoteState.t
                            )
                        }
                    }
            }
            .compose(networkErrorHandler.retryOnError(shouldRetryForever = true) { "Error synchronising state" })
            .onErrorComplete()
    }

    private fun applyStateResponse(
        stateSyncEngine: EngineSyncHandle,
        engineScheduler: SchedulerProvider,
        userId: String,
        queryStates: Map<String, StateSyncQueryState>,
        response: StateResponse
    ) =
        Single.fromCallable {
            // The response state is pushed into the engine under the updateExternal metric, and
            // the engine's result is what gets stored.
            metricTracker.track(
                { stateSyncEngine.setExternalState(response.state) },
                Metric.Companion::updateExternal
            )
        }
            .subscribeOn(engineScheduler.scheduler)
            .observeOn(Schedulers.io())
            .doOnSuccess { externalState ->
                externalStateRepository.value = userId to externalState
                // The baseline takes the server's timestamp, so the next StateBody tells the
                // server which state this delta builds on.
                lastSentStateRepository.value = PersistedState(
                    userId,
                    response.timestamp,
                    queryStates
                )
            }
            .ignoreElement()

    /**
     * The engine returns the delta as a string, and "{}" means nothing changed since the baseline.
     */
    private fun calculateDelta(
        stateSyncEngine: EngineSyncHandle,
        queryStates: Map<String, StateSyncQueryState>,
        queryStatePersistedState: PersistedState
    ) = metricTracker.track(
        { stateSyncEngine.diffState(queryStates, queryStatePersistedState.queryStates) },
        Metric.Companion::calculateDelta
    )

    private fun persistStateAsync(
        state: PersistedState,
        queryStates: Map<String, StateSyncQueryState>
    ) = Completable
        .fromAction {
            // The previous timestamp is kept because the server has not acknowledged these states.
            lastSentStateRepository.value = PersistedState(state.userId, state.timestamp, queryStates)
        }
        .subscribeOn(Schedulers.io())

    private fun synchroniseStateRemote(
        delta: String,
        state: PersistedState,
        fetchUnseenEvents: Boolean
    ): Single<Option<StateResponse>> =
        when {
            // No request is sent when there is no change and no unseen-events fetch is due.
            !fetchUnseenEvents && delta == "{}" -> Single.just(Option.empty<StateResponse>())
            else ->
                api.synchroniseState(
                    StateBody(
                        state.userId,
                        deviceIdProvider.deviceId.value,
                        delta,
                        state.timestamp
                    ),
                    includeUnseenEvents = fetchUnseenEvents
                ).compose(networkErrorHandler.handleErrorsAsOption())
        }.subscribeOn(Schedulers.io())

    private fun SyncStateSource.observeQueryStates(): Observable<Tuple4<Map<String, StateSyncQueryState>, PersistedState, SdkConfiguration, Boolean>> {
        var lastUserId: String? = null
        // withLatestFrom drops any snapshot that arrives before the configuration first emits.
        return syncStates.withLatestFrom(configProvider.observeConfiguration(), BiFunction { states, config -> states to config })
            .map { (stateSyncQueryStates, config) ->
                val userId = stateSyncQueryStates.first
                val queryStates = stateSyncQueryStates.second

                // A stored baseline is reused only for the same user, otherwise the sync starts
                // from an empty map with timestamp 0.
                val queryStatePersistedState = lastSentStateRepository.get().toOption().filter { it.userId == userId }
                    .getOrElse { PersistedState(userId, 0, emptyMap()) }

                // lastUserId starts as null, so the first snapshot with a non-null user id counts
                // as a user change.
                val hasUserIdChanged = userId != lastUserId
                lastUserId = userId

                // The user-change flag sets the debounce delay below: zero for a new user,
                // otherwise the configured debounceSeconds.
                Tuple4(queryStates, queryStatePersistedState, config, hasUserIdChanged)
            }
            .debounce { (_, _, config, hasUserIdChanged) ->
                Observable.timer(
                    if (hasUserIdChanged) 0L else config.debounceSeconds.toLong(),
                    TimeUnit.SECONDS
                )
            }
    }
}

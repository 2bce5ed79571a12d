/*
 * Posts legacy user state to the query-state API and removes it from local storage once it has
 * been sent. storeValue persists the latest (userId, legacyState) pair and queues it on a replay
 * subject. initialize first emits any pair left in storage, then the queued and future ones. Each
 * pair is posted in turn with the device id. The stored copy is cleared only if no newer pair has
 * replaced it in the meantime. Access to the repository is guarded by synchronizing on it.
 */
package com.welredor.android.state

import com.welredor.android.engine.DeviceIdProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.state.api.QueryStateApi
import com.welredor.android.state.api.model.StateBody
import com.welredor.android.storage.Preference
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

internal class DefaultLegacyStateSyncer(
    private val migratedLegacyStateRepository: Preference<Pair<String, String>>,
    private val deviceIdProvider: DeviceIdProvider,
    private val api: QueryStateApi,
    private val networkErrorHandler: NetworkErrorHandler
) : StateStore {

    /**
     * A ReplaySubject keeps every pair, so values stored before initialize is subscribed are still
     * synced.
     */
    private val legacyStateSubject = ReplaySubject.create<Pair<String, String>>()

    private fun persistedLegacyState(): Maybe<Pair<String, String>> =
        migratedLegacyStateRepository.get()?.let { Maybe.just(it) } ?: Maybe.empty()

    private fun synchroniseLegacyState(deviceId: String, userId: String, legacyState: String): Completable {
        val body = StateBody(
            user_id = userId,
            device_id = deviceId,
            state = legacyState,
            timestamp = 0L
        )
        return api.synchroniseLegacyState(body, consent = false).ignoreElement()
    }

    /**
     * Input is (userId, legacyState); output is (userId, legacyState, deviceId), which
     * synchroniseAndClear unpacks in a different argument order.
     */
    private fun toSyncPayload(userAndLegacy: Pair<String, String>) = Triple(
        userAndLegacy.first,
        userAndLegacy.second,
        deviceIdProvider.deviceId.value
    )

    /**
     * onErrorComplete turns any remaining error into completion, so concatMapCompletable moves on
     * to the next pair rather than ending.
     */
    private fun synchroniseAndClear(payload: Triple<String, String, String>) =
        synchroniseLegacyState(payload.third, payload.first, payload.second)
            .onErrorResumeNext(networkErrorHandler.logError(retryOn4xx = true) { "Error posting legacy state" })
            .doOnComplete { clearLegacyStateIfMatching(payload.first, payload.second) }
            .onErrorComplete()

    /**
     * For example, if (u, s1) is being posted and storeValue saves (u, s2), the comparison fails
     * and s2 stays stored for its own sync.
     */
    private fun clearLegacyStateIfMatching(userId: String, legacyState: String) {
        synchronized(migratedLegacyStateRepository) {
            if (migratedLegacyStateRepository.get() == userId to legacyState) {
                // Remove if still matches. i.e. we have not had another update
                migratedLegacyStateRepository.setValue(null)
            }
        }
    }

    /**
     * Persisting before emitting keeps the pair in storage until a matching sync clears it.
     */
    override fun storeValue(userId: String, legacyState: String) {
        val stateToStore = userId to legacyState

        synchronized(migratedLegacyStateRepository) {
            migratedLegacyStateRepository.setValue(stateToStore) // Persist
        }

        legacyStateSubject.onNext(stateToStore)
    }

    /**
     * concatMapCompletable posts pairs one at a time, in emission order.
     */
    override fun initialize(): Completable {
        return persistedLegacyState()
            .toObservable()
            .concatWith(legacyStateSubject)
            .subscribeOn(Schedulers.io())
            .map(::toSyncPayload)
            .concatMapCompletable(::synchroniseAndClear)
    }
}

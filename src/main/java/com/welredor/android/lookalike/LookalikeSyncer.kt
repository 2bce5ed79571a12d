/*
 * Keeps lookalike data current and publishes it through observeLookalikeData. sync() first fetches
 * from the API and persists the result; on failure it falls back to the stored copy or an empty
 * default. It then refetches, with retry, on session state changes. Distinct results feed a
 * BehaviorSubject, so nothing is published until sync() is subscribed.
 */
package com.welredor.android.lookalike

import com.welredor.android.database.StateSource
import com.welredor.android.database.UserIdAndSessionId
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.Preference
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

internal class LookalikeSyncer(
    private val workspaceId: String,
    private val api: LookalikeDataApi,
    private val sessionIdProvider: StateSource,
    private val repository: Preference<LookalikeData>,
    private val networkErrorHandler: NetworkErrorHandler
) : LookalikeProvider {

    /**
     * Replays the latest data to each new subscriber; it stays empty until sync has produced a
     * value.
     */
    private val updates = BehaviorSubject.create<LookalikeData>()

    private fun getFromCache(): Single<LookalikeData> = Single.fromCallable { readCache() }

    /**
     * A null from the preference becomes the shared default instance, which observeSessionChanges
     * recognises by reference.
     */
    private fun readCache(): LookalikeData = repository.get() ?: DEFAULT_VALUE

    private fun getFromNetworkWithCacheFallback(): Single<LookalikeData> =
        getLookalikesAndPersist()
            .onErrorResumeNext { getFromCache() }

    private fun fetchAndPersistWithRetry(): Single<LookalikeData> =
        getLookalikesAndPersist()
            .compose(networkErrorHandler.retryWhenConnected())

    private fun getLookalikesAndPersist(): Single<LookalikeData> =
        Single.defer { fetchFromApi() }
            .compose(networkErrorHandler.handle { "Error fetching lookalike data" })
            .doOnSuccess { lookalikeData ->
                storeData(lookalikeData)
            }

    private fun fetchFromApi(): SingleSource<LookalikeData> = api.getLookalikes(workspaceId)

    private fun storeData(data: LookalikeData) = repository.store(data)

    private fun observeSessionChanges(lookalikeData: LookalikeData): ObservableSource<LookalikeData> =
        sessionIdProvider
            .observeStates()
            // Only the default value means nothing was loaded yet, so the current session refreshes too
            .skip(if (lookalikeData === DEFAULT_VALUE) 0L else 1L)
            .switchMapSingle { refreshOnSession(lookalikeData, it) }
            .startWith(lookalikeData)

    private fun refreshOnSession(
        lookalikeData: LookalikeData,
        idAndSession: UserIdAndSessionId
    ): SingleSource<LookalikeData> =
        fetchAndPersistWithRetry()
            .onErrorResumeNext { throwable ->
                fallbackToStored(lookalikeData, throwable)
            }

    private fun fallbackToStored(
        lookalikeData: LookalikeData,
        throwable: Throwable
    ): SingleSource<LookalikeData> {
        return Single.just(lookalikeData)
    }

    private fun emitUpdate(data: LookalikeData) {
        updates.onNext(data)
    }

    override fun observeLookalikeData(): Observable<LookalikeData> = updates

    fun sync(): Completable =
        getFromNetworkWithCacheFallback()
            .toObservable()
            .flatMap { lookalikeData ->
                observeSessionChanges(lookalikeData)
            }
            .distinctUntilChanged()
            .doOnNext { emitUpdate(it) }
            .subscribeOn(Schedulers.io())
            .ignoreElements()

    companion object {
        private val DEFAULT_VALUE = LookalikeData(emptyList())
    }
}

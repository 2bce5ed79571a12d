package com.welredor.android.lookalike

import com.welredor.android.database.StateSource
import com.welredor.android.database.UserIdAndSessionId
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.Preference2
import g.b.b_2
import g.b.d0
import g.b.p0.a
import g.b.q
import g.b.v
import g.b.z

internal class LookalikeSyncer(
    private val workspaceId: String,
    private val api: LookalikeDataApi,
    private val sessionIdProvider: StateSource,
    private val repository: Preference2<LookalikeData>,
    private val networkErrorHandler: NetworkErrorHandler
) : LookalikeProvider {

    private val updates = a.e<LookalikeData>()

    private fun getFromCache(): z<LookalikeData> = z.t { readCache() }

    /**
     * The shared DEFAULT_VALUE instance is returned when nothing is stored, and identity checks
     * later depend on getting that exact instance.
     */
    private fun readCache(): LookalikeData = repository.get() ?: DEFAULT_VALUE

    private fun getFromNetworkWithCacheFallback(): z<LookalikeData> =
        getLookalikesAndPersist()
            .A { getFromCache() }

    private fun fetchAndPersistWithRetry(): z<LookalikeData> =
        getLookalikesAndPersist()
            .e(networkErrorHandler.retryWhenConnected())

    private fun getLookalikesAndPersist(): z<LookalikeData> =
        z.g { fetchFromApi() }
            .e(networkErrorHandler.handle { "Error fetching lookalike data" })
            .k { lookalikeData ->
                storeData(lookalikeData)
            }

    private fun fetchFromApi(): d0<LookalikeData> = api.getLookalikes(workspaceId)

    private fun storeData(data: LookalikeData) = repository.store(data)

    private fun observeSessionChanges(lookalikeData: LookalikeData): v<LookalikeData> =
        sessionIdProvider
            .observeStates()
            // Only the default value means nothing was loaded yet, so the current session refreshes too
            .skip(if (lookalikeData === DEFAULT_VALUE) 0L else 1L)
            .switchMapSingle { refreshOnSession(lookalikeData, it) }
            .startWith(lookalikeData)

    /**
     * A failed refresh falls back to the value this stream started from, not the latest fetched
     * one.
     */
    private fun refreshOnSession(
        lookalikeData: LookalikeData,
        idAndSession: UserIdAndSessionId
    ): d0<LookalikeData> =
        fetchAndPersistWithRetry()
            .A { throwable ->
                fallbackToStored(lookalikeData, throwable)
            }

    private fun fallbackToStored(
        lookalikeData: LookalikeData,
        throwable: Throwable
    ): d0<LookalikeData> {
        return z.v(lookalikeData)
    }

    private fun emitUpdate(data: LookalikeData) {
        updates.onNext(data)
    }

    override fun observeLookalikeData(): q<LookalikeData> = updates

    /**
     * Equal consecutive values reach observers only once. Updates are pushed as a side effect, and
     * the returned stream ends without carrying elements.
     */
    fun sync(): b_2 =
        getFromNetworkWithCacheFallback()
            .P()
            .flatMap { lookalikeData ->
                observeSessionChanges(lookalikeData)
            }
            .distinctUntilChanged()
            .doOnNext { emitUpdate(it) }
            .subscribeOn(g.b.o0.a.c())
            .ignoreElements()

    companion object {
        // Compared with === and not ==, so only this exact instance means nothing was loaded.
        private val DEFAULT_VALUE = LookalikeData(emptyList())
    }
}

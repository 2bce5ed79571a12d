/*
 * Fetches continue-watching info for a deep link by chaining the session ID from SessionManager,
 * the profile ID from the settings repository, and UpdateWatchButtonService. The public method
 * defers building that chain and wraps it in retryWhen with RetryOnAuthErrorFunction, so each
 * resubscription builds the chain again from current values. A missing profile ID becomes an
 * IllegalStateException error in the stream.
 */
package com.seltetor.now.android.repositories.updatewatchbuttoninfo

import app.network.di.NetworkModule
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UpdateWatchButtonRepositoryImpl(val loginRepository: SessionManager, private val updateWatchButtonService: UpdateWatchButtonService) : UpdateWatchButtonInfoRepository {

    /**
     * Returns null when the settings repository has no profile ID, and the caller turns that into
     * an error. The profile ID is read on each call, not cached.
     */
    private fun fetchContinueWatchingWithSession(deepLinkType: String, deepLinkValue: String, loginSession: String): Single<UpdateWatchButtonModel>? {
        return NetworkModule.provideSettingsRepository().getProfileId()?.let {
            updateWatchButtonService.fetchContinueWatchingInfo(loginSession, it, deepLinkType, deepLinkValue)
        }
    }

    private fun fetchWithLoginSession(deepLinkType: String, deepLinkValue: String): Single<UpdateWatchButtonModel?>? {
        // Null when SessionManager has no userIdObservable. Otherwise the session ID it emits is
        // passed to the service call, with subscription and results both on the IO scheduler.
        return loginRepository.userIdObservable?.subscribeOn(Schedulers.io())?.flatMap { sessionID ->
            fetchContinueWatchingWithSession(deepLinkType, deepLinkValue, sessionID)
                    ?: Single.error<UpdateWatchButtonModel>(IllegalStateException("No profile ID is available"))
        }?.observeOn(Schedulers.io())
    }

    override fun fetchContinueWatchingInfo(type: String, id: String): Single<UpdateWatchButtonModel?> {
        // defer runs fetchWithLoginSession again on every subscription, so whenever the retryWhen
        // handler resubscribes, the session ID and profile ID are read afresh instead of the first
        // chain being replayed.
        return Single.defer { fetchWithLoginSession(type, id) }
                .retryWhen(RetryOnAuthErrorFunction(loginRepository))

    }

}

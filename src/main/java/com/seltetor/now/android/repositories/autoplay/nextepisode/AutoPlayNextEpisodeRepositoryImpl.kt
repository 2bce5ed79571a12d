/*
 * Fetches autoplay details for the next episode. Each call reads the user id from the session
 * manager, then asks the service for the episode, passing that value as the session id together
 * with the current profile id. An auth error makes RetryOnAuthErrorFunction decide whether to
 * subscribe again.
 */
package com.seltetor.now.android.repositories.autoplay.nextepisode

import app.network.di.NetworkModule
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

class AutoPlayNextEpisodeRepositoryImpl(
    private val loginRepository: SessionManager,
    private val autoPlayNextEpisodeService: AutoPlayNextEpisodeService,
) : AutoPlayNextEpisodeRepository {

    override fun getNextAutoPlayInfo(id: String): Single<AutoPlayNextEpisodeModel> {
        return Single
            .defer {
                createNextEpisodeSingle(id)
            }
            .retryWhen(RetryOnAuthErrorFunction(loginRepository))
    }

    private fun createNextEpisodeSingle(id: String) =
        loginRepository
            .userIdObservable
            ?.subscribeOn(Schedulers.io())
            ?.flatMap {
                requestNextEpisodeInfo(id, it)
            }
            ?.observeOn(Schedulers.io())

    // Without a selected profile the request goes out without the profile header
    private fun requestNextEpisodeInfo(
        id: String,
        sessionId: String
    ): SingleSource<AutoPlayNextEpisodeModel>? {
        // The profile id is looked up again on every request.
        val profileId =
            NetworkModule.provideSettingsRepository().getProfileId()
        return autoPlayNextEpisodeService.getNextAutoPlayVideoInfo(sessionId, profileId, id)
    }
}

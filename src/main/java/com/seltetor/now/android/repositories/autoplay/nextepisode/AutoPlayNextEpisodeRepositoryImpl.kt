package com.seltetor.now.android.repositories.autoplay.nextepisode

import app.network.di.NetworkModule
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import g.b.d0
import g.b.o0.a
import g.b.z

class AutoPlayNextEpisodeRepositoryImpl(
    private val loginRepository: SessionManager,
    private val autoPlayNextEpisodeService: AutoPlayNextEpisodeService,
) : AutoPlayNextEpisodeRepository {

    override fun getNextAutoPlayInfo(id: String): z<AutoPlayNextEpisodeModel> {
        return z
            .g {
                createNextEpisodeSingle(id)
            }
            .D(RetryOnAuthErrorFunction(loginRepository))
    }

    /**
     * Evaluates to null when userIdObservable is null, since every step is a safe call.
     */
    private fun createNextEpisodeSingle(id: String) =
        loginRepository
            .userIdObservable
            ?.H(a.c())
            ?.p {
                // The emitted user id is passed on as the session id.
                requestNextEpisodeInfo(id, it)
            }
            ?.z(a.c())

    // Without a device id no request is made
    private fun requestNextEpisodeInfo(
        id: String,
        sessionId: String
    ): d0<AutoPlayNextEpisodeModel>? {
        // The device id is looked up again on every request.
        val deviceId =
            NetworkModule.provideSettingsRepository().getDeviceId() ?: return null
        return autoPlayNextEpisodeService.getNextAutoPlayVideoInfo(sessionId, deviceId, id)
    }
}

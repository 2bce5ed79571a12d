package com.seltetor.now.android.core.watermark

import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.watermark.WatermarkTokenService
import com.seltetor.now.android.pojos.WatermarkAccessToken
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import com.seltetor.now.android.repository.remote.WatermarkAccessTokenService
import g.b.z
import retrofit2.HttpException

class WatermarkAccessTokenRepository(
    private val watermarkAccessTokenService: WatermarkAccessTokenService,
    private val loginRepository: SessionManager
) : WatermarkTokenService {

    /**
     * If the session manager has no user id stream, the deferred lambda yields null instead of a
     * request.
     */
    override fun fetchAccessToken(channelTag: String, profileId: String): z<WatermarkAccessToken> {
        // The user id emitted by the session manager is sent to the service as its session id.
        val defer = z.g<WatermarkAccessToken> {
            loginRepository.userIdObservable
                ?.H(g.b.o0.a.c())
                ?.p { sessionId ->
                    watermarkAccessTokenService.getAccessToken(sessionId, profileId, channelTag)
                        // HTTP errors other than 401 are retried, at most three times
                        .C { counter, throwable -> counter < 3 && throwable is HttpException && throwable.code() != 401 }
                        .A { throwable -> z.m(throwable) }
                }
                ?.z(g.b.o0.a.c())
        }

        // The inner predicate excludes 401, so auth failures are left to this
        // RetryOnAuthErrorFunction built on the session manager.
        return defer.D(RetryOnAuthErrorFunction(loginRepository))
    }
}

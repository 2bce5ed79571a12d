/*
 * Fetches a watermark access token for a channel and profile, keyed by the session's user id. Each
 * subscription reads userIdObservable afresh and passes the id to the token call, which retries on
 * HTTP errors other than 401. The outer retryWhen with RetryOnAuthErrorFunction then decides
 * whether the whole chain runs again, including the user id lookup.
 */
package com.seltetor.now.android.core.watermark

import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.watermark.WatermarkTokenService
import com.seltetor.now.android.pojos.WatermarkAccessToken
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import com.seltetor.now.android.repository.remote.WatermarkAccessTokenService
import io.reactivex.Single
import retrofit2.HttpException

class WatermarkAccessTokenRepository(
    private val watermarkAccessTokenService: WatermarkAccessTokenService,
    private val loginRepository: SessionManager
) : WatermarkTokenService {

    override fun fetchAccessToken(channelTag: String, profileId: String): Single<WatermarkAccessToken> {
        // Deferring means every outer retry reads the user id again instead of reusing the first
        // one.
        val defer = Single.defer<WatermarkAccessToken> {
            loginRepository.userIdObservable
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.flatMap { sessionId ->
                    watermarkAccessTokenService.getAccessToken(sessionId, profileId, channelTag)
                        // HTTP errors other than 401 are retried, at most three times
                        .retry { counter, throwable -> counter < 3 && throwable is HttpException && throwable.code() != 401 }
                        .onErrorResumeNext { throwable -> Single.error(throwable) }
                }
                ?.observeOn(io.reactivex.schedulers.Schedulers.io())
        }

        // The retry decision is handed to RetryOnAuthErrorFunction, which gets the session
        // manager.
        return defer.retryWhen(RetryOnAuthErrorFunction(loginRepository))
    }
}

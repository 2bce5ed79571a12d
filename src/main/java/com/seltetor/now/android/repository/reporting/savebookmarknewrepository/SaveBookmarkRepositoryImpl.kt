/*
 * Sends a playback position to the server and announces it locally once it is saved. getBookmark
 * packs the time and genref into one BookMarkResponseDto, then defers the work so every
 * subscription reads a session id from loginRepository.userIdObservable and calls
 * saveBookmarkService.saveBookmark with it. Non-401 HTTP failures are retried inside that chain.
 * Every remaining error goes on unchanged to the outer RetryOnAuthErrorFunction, and only a final
 * success posts a BookMark on the EventBus.
 */
package com.seltetor.now.android.repository.reporting.savebookmarknewrepository

import app.network.di.NetworkModule
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.channel.RealmDataHolder
import com.seltetor.now.android.common.events.EventBus
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import com.seltetor.now.android.repository.realm.data.BookMark
import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto
import com.seltetor.now.settings.repository.AppPreferences
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

/**
 * Holds no mutable state of its own: both collaborators come in through the constructor, and each
 * getBookmark call builds its own Single.
 */
class SaveBookmarkRepositoryImpl(
    private val loginRepository: SessionManager,
    private val saveBookmarkService: SaveBookmarkServiceNew) :
    BookmarkRepository {

    override fun getBookmark(
        videoId: String?,
        genref: String?,
        timeInSeconds: Long
    ): Single<BookMarkResponseDto> {
        // Resolved when getBookmark is called, but apiVersionSegment and selectedQuality are read only
        // when the request is built for a session id.
        val settingsRepository = NetworkModule.provideSettingsRepository()
        // Built once per getBookmark call, so every retry and resubscription sends this same DTO
        // instance.
        val response = BookMarkResponseDto().apply {
            setTimeInSeconds(timeInSeconds)
            setGenref(genref)
        }

        // Nothing runs until subscription. Each resubscription triggered by retryWhen rebuilds the
        // chain and reads the session id again instead of reusing the one that failed.
        return Single.defer {
            saveBookmarkWithSession(
                this,
                settingsRepository,
                response,
                videoId,
                genref,
                timeInSeconds
            )
        }
            .retryWhen(RetryOnAuthErrorFunction(loginRepository))
    }

    /**
     * Returns null when userIdObservable is null, because every later step is reached through a
     * safe call.
     */
    private fun saveBookmarkWithSession(saveBookmarkRepositoryImpl: SaveBookmarkRepositoryImpl,
                                        settingsRepository: AppPreferences,
                                        response: BookMarkResponseDto,
                                        videoId: String?,
                                        genref: String?,
                                        timeInSeconds: Long): Single<BookMarkResponseDto>? {
        // flatMap turns each emitted session id into one save request, and the result is delivered
        // on the io scheduler.
        return saveBookmarkRepositoryImpl.loginRepository.userIdObservable
            ?.subscribeOn(Schedulers.io())
            ?.flatMap { sessionId ->
                saveBookmarkForSession(
                    saveBookmarkRepositoryImpl,
                    settingsRepository,
                    response,
                    videoId,
                    genref,
                    timeInSeconds,
                    sessionId
                )
            }
            ?.observeOn(Schedulers.io())
    }

    private fun saveBookmarkForSession(saveBookmarkRepositoryImpl: SaveBookmarkRepositoryImpl,
                                       settingsRepository: AppPreferences,
                                       response: BookMarkResponseDto,
                                       videoId: String?,
                                       genref: String?,
                                       timeInSeconds: Long,
                                       sessionId: String): SingleSource<BookMarkResponseDto> {
        return saveBookmarkRepositoryImpl.saveBookmarkService.saveBookmark(
            sessionId,
            settingsRepository.apiVersionSegment,
            "S_ID",
            response,
            settingsRepository.selectedQuality
        )
            .retry { counter, throwable ->
                shouldRetry(counter, throwable)
            }
            .onErrorResumeNext { throwable ->
                propagateError(throwable)
            }
            .doOnSuccess {
                // Runs after retry and onErrorResumeNext, so the event is posted once, only for
                // the attempt that finally succeeds, and never on error.
                postBookmarkEvent(videoId, genref, timeInSeconds)
            }
    }

    /**
     * The counter is 1 for the first failure. A 500 is retried at counter 1 and 2 and given up at
     * 3, so there are at most three attempts. A 401 or any non-HTTP error is passed on at once.
     */
    private fun shouldRetry(counter: Int, throwable: Throwable) =
        /* Only HTTP errors are retried;
         * Do not retry the save bookmark request if the user is not authenticated
         */
        throwable is HttpException && throwable.code() != 401 && counter < 3

    /**
     * Re-emits the same throwable, so the outer retryWhen sees the original error, including a
     * 401.
     */
    private fun propagateError(throwable: Throwable) = Single.error<BookMarkResponseDto>(throwable)

    /**
     * Converting seconds to seconds leaves the value unchanged, so 90 stays 90 in the posted
     * BookMark.
     */
    private fun postBookmarkEvent(
        videoId: String?,
        genref: String?,
        timeInSeconds: Long
    ) = EventBus.getInstance().post(
        RealmDataHolder(
            BookMark(
                videoId,
                genref,
                TimeUnit.SECONDS.convert(timeInSeconds, TimeUnit.SECONDS)
            )
        )
    )
}

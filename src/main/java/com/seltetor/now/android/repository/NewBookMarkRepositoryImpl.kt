/*
 * Loads one bookmark from the remote bookmark service as a suspend call. The user id is fetched by
 * blocking until the source emits it, then used as the session id, together with the API version
 * and device id from the settings repository. RemoteBookmarkMapper turns the Retrofit response
 * into a BookMark: a body gives the stored bookmark, and a recognised 404 gives a fresh one for
 * the video. Any other response throws.
 */
package com.seltetor.now.android.repository

import com.seltetor.now.android.repository.realm.data.BookMark
import com.seltetor.now.android.repository.remote.NewBookmarkRestService
import com.seltetor.now.android.repository.remote.json.BookMarkErrorResponseDto
import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto
import io.reactivex.exceptions.Exceptions
import app.network.di.NetworkModule
import com.seltetor.now.android.api.EditorialItemRepository
import com.seltetor.now.android.api.SessionManager
import retrofit2.Response
import java.io.IOException

class NewBookMarkRepositoryImpl(
    private val newBookmarkService: NewBookmarkRestService,
    private val loginRepository: SessionManager
) : EditorialItemRepository {


    override suspend fun getEditorialItem(videoId: String, genRefId: String): BookMark {
        // The two ids are swapped into the order that newGetRemoteBookMark takes, genRefId first.
        return newGetRemoteBookMark(genRefId, videoId);
    }


    private suspend fun newGetRemoteBookMark(genRefId: String, videoId: String): BookMark {


        // blockingGet waits on the calling thread until the user id arrives and rethrows any error
        // it gets.
        val sessionId = loginRepository.getUserIdObservable().blockingGet();

        val apiVersion = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().apiVersion;

        val response = newBookmarkService.newGetBookmark(
            sessionId,
            apiVersion,
            "S_ID",
            genRefId,
            getDeviceId()
        )
        // The mapper is created for each request so it can tag the result with this call's
        // genRefId and videoId.
        return RemoteBookmarkMapper(genRefId, videoId).apply(response)
    }


    private fun getDeviceId(): String? {
        return NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().deviceId;
    }



    private class RemoteBookmarkMapper(
        private val genRefId: String,
        private val videoId: String
    ) : io.reactivex.functions.Function<Response<BookMarkResponseDto>, BookMark> {


        override fun apply(response: Response<BookMarkResponseDto>): BookMark {

            // The videoId is set here on the mapped bookmark, so the result is tagged with the
            // video that was asked for.
            if (response.isSuccessful && response.body() != null) {
                val bookmark = BookMark.fromBookMarkResponse(response.body())
                bookmark.videoId = videoId
                return bookmark
            } else if (response.code() == 404) {
                try {
                    // A 404 counts as "no bookmark yet" only when its error body parses; otherwise
                    // it falls through to the generic failure below.
                    val notFound = BookMarkErrorResponseDto.parseError(response)
                    if (notFound != null) {
                        timber.log.Timber.d("BOOKMARK  [genRef: %s ] NOT FOUND IN REMOTE", genRefId);
                        return BookMark.forVideo(videoId, genRefId);
                    }
                } catch (e: IOException) {
                    timber.log.Timber.e(e, "BOOKMARK [genRef: %s ] FAILED IN REMOTE", genRefId);
                    // An error body that cannot be read is rethrown through Exceptions.propagate
                    // rather than treated as not found.
                    throw Exceptions.propagate(e)
                }
            }

            timber.log.Timber.d("BOOKMARK [genRef: %s] FAILED IN REMOTE %s", genRefId, response.errorBody());


            // The message is the string form of errorBody(), which reads "null" when there is no
            // error body.
            val error = Exception("" + response.errorBody());
            throw Exceptions.propagate(error);
        }
    }


}

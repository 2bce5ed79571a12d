/*
 * A LiveData of VideoDataState that fetches catch-up details for the current video id. setVideoId
 * stores the id and starts a load, onActive reloads, and onInactive cancels the request in flight.
 * Because each load first cancels the last one, at most one RxJava 1 subscription is held at a
 * time. A load emits a loading state, then an error state, or on success a state carrying the
 * video metadata, ad request and per-video metadata list.
 */
package com.seltetor.now.android.viewmodels

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.pojos.CatchupDetails
import com.seltetor.now.android.presentation.video.exo.VideoMetadata

import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CatchupViewModel : MutableLiveData<VideoDataState>() {
    /**
     * The single request in flight, replaced on each load.
     */
    private var subscription: Subscription? = null
    /**
     * A null or empty id makes loadDetails return before doing anything.
     */
    private var videoId: String? = null

    private fun cancelSubscription() {
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Cancelling before the new request stops an older response from overwriting the state for a
     * newer id. setVideoId calls this even when no observer is active.
     */
    private fun loadDetails() {
        if (TextUtils.isEmpty(videoId)) {
            return
        }

        cancelSubscription()
        setValue(VideoDataState.loading())

        // TextUtils.isEmpty returns true for null, so the early return above makes the !! hold
        // here.
        subscription = AppComponents.appManager.createCatchupRepository().getCatchupDetails(videoId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleSubscriber<CatchupDetails>() {
                override fun onSuccess(value: CatchupDetails?) {
                    // A null result returns early, so the loading state set above remains the
                    // current value.
                    val catchupDetails = value ?: return
                    val metadata = AppComponents.getInstance().videoMetadataRepository.toVideoMetadata(
                        catchupDetails.video, catchupDetails.program, AppSection.CATCHUP
                    )
                    val state = VideoDataState().apply {
                        this.metadata = metadata
                        this.adRequest = catchupDetails.video.adRequest
                    }
                    // Stays empty for live content, so state.videos is then an empty list.
                    val videosMetadata = mutableListOf<VideoMetadata>()
                    // For non-live content, also build metadata for every video of the first season
                    if (!metadata.isLiveFlag) {
                        // Only the first season's videos are converted; null results from
                        // toVideoMetadata are skipped by let.
                        catchupDetails.program?.seasons?.firstOrNull()?.videos?.forEach {
                            AppComponents.getInstance().videoMetadataRepository.toVideoMetadata(
                                it, catchupDetails.program, AppSection.CATCHUP
                            )?.let { metaItem -> videosMetadata.add(metaItem) }
                        }
                    }

                    state.videos = videosMetadata

                    setValue(state)
                }

                override fun onError(error: Throwable) {
                    setValue(VideoDataState.error(error))
                }
            })
    }

    /**
     * Each time an observer becomes active the details are fetched again, even if a state is
     * already held.
     */
    override fun onActive() {
        super.onActive()
        loadDetails()
    }

    override fun onInactive() {
        cancelSubscription()
        super.onInactive()
    }

    fun setVideoId(videoId: String?) {
        this.videoId = videoId
        loadDetails()
    }
}

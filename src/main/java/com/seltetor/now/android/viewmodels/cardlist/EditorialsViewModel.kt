/*
 * Holds a screen's editorial groups in a custom LiveData that loads them from the page API while
 * it has active observers, and tears down all network work when it loses them. A load replaces the
 * whole state, then starts two kinds of per-group refreshes: interval polling driven by each
 * group's last-updated value, and a single delayed refetch for personalised catchup groups. Both
 * feed PartialUpdateSubscriber, which swaps the returned group into the current state on the main
 * thread. Separate LiveData channels carry catchup details, bookmarks, card metadata and watermark
 * tokens, and a paging flow serves the items of the first personalised catchup group.
 */
package com.seltetor.now.android.viewmodels.cardlist

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.common.StringUtils
import com.seltetor.now.android.datastate.DataState
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemRelatedLink
import com.seltetor.now.android.model.continuewatching.DeleteContinueWatchingItem
import com.seltetor.now.android.pojos.CatchupDetails
import com.seltetor.now.android.pojos.SeasonItem
import com.seltetor.now.android.pojos.WatermarkAccessToken
import com.seltetor.now.android.pojos.rest.epg.ChannelEventDto
import com.seltetor.now.android.repository.realm.data.BookMark
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.utils.Pair
import com.seltetor.now.android.viewmodels.pagingsource.CatchupPagingSource
import com.seltetor.now.android.AppComponents
import app.network.di.NetworkModule
import io.reactivex.observers.DisposableSingleObserver
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Observable
import rx.SingleSubscriber
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.stream.Collectors

/**
 * Owns one EditorialsLiveData for the given URL; almost every public method either delegates to it
 * or classifies an EditorialItem by type.
 */
class EditorialsViewModel(editorialsUrl: String) : ViewModel() {

    /**
     * Network work starts in onActive and stops in onInactive, so a page with no observers does no
     * polling.
     */
    class EditorialsLiveData(private var editorialsUrl: String) : MutableLiveData<EditorialState>() {
        /**
         * Wrapped in SingleUseValue so a catchup result is meant to be handled once rather than
         * replayed to every new observer.
         */
        private val catchupLiveData = MutableLiveData<SingleUseValue<Pair<CatchupDetails,EditorialItem>>>()
        private val bookmarkLiveData = MutableLiveData<SingleUseValue<Pair<BookMark,CatchupDetails>>>()
        /**
         * Holds the updated item plus the card index passed to fetchContinueWatchingMetaData, so
         * the UI can redraw that one card.
         */
        private val cardInfoLiveData = MutableLiveData<Pair<EditorialItem, Int>>()
        private val watermarkTokenLiveData = MutableLiveData<String>()

        /**
         * Interval polls from scheduleRefresh; kept apart from partialSubscriptions, although
         * clearPartialSubscriptions empties both together.
         */
        private val refreshSubscriptions = CompositeSubscription()
        /**
         * Holds the delayed continue-watching timers and the group fetches they start.
         */
        private val partialSubscriptions = CompositeSubscription()
        private var fetchSubscription: Subscription? = null
        /**
         * Profile seen at the last fetchEditorials; a mismatch forces the loading state.
         */
        private var lastProfileId: String? = null

        /**
         * Shared sink for both refresh paths; the key is only used for logging.
         */
        private class PartialUpdateSubscriber(private val partialSubscriptionKey: String, private val owner: EditorialsLiveData) : Subscriber<EditorialGroup>() {
            override fun onCompleted() {
                Timber.i("partial update completed for %s", partialSubscriptionKey)
            }

            override fun onError(e: Throwable) {
                Timber.i("partial update error for %s", partialSubscriptionKey)
            }

            override fun onNext(group: EditorialGroup?) {
                Timber.i("partial update editorial: %s", partialSubscriptionKey)
                val previousState = owner.value
                // With no state yet there is nothing to patch, so the update is dropped.
                if (previousState == null) {
                    Timber.d("Previous state is null. Partial updates shouldn't be running.")
                    return
                }
                val groups = previousState.groups
                if (groups == null) {
                    return
                }
                // A non-null group goes through replaceGroup on the current state; a null emission
                // sets the whole LiveData value to null, not just that group.
                owner.value = if (group != null) previousState.replaceGroup(group) else null
            }
        }

        /**
         * One-shot timer using the continueWatchingDelay setting as milliseconds; map runs
         * fetchPartialUpdate as a side effect when the timer fires, and the timer is tracked so
         * clearing partial subscriptions cancels it before it fires.
         */
        fun scheduleContinueWatchingRefresh(editorialGroup: EditorialGroup) {
            val delay = NetworkModule.provideSettingsRepository().continueWatchingDelay

            val timerSubscription = Observable.timer(delay.toLong(), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).map { fetchPartialUpdate(editorialGroup, this, it) }.subscribe()
            partialSubscriptions.add(timerSubscription)
        }

        /**
         * Fetches the group by its title; errors become an empty stream, so a failure ends quietly
         * without reaching the subscriber's onError or changing the state.
         */
        private fun fetchPartialUpdate(editorialGroup: EditorialGroup, owner: EditorialsLiveData, tick: Long?) {
            val url = editorialGroup.title
            val title = editorialGroup.title
            val pageApi = AppComponents.getAppManager().pageApi
            val subscription = pageApi.getEditorialGroup(url).subscribeOn(Schedulers.io())
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PartialUpdateSubscriber(title, owner))

            owner.partialSubscriptions.add(subscription)
        }

        /**
         * Compares against the stored id and always overwrites it, so two calls in a row with the
         * same profile give true at most once. If both the stored id and the current id are null,
         * equalsNullSafe is used, so no change is reported.
         */
        private fun hasProfileChanged(): Boolean {
            val profileId = NetworkModule.provideSettingsRepository().profileId
            val hasChanged = !StringUtils.equalsNullSafe(profileId, lastProfileId)
            lastProfileId = profileId
            return hasChanged
        }

        /**
         * Each time an observer becomes active the groups are reloaded.
         */
        override fun onActive() {
            Timber.i("onActive")
            super.onActive()
            fetchEditorials()
        }

        override fun onInactive() {
            Timber.i("onInactive")
            // Cancels the main fetch and every timer so nothing keeps running while no observer is
            // attached.
            clearAllSubscriptions()
            super.onInactive()
        }

        /**
         * Public refresh entry point, also called from onActive and after deleting the last
         * continue-watching item.
         */
        fun fetchEditorials() {
            val profileChanged = hasProfileChanged()
            Timber.i("scheduleEditorialsFetch, profile changed: %s", profileChanged)

            // Existing groups stay on screen during a reload unless there are none yet or the
            // profile changed, in which case old content is replaced by a loading state.
            if (value == null || profileChanged) {
                value = EditorialState.ofLoading()
            }

            // Cancels any earlier fetch and all refresh timers before starting a new one, so only
            // one load's results and schedules are ever live.
            clearAllSubscriptions()
            fetchSubscription = AppComponents.getAppManager().pageApi
                .getEditorialGroups(editorialsUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<EditorialGroup>>() {
                    override fun onCompleted() {
                        Timber.v("onCompleted: editorials loaded")
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "onError: error loading editorials")
                        // A failed load replaces the whole state, including any groups shown
                        // before.
                        value = EditorialState.ofError(e)
                    }

                    override fun onNext(editorialGroups: List<EditorialGroup>?) {
                        Timber.v("onNext: loaded editorials")
                        value = EditorialState.ofGroups(editorialGroups)
                        // Refresh schedules belong to the previous group list, so they are dropped
                        // before new ones are set up for the fresh groups.
                        clearPartialSubscriptions()
                        editorialGroups?.forEach { screenEditorialGroup ->
                            if (screenEditorialGroup != null) {
                                // Personalised catchup groups get both the delayed
                                // continue-watching refresh and the normal interval refresh.
                                if (screenEditorialGroup.isPersonalisedCatchup) {
                                    scheduleContinueWatchingRefresh(screenEditorialGroup)
                                }
                                scheduleRefresh(screenEditorialGroup)
                            }
                        }
                    }
                })
        }

        /**
         * Loads catchup details for the item's continue-watching id and posts them with the item;
         * a null result is dropped and errors are only logged. The subscription is not tracked, so
         * clearing subscriptions does not cancel it.
         */
        fun getCatalogue(editorialItem: EditorialItem) {
            AppComponents.getAppManager().pageApi.getCatchupDetails(editorialItem.getContinueWatchingItem().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<CatchupDetails>() {
                        override fun onSuccess(catchupDetails: CatchupDetails?) {
                            if (catchupDetails != null) {
                                postCatchup(SingleUseValue(Pair(catchupDetails, editorialItem)))
                            }
                        }

                        override fun onError(error: Throwable) {
                            Timber.e(error, "Could not get program videos for - %s", editorialItem.getContinueWatchingItem().getId())
                        }
                    }
                )
        }

        /**
         * getLastUpdated is used as the polling period in seconds; for example, 60 means a request
         * every 60 s, each given a 30 s timeout.
         */
        private fun scheduleRefresh(group: EditorialGroup) {
            var originalTime = group.getLastUpdated()
            val groupId = group.title
            val title = group.title
            Timber.v("Scheduling editorial list refresh: %s, %s (original: %s), %s", title, max(originalTime, 0L), originalTime, groupId)

            // A zero period means the group is not refreshed at all.
            if (originalTime == 0L) {
                return
            }

            // flatMap lets each tick start its own request, and every result replaces the group
            // through PartialUpdateSubscriber.
            val subscription = Observable.interval(max(originalTime, 0L), TimeUnit.SECONDS)
                .flatMap { fetchEditorialGroupWithTimeout(groupId, max(originalTime, 0L), it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PartialUpdateSubscriber(title, this))

            refreshSubscriptions.add(subscription)
        }

        /**
         * Half the interval is the time limit, so a request normally ends before the next tick.
         * Timeouts and errors both turn into an empty stream inside flatMap, so a failed poll
         * skips a tick without ending the outer interval.
         */
        private fun fetchEditorialGroupWithTimeout(groupId: String, intervalSeconds: Long, tick: Long?) = AppComponents.getAppManager().pageApi.getEditorialGroup(groupId)
            .subscribeOn(Schedulers.io())
            .timeout(intervalSeconds / 2, TimeUnit.SECONDS, Observable.empty())
            .onErrorResumeNext(Observable.empty())

        /**
         * Unsubscribing the fetch as well as the timers ensures a late load result cannot restart
         * refreshes after the LiveData goes inactive.
         */
        private fun clearAllSubscriptions() {
            Timber.i("clearAllSubscriptions")
            fetchSubscription?.unsubscribe()
            fetchSubscription = null
            clearPartialSubscriptions()
        }

        private fun clearPartialSubscriptions() {
            Timber.i("clearPartialSubscriptions")
            // In RxJava 1, clear unsubscribes and removes the members but leaves the composites
            // usable for later adds, which unsubscribe would not.
            refreshSubscriptions.clear()
            partialSubscriptions.clear()
        }

        fun getCardInfoLiveData(): MutableLiveData<Pair<EditorialItem, Int>> {
            return cardInfoLiveData
        }

        fun getCatalogueLiveData(): MutableLiveData<SingleUseValue<Pair<CatchupDetails,EditorialItem>>> {
            return catchupLiveData
        }

        fun getBookmarkLiveData(): MutableLiveData<SingleUseValue<Pair<BookMark,CatchupDetails>>> {
            return bookmarkLiveData
        }

        fun getWatermarkTokenLiveData(): MutableLiveData<String> {
            return watermarkTokenLiveData
        }

        /**
         * Personalised catchup groups from the current state, or null when there is no state or no
         * groups.
         */
        fun getRefreshableGroups(): List<EditorialGroup>? {
            return value?.groups?.filter { it.isPersonalisedCatchup }
        }

        /**
         * Items of the first personalised catchup group, or a new empty list when there is no
         * state, no groups, no such group, or its items are not a MutableList.
         */
        fun getActiveEditorialItems(): MutableList<EditorialItem> {
            val state = value ?: return ArrayList()
            val groups = state.groups ?: return ArrayList()
            val personalisedGroups = groups.stream().filter { it.isPersonalisedCatchup }.collect(Collectors.toList())
            return personalisedGroups?.firstOrNull()?.items as? MutableList<EditorialItem> ?: ArrayList()
        }

        fun postBookmark(bookMarkDetails: SingleUseValue<Pair<BookMark, CatchupDetails>>) {
            bookmarkLiveData.value = bookMarkDetails
        }

        fun postCatchup(catchUpDetails: SingleUseValue<Pair<CatchupDetails,EditorialItem>>) {
            catchupLiveData.value = catchUpDetails
        }

        /**
         * Deletes using the href of the item's second related link after replacing a fixed prefix;
         * a missing link at that index throws before any request is made.
         */
        fun deleteContinueWatching(editorialItem: EditorialItem, editorialGroup: EditorialGroup) {

            var deleteContinueWatchingUrl = (editorialItem.getContinueWatchingItem().getContinueWatchingItemRelatedLink().get(1) as ContinueWatchingItemRelatedLink).href

            deleteContinueWatchingUrl = deleteContinueWatchingUrl.replace("virtual://dstv_now_production",
                    "api/dstv_now")

            AppComponents.getAppManager().pageApi
                .deleteContinueWatchingItem(deleteContinueWatchingUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DeleteContinueWatchingItem?>() {


                    override fun onCompleted() {
                        Timber.v("onCompleted: continue watching editorial loaded")
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "onError: error loading continue watching editorials")
                        // A delete failure replaces the whole editorial state with an error, not
                        // just this group.
                        value = EditorialState.ofError(e)
                    }

                    override fun onNext(deletedContinueWatchingItem: DeleteContinueWatchingItem?) {
                        Timber.v("onNext: loaded continue watching editorials")
                        // Only a null response is treated as a successful delete.
                        if (deletedContinueWatchingItem == null) {
                            //onDeleted
                            if (editorialGroup.items.size == 1) {
                                fetchEditorials()
                            } else {
                                scheduleContinueWatchingRefresh(editorialGroup)
                            }
                        }

                    }
                })

        }

        /**
         * Uses the href of the first related link with the same prefix replacement. The API call
         * runs on the caller's dispatcher (IO when started from getCardInfo), and only the item
         * update and post run on Main.
         */
        suspend fun fetchContinueWatchingMetaData(editorialItem: EditorialItem, index: Int) {
            val continueWatchingMetaDataUrl = (editorialItem.getContinueWatchingItem().getContinueWatchingItemRelatedLink().get(0) as ContinueWatchingItemRelatedLink).href.replace("virtual://dstv_now_production",
                    "api/dstv_now")


            val continueWatchingItemMetaData = AppComponents.getAppManager().pageApi.getContinueWatchingMetaData(continueWatchingMetaDataUrl)

            withContext(Dispatchers.Main) {
                if (continueWatchingItemMetaData != null) {
                    editorialItem.setContinueWatchingMetaData(continueWatchingItemMetaData)
                    cardInfoLiveData.value = Pair<EditorialItem, Int>(editorialItem, index);
                }
            }
        }

        /**
         * Every outcome posts a string: the token on success, and an empty string for an empty
         * channel tag, an empty or null token, an error, or no reply within 6 seconds. A null
         * profile id is sent as an empty string. This path uses RxJava 2 schedulers, unlike the
         * rest of the class.
         */
        fun fetchWatermarkAccessToken(channelTag: String) {
            var profileId: String? = NetworkModule.provideSettingsRepository().profileId
            if (profileId == null) {
                profileId = ""
            }

            // Stop the process here if channelTag is empty
            if (channelTag.isEmpty()) {
                watermarkTokenLiveData.value = ""
                return
            }

            AppComponents.getAppManager().createWatermarkRepository().fetchAccessToken(channelTag, profileId)
                .timeout(6000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : DisposableSingleObserver<WatermarkAccessToken>() {
                    override fun onSuccess(watermarkAccessToken: WatermarkAccessToken) {
                        if (watermarkAccessToken.access_token.isNullOrEmpty()) {
                            watermarkTokenLiveData.value = ""
                        } else {
                            watermarkTokenLiveData.value = watermarkAccessToken.access_token
                        }
                    }

                    override fun onError(e: Throwable) {
                        watermarkTokenLiveData.value = ""
                    }

                })
        }

        /**
         * Returns Unit after posting a found bookmark, or null when there is none; the lookup runs
         * on the caller's dispatcher and only the post switches to Main.
         */
        suspend fun getBookmark(details: CatchupDetails, item: EditorialItem): Unit? {

            // get bookmark object via resumeVideoId
            val catchupVideoId: String = resolveResumeVideoId(details, item)
            val stringId = item.continueWatchingItem.resumeVideoId
            val bookmark = AppComponents.getAppManager().createBookmarkProvider().getEditorialItem(catchupVideoId, stringId)

            return withContext(Dispatchers.Main) {
                if (bookmark != null) {
                    postBookmark(SingleUseValue(Pair(bookmark, details)))
                } else null
            }
        }

        /**
         * Program details resolve through the first season's videos; details without a program use
         * the catchup video's own id.
         */
        private fun resolveResumeVideoId(details: CatchupDetails, item: EditorialItem) = details.program?.let { findResumeVideoId(it.seasons, item) } ?: getCatchupVideoId(details)

        private fun getCatchupVideoId(details: CatchupDetails) = details.video.id

        /**
         * Only the first season is searched. The id of the video whose genRefId equals the item's
         * resumeVideoId is returned, and if none matches, or the list is empty, the resumeVideoId
         * itself is returned. For example, resumeVideoId "R" matching a video with genRefId "R"
         * and id "V" yields "V".
         */
        private fun findResumeVideoId(list: MutableList<SeasonItem>, item: EditorialItem): String = list.firstOrNull()?.videos
            ?.find { it.genRefId == item.getContinueWatchingItem().getResumeVideoId() }?.id ?: item.getContinueWatchingItem().getResumeVideoId()

    }


    private val liveData = EditorialsLiveData(editorialsUrl)
    /**
     * The factory reads the current active items each time a new paging source is created, so a
     * new generation reflects the latest groups; cachedIn shares the loaded pages among collectors
     * for the life of viewModelScope.
     */
    private val pagedEditorials = Pager(
        config = PagingConfig(pageSize = 5),
        pagingSourceFactory = { CatchupPagingSource(liveData.getActiveEditorialItems()) }
    ).flow.cachedIn(viewModelScope)


    /**
     * Returns immediately after subscribing, so a result is only seen if getChannelEpg emits on
     * this thread before the return; otherwise null is returned. Ref.ObjectRef is the mutable
     * holder written by the lambda.
     */
    fun getAdRequest(channelTag: String): AdRequestModel? {
        val adRequest = Ref.ObjectRef<AdRequestModel?>()

        try {
            AppComponents.getAppManager().epgRepository.getChannelEpg(channelTag)
                .subscribe { t: DataState<ChannelEventDto?> -> extractAdRequest(adRequest, t) }

        } catch (ex: Exception) {
            Timber.e(ex)
        }

        return adRequest.element
    }

    /**
     * Leaves the holder untouched on an exception or empty data; otherwise it takes the ad request
     * of the first event item, if any.
     */
    private fun extractAdRequest(adRequest: Ref.ObjectRef<AdRequestModel?>, state: DataState<*>) {
        if (state.exception !=null) { return }

        if (state.data == null) { return }

        val response = state.data as ChannelEventDto?

        adRequest.element = response?.items?.firstOrNull()?.adRequest
    }

    fun getEditorials(): EditorialsLiveData {
        return liveData
    }
    fun getPagedEditorials(): Flow<PagingData<EditorialItem>> {
        return pagedEditorials
    }

    fun refreshEditorials() {
        liveData.fetchEditorials()
    }

    /**
     * Returns the first item's content id when the group has items and that id is non-empty;
     * otherwise returns null.
     */
    fun getGroupImageUrl(editorialGroup: EditorialGroup): String? {
        return if (editorialGroup.getItems().size > 0 && !TextUtils.isEmpty(editorialGroup.getItems()[0].getContentId())) {
            editorialGroup.getItems()[0].getContentId()
        } else null
    }

    fun getCatalogueLiveData(): MutableLiveData<SingleUseValue<Pair<CatchupDetails,EditorialItem>>> {
        return liveData.getCatalogueLiveData()
    }

    fun getBookmarkLiveData(): MutableLiveData<SingleUseValue<Pair<BookMark,CatchupDetails>>> {
        return liveData.getBookmarkLiveData()
    }

    fun getWatermarkTokenLiveData(): MutableLiveData<String> {
        return liveData.getWatermarkTokenLiveData()
    }

    fun getCardInfoLiveData(): MutableLiveData<Pair<EditorialItem,Int>> {
        return liveData.getCardInfoLiveData()
    }

    /**
     * The four classifiers below map card behaviour onto EditorialItem type checks: episodes are
     * resumable, program entries are watchable, highlights are featured and video entries are
     * promoted.
     */
    fun isResumable(item: EditorialItem): Boolean {
        return item.isEpisode()
    }

    fun isWatchable(item: EditorialItem): Boolean {
        return item.isProgram() || item.isPrograms()
    }

    fun isFeatured(item: EditorialItem): Boolean {
        return item.isHighlight()
    }

    fun isPromoted(item: EditorialItem): Boolean {
        return item.isVideo() || item.isVideos()
    }

    fun deleteContinueWatching(editorialItem: EditorialItem, editorialGroup: EditorialGroup) {
        liveData.deleteContinueWatching(editorialItem, editorialGroup)
    }

    /**
     * Only the first personalised catchup group gets a delayed refresh; with none loaded, nothing
     * happens.
     */
    fun refreshFirstGroup() {
        val refreshableGroups = liveData.getRefreshableGroups()
        if (refreshableGroups != null && refreshableGroups.isNotEmpty()){
            liveData.scheduleContinueWatchingRefresh(refreshableGroups[0])
        }
    }

    fun getCardInfo(editorialItem: EditorialItem, index: Int) {
        // Items that already have an image skip the metadata fetch.
        if (editorialItem.getImage() != null) {
            return
        }

        // Runs on IO because the metadata call inside is made on the calling dispatcher.
        viewModelScope.launch(Dispatchers.IO) { liveData.fetchContinueWatchingMetaData(editorialItem, index) }
    }

    fun fetchWatermarkToken(channelManItemId: String) {
        liveData.fetchWatermarkAccessToken(channelManItemId)
    }

    /**
     * Suspends until any found bookmark is posted on Main.
     */
    suspend fun loadBookmark(details: CatchupDetails, item: EditorialItem) {
        liveData.getBookmark(details, item)
    }

    fun loadCatalogue(editorialItem: EditorialItem) {
        liveData.getCatalogue(editorialItem)
    }
}

/*
 * Holds the state of a screen built from lists of cards and fetches what it shows. loadCatalogue
 * runs at construction and puts the page's lists into cardListsLiveData, and the paging flow reads
 * a snapshot of those lists that is renewed only when refresh invalidates the source factory. The
 * per-card suspend calls fetch event, channel, card, catch-up and bookmark data on the caller's
 * context. They then change the shared CardItem or CardList objects in place on the UI dispatcher
 * and post index pairs, so observers redraw only the card or list that changed. Errors, watermark
 * tokens and one-shot events each travel through their own LiveData.
 */
package com.seltetor.now.android.viewmodels.cardlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.network.di.NetworkModule
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.EditorialItemRepository
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.seltetor.now.android.model.continuewatching.DeleteContinueWatchingItem
import com.seltetor.now.android.model.continuewatching.Seasons
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.model.pageBuilder.CardList
import com.seltetor.now.android.model.pageBuilder.Link
import com.seltetor.now.android.model.pageBuilder.PageBuilder
import com.seltetor.now.android.pojos.NewCatchupDetails
import com.seltetor.now.android.pojos.WatermarkAccessToken
import com.seltetor.now.android.repository.realm.data.BookMark
import com.seltetor.now.android.utils.DateFormatHelper
import com.seltetor.now.android.viewmodels.paging.cards.CardListPagingSource
import io.reactivex.observers.DisposableSingleObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers as RxJava2AndroidSchedulers
import io.reactivex.schedulers.Schedulers as RxJava2Schedulers

/**
 * uiDispatcher is where every LiveData write from a suspend function happens, because
 * MutableLiveData.value may only be set on the main thread; ioDispatcher is accepted but not read
 * in this class.
 */
class CardListViewModel(
    app: Application,
    private val catalogueRepository: PageApi,
    private val bookMarkRepository: EditorialItemRepository,
    private val uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AndroidViewModel(app) {


    private val cardListsLiveData = MutableLiveData<List<CardList>>()
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val errorsLiveData = MutableLiveData<Throwable>()
    private val watermarkLiveData = MutableLiveData<String>()
    /**
     * Carries (list index, item index) after getCardInfo has stored new image links on a card.
     */
    private val cardInfoLiveData = MutableLiveData<Pair<Int, Int>>()
    /**
     * Carries the (index, listIndex) pair that the caller passed to getChannelInfo, unchanged.
     */
    private val channelInfoLiveData = MutableLiveData<Pair<Int, Int>>()
    private val eventInfoLiveData = MutableLiveData<Pair<Int, Int>>()
    /**
     * Used as a signal that a whole list was rebuilt or shrank, carrying (list index, new item
     * count).
     */
    private val channelLogoLiveData = MutableLiveData<Pair<Int, Int>>()
    /**
     * SingleUseValue wraps one-shot navigation events so a value that is posted again is not
     * handled twice.
     */
    private val catchupDetailsLiveData = MutableLiveData<SingleUseValue<Pair<NewCatchupDetails, CardItem>>>()
    private val bookmarkLiveData = MutableLiveData<SingleUseValue<Pair<BookMark, NewCatchupDetails>>>()
    /**
     * Each source built here takes whatever lists cardListsLiveData holds at that moment, so the
     * pager sees new lists only after invalidate() forces a fresh source.
     */
    private val pagingSourceFactory = InvalidatingPagingSourceFactory {
        CardListPagingSource(cardListsLiveData.value)
    }

    private val pager = Pager(
        config = PagingConfig(pageSize = 5),
        pagingSourceFactory = pagingSourceFactory
    )

    /**
     * cachedIn keeps loaded pages in viewModelScope, so collectors that subscribe again, for
     * example after a configuration change, reuse them without reloading.
     */
    private val pagingData: Flow<PagingData<CardList>> = pager.flow.cachedIn(viewModelScope)

    init {
        loadingLiveData.value = true
        loadCatalogue()
    }

    fun getCardListsLiveData(): MutableLiveData<List<CardList>> {
        return cardListsLiveData
    }

    /**
     * The fetch runs on the caller's context, and the event is posted on Dispatchers.Main; a null
     * result posts nothing.
     */
    suspend fun getCatalogue(cardItem: CardItem) {
        val newCatchupDetails = catalogueRepository.getNewCatchupDetails(cardItem.id)
        withContext(Dispatchers.Main) {
            newCatchupDetails?.let {
                postCatchupDetails(SingleUseValue(Pair(it, cardItem)))
            }
        }

    }

    fun getCatchupDetailsEvents(): MutableLiveData<SingleUseValue<Pair<NewCatchupDetails, CardItem>>> {
        return catchupDetailsLiveData
    }

    fun getPagingData() = pagingData

    /**
     * Uses the first link whose rel contains "channel", which getEventInfo fills from the event's
     * links, so event info has to be fetched before channel info can resolve.
     */
    suspend fun getChannelInfo(cardItem: CardItem, index: Int, listIndex: Int) {
        val link = cardItem.channelInfoLinks.find {
            it.rel.contains("channel")
        }
        link?.let {
            val channelInfo = catalogueRepository.getChannelInfo(it.linkToApiUrl())
            withContext(uiDispatcher) {
                channelInfo?.let { dto ->
                    cardItem.channelNumber = dto.number
                    cardItem.channelId = dto.id
                    // A stream URL is set only when the first stream has at least one player URL;
                    // otherwise the card keeps its earlier streamUrl.
                    if (dto.streams.isNotEmpty() && dto.streams[0].playerUrl.isNotEmpty()) {
                        cardItem.streamUrl = dto.streams[0].playerUrl[0].href
                    }
                    val logoLink = dto.images.find {
                        // The logo must carry both "NowWeb" and "SMALL" in its rel; if none
                        // matches, channelLogoUrl is cleared to null.
                        it.rel.contains("NowWeb") && it.rel.contains("SMALL")
                    }
                    cardItem.channelLogoUrl = logoLink?.href
                    channelInfoLiveData.value = Pair(index, listIndex)
                }
            }
        }
    }

    fun getEventInfoLiveData(): MutableLiveData<Pair<Int, Int>> {
        return eventInfoLiveData
    }

    /**
     * Reaches the EPG repository through the global AppComponents instance, and any exception
     * thrown while subscribing is logged and yields null.
     */
    fun getAdRequest(channelTag: String): AdRequestModel? {
        var adRequest: AdRequestModel? = null
        try {
            // adRequest is only filled in when the source emits before subscribe returns
            AppComponents.getInstance().getEpgRepository().getChannelEpg(channelTag).subscribe {
                if (it.exception == null && it.data != null) {
                    adRequest = it.data?.items?.firstOrNull()?.adRequest
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return adRequest
    }

    fun getChannelLogoLiveData(): MutableLiveData<Pair<Int, Int>> {
        return channelLogoLiveData
    }

    fun getCardInfoLiveData(): MutableLiveData<Pair<Int, Int>> {
        return cardInfoLiveData
    }

    /**
     * Only the first event returned is used; an empty or null response leaves the card unchanged
     * and posts nothing.
     */
    suspend fun getEventInfo(cardItem: CardItem, index: Int, listIndex: Int) {
        val link = cardItem.links?.find {
            it.rel.contains("event_info")
        }
        link?.let {
            val eventInfos = catalogueRepository.getEventInfos(it.linkToApiUrl())
            withContext(uiDispatcher) {
                eventInfos?.let { dto ->
                    val eventInfo = dto.firstOrNull() ?: return@let
                    cardItem.eventTitle = eventInfo.mainTitle
                    cardItem.eventStartDateTime = eventInfo.startDateTime
                    cardItem.eventEndDateTime = eventInfo.endDateTime
                    // Progress is derived from the event's start and end times at the moment of
                    // the call, so it does not advance until this method runs again.
                    cardItem.eventProgress =
                        calculateProgress(cardItem.eventStartDateTime, cardItem.eventEndDateTime)
                    cardItem.channelInfoLinks = eventInfo.links
                    val logoLink = eventInfo.images.find { image ->
                        image.rel.contains("thumbnailUri") && image.rel.contains("THUMB")
                    }
                    cardItem.channelThumbnailUri = logoLink?.href
                    eventInfoLiveData.value = Pair(index, listIndex)
                }
            }
        }
    }

    fun getChannelInfoLiveData(): MutableLiveData<Pair<Int, Int>> {
        return channelInfoLiveData

    }

    /**
     * A response that takes longer than 6 seconds ends in onError with a timeout exception, which
     * errorsLiveData delivers to observers.
     */
    fun loadCatalogue() {
        catalogueRepository.pageBuilderSingle
            .timeout(6000, TimeUnit.MILLISECONDS)
            .observeOn(RxJava2AndroidSchedulers.mainThread())
            .subscribeOn(RxJava2Schedulers.io())
            .subscribe(
                object : DisposableSingleObserver<PageBuilder>() {
                    override fun onSuccess(pageBuilder: PageBuilder) {
                        cardListsLiveData.value = pageBuilder.lists
                    }

                    override fun onError(e: Throwable) {
                        errorsLiveData.value = e
                    }
                }
            )
    }

    fun getErrorsLiveData(): MutableLiveData<Throwable> {
        return errorsLiveData
    }

    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    /**
     * Parses the string with DateFormatHelper and returns only its hour and minute.
     */
    fun formatTime(dateTime: String): String {
        val epgDateFormat = DateFormatHelper()
        return epgDateFormat.formatHourMinute(DateFormatHelper.parseDate(dateTime))
    }

    fun getWatermarkLiveData(): MutableLiveData<String> {
        return watermarkLiveData
    }

    /**
     * A null or empty response leaves the current lists and paging source untouched; a non-empty
     * one replaces them and invalidates the source, so the pager reloads from the new lists.
     */
    suspend fun refresh() {
        val result = catalogueRepository.getPageBuilder()?.lists
        withContext(uiDispatcher) {
            if (result != null && result.isNotEmpty()) {
                cardListsLiveData.value = result
                pagingSourceFactory.invalidate()
            }
        }
    }


    /**
     * Replaces the items inside the existing CardList object instead of swapping the list, so
     * anyone holding that object sees the new items; the list count is then posted as (listIndex,
     * size).
     */
    private suspend fun refreshContinueWatching(url: String, listIndex: Int) {
        val result = catalogueRepository.getCardList(url)
        withContext(uiDispatcher) {
            if (result != null) {
                val currentCardList = cardListsLiveData.value?.get(listIndex)
                currentCardList?.let {
                    currentCardList.items.clear()
                    currentCardList.items.addAll(result.items)
                    channelLogoLiveData.value = Pair(listIndex, currentCardList.items.size)
                }
            }
        }
    }

    /**
     * Each scheduleRefresh suspends for its own delay, so lists are refreshed one after another
     * and a list's wait adds to those before it. indexOf returns the first equal list, so equal
     * lists share one position.
     */
    suspend fun scheduleEditorialFetch() {
        cardListsLiveData.value?.let { lists ->
            lists.forEach {
                scheduleRefresh(it, lists.indexOf(it))
            }
        }
    }

    /**
     * The list's time to refresh decides the wait: for 30 seconds, delayMs is 30000. A value of
     * zero skips the refresh, a negative one is raised to zero and refreshes at once, and null
     * also skips it.
     */
    suspend fun scheduleRefresh(cardList: CardList, position: Int) {
        val ttl = cardList.timeToRefreshInSeconds?.toLong()
        val listLink = cardList.links.find {
            it.rel.contains("list")
        }

        val title = cardList.title
        val delayMs = ttl?.coerceAtLeast(0)?.let { TimeUnit.SECONDS.toMillis(it) }

        Timber.d("Scheduling editorial list refresh: %s, %s (original: %s), %s", title, delayMs, ttl, listLink)
        if (ttl != null && ttl == 0L) {
            return
        }
        delayMs ?: return
        delay(delayMs)

        listLink?.let {
            val updatedList = catalogueRepository.getCardList(it.linkToApiUrl())
            withContext(uiDispatcher) {
                // After the delay the list is found again by title, because refresh may have
                // replaced the lists meanwhile; with equal titles only the first match is updated.
                cardListsLiveData.value
                    ?.find { it.title == title }?.let { item ->
                        updatedList?.let {
                            item.items.clear()
                            item.items.addAll(it.items)
                            channelLogoLiveData.value = Pair(position, it.items.size)
                        }
                    }
            }
        }
    }

    /**
     * The RxJava 1 request runs on an IO thread, and the callbacks run on the main thread.
     */
    suspend fun deleteContinueWatchingItem(baseUrl: String, listIndex: Int, position: Int) {
        catalogueRepository.deleteContinueWatchingItem(baseUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<DeleteContinueWatchingItem?>() {
                override fun onCompleted() {
                    Timber.d("onCompleted: continue watching editorial loaded")
                }

                override fun onError(error: Throwable) {
                    Timber.e(error, "onError: error loading continue watching editorials")
                }

                override fun onNext(deleteContinueWatchingItem: DeleteContinueWatchingItem?) {
                    Timber.d("onNext: loaded continue watching editorials")
                    // Only a null item counts as a successful delete here; the card is removed
                    // locally first, then the list is reloaded from its "list" link.
                    if(deleteContinueWatchingItem == null){
                        val cardList = getCardListsLiveData().value?.get(listIndex)
                        cardList?.let {
                            val items = it.items
                            // The bounds check stops a stale position, from a list that has
                            // changed since, from throwing.
                            if(position in items.indices){
                                items.removeAt(position)
                            }
                            val link = it.links.find { link ->
                                link.rel.contains("list")
                            }
                            link?.let {  viewModelScope.launch { refreshContinueWatching(link.linkToApiUrl(),listIndex )}
                            }
                        }
                    }

                }
            })
    }

    suspend fun fetchContinueWatchingMetaData(cardItem: CardItem) {

        // Uses the card's first link and swaps the virtual scheme prefix for the API path, as
        // linkToApiUrl does, then fetches through the global page API and not catalogueRepository.
        var url = cardItem.links?.get(0)?.href?.replace("virtual://dstv_now_production", "api/dstv_now")
        val continueWatchingMetaDataDto = AppComponents.getInstance().getPageApi().getContinueWatchingMetaData(url)
        withContext(uiDispatcher) {
            continueWatchingMetaDataDto?.let {
                cardItem.itemType = continueWatchingMetaDataDto.type
                cardItem.seasonNumber = continueWatchingMetaDataDto.season_number
                cardItem.episodeNumber = continueWatchingMetaDataDto.episode_number
                cardItem.episodeTitle = continueWatchingMetaDataDto.episode_title
            }
        }
    }

    /**
     * An empty channel tag, an empty token, an error or a timeout longer than 6 seconds all post
     * an empty string, so observers always receive a value.
     */
    fun fetchWatermarkToken(channelTag: String) {
        // A missing profile id is sent as an empty string.
        val metricItemIds = NetworkModule.provideSettingsRepository().profileId ?: ""
        if (channelTag.isEmpty()) {
            getWatermarkLiveData().value = ""
            return
        }

        AppComponents.appManager.createWatermarkRepository().fetchAccessToken(channelTag, metricItemIds)
            .timeout(6000, TimeUnit.MILLISECONDS)
            .observeOn(RxJava2AndroidSchedulers.mainThread())
            .subscribeOn(RxJava2Schedulers.io())
            .subscribe(
                object : DisposableSingleObserver<WatermarkAccessToken>() {
                    override fun onSuccess(watermarkAccessToken: WatermarkAccessToken) {
                        if (watermarkAccessToken.access_token.isNullOrEmpty()) {
                            getWatermarkLiveData().value = ""
                        }
                        else {
                            getWatermarkLiveData().value = watermarkAccessToken.access_token
                        }
                    }

                    override fun onError(e: Throwable) {
                        getWatermarkLiveData().value = ""
                    }
                }
            )
    }

    fun getBookmarkEvents(): MutableLiveData<SingleUseValue<Pair<BookMark, NewCatchupDetails>>> {
        return bookmarkLiveData
    }

    /**
     * Looks the bookmark up by the resolved video id and the card's resumeVideoId, and posts an
     * event only when one is found.
     */
    suspend fun getBookmark(newCatchupDetails: NewCatchupDetails, cardItem: CardItem) {
        var videoId: String? = getResumeVideoId(newCatchupDetails, cardItem)
        val bookMark = bookMarkRepository.getEditorialItem(
            videoId,
            cardItem.resumeVideoId
        )
        bookMark?.let {
            publishBookmark(SingleUseValue(Pair(bookMark, newCatchupDetails)))
        }
    }

    /**
     * Catch-up details with a program resolve the id through its seasons, and those without one
     * use their video's id, or null if there is no video.
     */
    private fun getResumeVideoId(
        newCatchupDetails: NewCatchupDetails,
        cardItem: CardItem
    ): String? {
        var videoId: String? = null
        val program = newCatchupDetails.program
        if (program != null) {
            videoId = findResumeVideoId(
                program.seasons, cardItem
            )
        } else {
            videoId = getVideoId(newCatchupDetails)
        }
        return videoId
    }

    /**
     * Only the first season is searched for a video whose genRef equals the card's resumeVideoId;
     * its id is returned if found, otherwise resumeVideoId itself.
     */
    private fun findResumeVideoId(seasons: ArrayList<Seasons>, cardItem: CardItem): String? {
        val filteredList = seasons.firstOrNull()?.videos?.find {
            it.genRef == cardItem.resumeVideoId
        }
        filteredList?.let {
            return it.id
        }
        return cardItem.resumeVideoId
    }

    private fun getVideoId(newCatchupDetails: NewCatchupDetails): String? {
        var videoId: String? = null
        val video = newCatchupDetails.video
        if (video != null) {
            videoId = video.id

            return videoId
        }
        return videoId

    }

    /**
     * A card whose first link returns no item is removed from its list, and the list count is
     * posted on channelLogoLiveData so the list redraws without it.
     */
    suspend fun getCardInfo(cardItem: CardItem, listIdx: Int, itemIdx: Int) {
        val link = cardItem.links?.get(0)

        link?.let {
            val item = catalogueRepository.getCardItem(it.linkToApiUrl())
            withContext(uiDispatcher) {
                if (item != null) {
                    cardItem.imageLinks = item.imageLinks
                    cardInfoLiveData.value = Pair(listIdx, itemIdx)
                }else {
                    //delete card from list
                   getCardListsLiveData().value?.get(listIdx)?.let {
                     it.items.remove(cardItem)
                       channelLogoLiveData.value = Pair(listIdx, it.items.size)
                   }

                }
            }
        }

    }

    private fun postCatchupDetails(pair: SingleUseValue<Pair<NewCatchupDetails, CardItem>>) {
        catchupDetailsLiveData.value = pair
    }

    private fun publishBookmark(
        pair: SingleUseValue<Pair<BookMark, NewCatchupDetails>>
    ) {
        bookmarkLiveData.value = pair

    }

    /**
     * Percentage of the event elapsed: for a start of 10:00, an end of 11:00 and a time of 10:15,
     * it is 15 / 60 × 100 = 25. Results are not clamped, so times before the start give negative
     * values and times after the end give more than 100. Equal start and end divide by zero in
     * floating point, and toInt turns the result into Int.MAX_VALUE or 0.
     */
    private fun calculateProgress(startDateTime: String?, endDateTime: String?): Int {
        val videoStartTime: Long = DateFormatHelper.parseDate(startDateTime).toInstant().toEpochMilli()
        val videoEndTime = DateFormatHelper.parseDate(endDateTime).toInstant().toEpochMilli()
        val videoTotalDuration = videoEndTime - videoStartTime
        val now: Instant = Instant.now()
        val currentTime = now.toEpochMilli()
        val elapsedTime = currentTime - videoStartTime

        val progress: Float = (elapsedTime.toFloat() / videoTotalDuration.toFloat()) * 100
        return progress.toInt()
    }

    /**
     * Turns a link's virtual href into a relative API path by replacing the virtual scheme prefix.
     */
    private fun Link.linkToApiUrl() = this.href.toString().replace("virtual://dstv_now_production", "api/dstv_now")

}

/*
 * Implements PageApi by calling CatalogueRestService with the session id from
 * SessionManager.userIdObservable and the profile id from the settings repository. The suspend
 * methods block on that session Single, call the service directly and turn any exception or
 * unsuccessful response into null. The Rx methods wrap the session lookup and request in a defer
 * block, so every resubscription reads the session again, and hand errors to an auth retry
 * function. They convert the RxJava 2 session Single to RxJava 1 with RxJavaInterop where the
 * service returns RxJava 1 types. Mapper classes turn editorial DTOs into EditorialGroup objects.
 */
package com.seltetor.now.android.datasource

import app.network.di.NetworkModule
import com.seltetor.now.android.model.channelGroup.ChannelGroups
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridModel
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemMetaData
import com.seltetor.now.android.model.continuewatching.DeleteContinueWatchingItem
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.model.pageBuilder.CardList
import com.seltetor.now.android.model.pageBuilder.ChannelInfo
import com.seltetor.now.android.model.pageBuilder.EventInfo
import com.seltetor.now.android.model.pageBuilder.PageBuilder
import com.seltetor.now.android.pojos.CatchupDetails
import com.seltetor.now.android.pojos.NewCatchupDetails
import com.seltetor.now.android.pojos.rest.EditorialsListDto
import com.seltetor.now.android.pojos.rest.catalog.CatalogListDto
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.remote.CatalogueRestService
import com.seltetor.now.android.utils.CatchupVideoNotFoundException
import com.seltetor.now.android.utils.ItemMapper
import com.seltetor.now.android.utils.MediaUtils
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.Single as RxSingle
import io.reactivex.schedulers.Schedulers as RxSchedulers
import retrofit2.HttpException
import rx.Observable
import rx.Single
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * The rest service performs every request; the session manager supplies the session id, builds the
 * retry functions and is cleared on an unauthorised page builder response.
 */
class CatalogueRepositoryImpl(
    private val vodRestService: CatalogueRestService,
    private val loginRepository: SessionManager
) : PageApi {

    /**
     * Calls getChannelItems with language, theme and card id only, with no session or profile id;
     * any exception is logged with the card id and gives null.
     */
    override suspend fun getChannelGrid(
        cardId: String?,
        languageCode: String?, themeCode: String?, pageStart: Int, pageEnd: Int
    ) : ChannelGridModel ? = try {
            vodRestService.getChannelItems(languageCode, themeCode, cardId )
    }catch (e: Exception)
    {
        timber.log.Timber.e(e,"Failed to get cardInfo for: $cardId")
        null
    }


     /**
      * Missing profile ids become an empty string; the body is returned only for a successful
      * response, and exceptions give null without logging.
      */
     override suspend fun getChannelInfo(channelId:String?): ChannelInfo? = try {
     val userId=  NetworkModule.provideSettingsRepository().profileId?: ""

            // blockingGet holds the calling thread until the session Single emits; an error from
            // it is rethrown here and caught below, so the result is null.
            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getPageBuilderChannelInfo(sessionId, userId,channelId).let { result ->
                    if (result.isSuccessful) result.body() else null
                }
            }
    }catch (e: Exception)
    {    null   }


     /**
      * Passes the device and image parameters straight through; a failure is logged and gives
      * null.
      */
     override suspend fun getChannels(appVersion: String?, imageSize: String?, manufacturer: String?, model: String?): ChannelGroups ? = try {
             vodRestService.getChannels(appVersion,imageSize,manufacturer,model)
    }catch (e: Exception)
    {   timber.log.Timber.e(e)
        null }


     /**
      * Same session and profile pattern as getChannelInfo, but returns only the events list of the
      * body, which is null when the body is null.
      */
     override suspend fun getEventInfos(eventId:String?): List<EventInfo>? = try {
     val userId=  NetworkModule.provideSettingsRepository().profileId?: ""

            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getPageBuilderEventInfo(sessionId, userId,eventId).let { result ->
                    if (result.isSuccessful) result.body()?.events else null
                }
            }
    }catch (e: Exception)
    {    null   }


     /**
      * Like the other suspend page builder calls, but also sends the platform id and reacts to
      * failure codes before returning null.
      */
     override suspend fun getPageBuilder(): PageBuilder ? = try {
     val userId=  NetworkModule.provideSettingsRepository().profileId?: ""
     val platformId = NetworkModule.provideFlagrRepository().platformId

            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getPageBuilder(sessionId, userId,platformId).let { result ->
                    if (result.isSuccessful) {
                        result.body()
                    }
                    else {
                        // An unauthorised response invalidates the stored session
                        if (result.code() == 401
                            || result.code() == 1200
                            ) {
                            // The session is cleared for both code 401 and code 1200; the method
                            // still returns null, so the caller gets no page for this attempt.
                            loginRepository.clearSession()}
                        null
                    }

                }
            }
    }catch (e: Exception)
    {     null   }


    /**
     * defer rebuilds the whole chain for each subscription, so a resubscription triggered by
     * RetryOnAuthErrorFunction reads a fresh session id and profile id.
     */
    override fun getPageBuilderSingle(): RxSingle<PageBuilder>
            = RxSingle.defer { getHomeWithSession() }.retryWhen(RetryOnAuthErrorFunction(loginRepository))

    /**
     * The session lookup is subscribed on the io scheduler, and the result is delivered on io too,
     * so callers must switch threads themselves before touching UI.
     */
    private fun getHomeWithSession(): RxSingle<PageBuilder> {
        return loginRepository.userIdObservable
            .subscribeOn(RxSchedulers.io())
            .flatMap {
                getHome(it)
            }
            .observeOn(RxSchedulers.io())
    }

    /**
     * Reads the profile id, defaulting to an empty string, and the platform id when the chain is
     * built, not when it is retried.
     */
    private fun getHome(sessionId: String): RxSingle<PageBuilder> {
        val userId = getUserId() ?: ""
        val platformId = NetworkModule.provideFlagrRepository().platformId
        return vodRestService.getHome(sessionId,userId,platformId)
            // Retry up to three times on HTTP errors other than 401
            .retry({ count, throwable ->
                throwable is HttpException && throwable.code() != 401 && count <= 3
            })
            .onErrorResumeNext { throwable: Throwable ->
                buildHomeErrorResponse(throwable)
            }
    }

    /**
     * Re-emits the same throwable unchanged, so errors from getHome reach the outer retryWhen as
     * they are.
     */
    private fun buildHomeErrorResponse(throwable: Throwable): RxSingle<PageBuilder> {
        return RxSingle.error(throwable)
    }

    /**
     * Returns the card body only for a successful response; exceptions, including a failed session
     * lookup, give null.
     */
    override suspend fun getCardItem(cardId: String?): CardItem? = try {
         val userId=  NetworkModule.provideSettingsRepository().profileId?: ""

            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getPageBuilderCardInfo(sessionId, userId,cardId).let { result ->
                    if (result.isSuccessful) result.body() else null
                }
            }
    }catch (e: Exception)
    {    null   }


     /**
      * Same pattern as getCardItem, for a card list id.
      */
     override suspend fun getCardList(cardListId: String?): CardList ? = try {
     val userId=  NetworkModule.provideSettingsRepository().profileId?: ""

            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getPageBuilderList(sessionId, userId,cardListId).let { result ->
                    if (result.isSuccessful) result.body() else null
                }
            }
    }catch (e: Exception)
    {    null   }

     /**
      * A null item id or null profile id returns null before any request or session lookup. Unlike
      * the other suspend methods, the profile id is not replaced with an empty string, and the
      * service result is returned without a response wrapper.
      */
     override suspend fun getContinueWatchingMetaData(itemId: String?): ContinueWatchingItemMetaData? { return try {
        if (itemId == null) return null
        val userId=  NetworkModule.provideSettingsRepository().profileId?: return null
            loginRepository.userIdObservable.blockingGet().let { sessionId ->
                vodRestService.getCardInfoForContinueWatchingItem(sessionId, itemId, userId)
            }
    }catch (e: Exception)
    {
        timber.log.Timber.e(e, "Failed to get cardInfo for: $itemId")
        null
    } }

     /**
      * A null program id still waits for the session and then yields an empty NewCatchupDetails,
      * not null; a failure in any step is logged and gives null.
      */
     override suspend fun getNewCatchupDetails(programId: String?): NewCatchupDetails? = try {
        val catchupDetails: NewCatchupDetails = NewCatchupDetails()
        loginRepository.userIdObservable.blockingGet().let { sessionId ->

            if (programId == null)
                // return@let leaves only the let block, so the empty details object becomes the
                // value of the try expression.
                return@let catchupDetails

            val version = NetworkModule.provideSettingsRepository().apiVersion
            val platformId = NetworkModule.provideFlagrRepository().platformId
            val userId = getUserId()
          val catchListDto = vodRestService.newGetLatestItemForProgram(
                sessionId,
                version,
                platformId,
                programId,
                userId
            )
            // Only the first item is used; with a null body or null items this is null, while an
            // empty items list makes get(0) throw, which the catch turns into null.
            val featuredItem = catchListDto.body()?.items?.get(0)

            // An item with a program looks up its video by the program id; otherwise an item with
            // only a video looks up by that video's id; if neither is set, no video is filled.
            if (featuredItem?.program != null) {
                catchupDetails.video = featuredItem?.let { items ->
                    MediaUtils.findVideo(
                        items,
                        programId
                    )
                }
                catchupDetails.program = featuredItem?.program
            } else if (featuredItem?.video != null) {
                catchupDetails.video =
                    featuredItem?.let { items ->
                        MediaUtils.findVideo(
                            items,
                            featuredItem.video?.id
                        )
                    }
            }
            // The first metaData entry is taken as the channel, only when a video was found and
            // its metaData is not empty.
            if(catchupDetails.video!=null && !catchupDetails.video?.metaData!!.isEmpty()) {
                catchupDetails.channel = catchupDetails.video!!.metaData[0]
            }
            // The endpoint is copied whenever there is a featured item, whichever branch ran.
            catchupDetails.moreInfoEndpoint = featuredItem?.moreInfoEndpoint

            catchupDetails
        }
    }catch (e: Exception)
    {
        timber.log.Timber.e(e, " ")
        null
    }

     /**
      * The platform id is read once here, outside defer, so all retries reuse it, while the
      * session id is read again on each resubscription.
      */
     override fun getCatchupDetails(programId: String?): Single<CatchupDetails> {
        val platformId = NetworkModule.provideFlagrRepository().platformId

        return Single.defer { getCatchupDetailsSingle(programId, platformId) }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }

    /**
     * A null program id has no request to make, so flatMap emits an IllegalArgumentException
     * instead; a successful list is then converted by toCatchupDetails.
     */
    private fun getCatchupDetailsSingle(programId: String?, platformId: String): Single<CatchupDetails> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .subscribeOn(Schedulers.io())
            .flatMap {
                latestItemForProgram(programId, platformId, it)
                    ?: Single.error(IllegalArgumentException("programId is null"))
            }.map {
                toCatchupDetails(programId, it)
            }
    }

    /**
     * Returns an unsubscribed request Single, or null when programId is null, which the caller
     * turns into an error.
     */
    private fun latestItemForProgram(
        programId: String?,
        platformId: String,
        sessionId: String
    ): Single<CatalogListDto>? {
        var catalogListDtoSingle: Single<CatalogListDto>? = null
        val version = NetworkModule.provideSettingsRepository().apiVersion
        if (programId != null) {
            catalogListDtoSingle = vodRestService.getLatestItemForProgram(
                sessionId,
                version,
                platformId,
                programId,
                getUserId()
            )

        }
        return catalogListDtoSingle
    }

    /**
     * An empty item list throws CatchupVideoNotFoundException inside map, so it reaches the
     * subscriber as an error after UnauthorizedRetryFunc has seen it.
     */
    private fun toCatchupDetails(programId: String?, catalogListDto: CatalogListDto): CatchupDetails {
        if (catalogListDto.items.isEmpty())
            throw CatchupVideoNotFoundException("Could not find program")

        val featuredItem = catalogListDto.items[0]

        val catchupDetails = CatchupDetails()

        // Program items build the video item from the program id and map the program with
        // ItemMapper; video-only items build it from the video id.
        if (featuredItem?.program != null) {
            val program = featuredItem?.program
            catchupDetails.video = featuredItem?.let {
                MediaUtils.toVideoItem(
                    it,
                    programId
                )
            }
            catchupDetails.program = program?.let { ItemMapper.getInstance().toProgram(it) }
        } else if (featuredItem?.video != null) {
            timber.log.Timber.d("catalogue video %s", featuredItem.video)
            catchupDetails.video =
                featuredItem?.let {
                    MediaUtils.toVideoItem(
                        it,
                        featuredItem.video?.id
                    )
                }
        }
        val video = catchupDetails.video
        // The channel comes from the first channelMeta entry, only when that list exists and is
        // not empty.
        if (video != null && video.channelMeta != null && !video.channelMeta.isEmpty()) {
            catchupDetails.channel = video.channelMeta[0]
        }
        // Preference is mapped only when the item carries one; otherwise the field keeps its
        // default.
        featuredItem?.preference?.let { catchupDetails.preference = ItemMapper.getInstance().toPreference(it) }
        catchupDetails.moreInfoEndpoint = featuredItem?.moreInfoEndpoint

        return catchupDetails
    }

    /**
     * Can be null; the Rx request paths pass it as it is, unlike the suspend methods, which
     * substitute an empty string.
     */
    private fun getUserId(): String? = NetworkModule.provideSettingsRepository().profileId


    /**
     * Emits one list per subscription; defer lets UnauthorizedRetryFunc resubscribe with a fresh
     * session.
     */
    override fun getEditorialGroups(
        sectionUrl: String
    ): Observable<List<EditorialGroup>> {

        return Observable
            .defer { getEditorialSectionsObservable(sectionUrl) }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))

    }

    /**
     * Converts the RxJava 2 session Single to RxJava 1, chains the request and ends as an
     * Observable that emits once and completes.
     */
    private fun getEditorialSectionsObservable(sectionUrl: String): Observable<List<EditorialGroup>> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .subscribeOn(Schedulers.io())
            .flatMap { it -> getEditorialSections(sectionUrl, it) }
            .toObservable()
    }

    /**
     * The DTO is converted by EditorialListMapper, which gives an empty list for a null DTO.
     */
    private fun getEditorialSections(sectionUrl: String, sessionId: String): Single<List<EditorialGroup>> {
        return vodRestService.getEditorialSections(sessionId, sectionUrl, getUserId())
            .subscribeOn(Schedulers.io())
            .map(EditorialListMapper())
    }

    /**
     * Wraps the recording request in defer so an unauthorised failure can retry with a new session
     * id.
     */
    override fun getRemoteRecord(
        smartCardNumber: String,
        scheduleId: String
    ): Single<RemoteRecordResponse> {
        return Single.defer {
            recordRemotelyWhenSessionReady(
                smartCardNumber,
                scheduleId
            )
        }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }

    /**
     * No subscribeOn is applied here, so the thread is decided by the subscriber and by the
     * sources.
     */
    private fun recordRemotelyWhenSessionReady(
        smartCardNumber: String,
        scheduleId: String
    ): Single<RemoteRecordResponse> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .flatMap {
                sendRemoteRecordingRequest(
                    it,
                    smartCardNumber,
                    scheduleId
                )
            }
    }

    /**
     * The API version and profile id are read on each attempt, since this runs inside the deferred
     * chain.
     */
    private fun sendRemoteRecordingRequest(
        sessionId: String,
        smartCardNumber: String,
        scheduleId: String
    ): Single<RemoteRecordResponse> {
        val version = NetworkModule.provideSettingsRepository().apiVersion
        return vodRestService.sendRemoteRecordingRequest(sessionId, version,smartCardNumber, scheduleId, getUserId())
    }


    /**
     * Same defer and unauthorised retry pattern, returning the smartcards linked to the current
     * profile.
     */
    override fun getLinkedSmartcards(): Single<Array<LinkedSmartcardsResponse>> {
        return Single.defer { getLinkedSmartCards() }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }


    private fun getLinkedSmartCards(): Single<Array<LinkedSmartcardsResponse>> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .flatMap {
                getLinkedSmartCardsForSession(
                    it
                )
            }

    }

    /**
     * Reads the API version on each attempt and sends the possibly null profile id.
     */
    private fun getLinkedSmartCardsForSession(sessionId: String): Single<Array<LinkedSmartcardsResponse>> {
        val version = NetworkModule.provideSettingsRepository().apiVersion
        return vodRestService.getLinkedSmartCardsForUser(sessionId, version,getUserId())
    }

    /**
     * Maps each DTO item through ItemMapper in order; a null DTO yields an empty list instead of
     * an error.
     */
    class EditorialListMapper : Func1<EditorialsListDto, @JvmSuppressWildcards List<EditorialGroup>> {

        override fun call(editorialsListDto: EditorialsListDto?): List<EditorialGroup> {
            val editorialItemList = ArrayList<EditorialGroup>()
            if (editorialsListDto != null) {
                for (editorialGroup in editorialsListDto!!.items) {
                    val realmGroup = ItemMapper.getInstance().toEditorialGroup(editorialGroup)
                    editorialItemList.add(realmGroup)
                }
            }
            return editorialItemList
        }
    }

    /**
     * Emits a single featured catch-up group per subscription and retries with a fresh session on
     * unauthorised errors.
     */
    override fun getEditorialGroupStream(): Observable<EditorialGroup> {
        return Observable
            .defer { getFeaturedCatchUpObservable() }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))

    }

    private fun getFeaturedCatchUpObservable(): Observable<EditorialGroup> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .subscribeOn(Schedulers.io())
            .flatMap { it -> getFeaturedSectionCatchUp(it) }
            .toObservable()
    }

    /**
     * Sends both the API version and the platform id, read when the deferred chain is built.
     */
    private fun getFeaturedSectionCatchUp(sessionId: String): Single<EditorialGroup> {
        val version = NetworkModule.provideSettingsRepository().apiVersion
        val platformId = NetworkModule.provideFlagrRepository().platformId

        return vodRestService.getEditorialFeaturedSectionCatchUp(sessionId, version, platformId, getUserId())
            .subscribeOn(Schedulers.io())
            .map(EditorialGroupItemMapper())
    }

    /**
     * Converts one editorial group DTO with ItemMapper; unlike EditorialListMapper, it has no null
     * branch.
     */
    class EditorialGroupItemMapper : Func1<EditorialsListDto.EditorialGroupItemDto, EditorialGroup> {

        override fun call(editorialGroupItemDto: EditorialsListDto.EditorialGroupItemDto): EditorialGroup {
            return ItemMapper.getInstance().toEditorialGroup(editorialGroupItemDto)
        }
    }

    /**
     * Emits one group for the given list URL and retries through UnauthorizedRetryFunc.
     */
    override fun getEditorialGroup(editorialListUrl: String): Observable<EditorialGroup> {
        return Observable
            .defer { getEditorialListObservable(editorialListUrl) }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))


    }

    private fun getEditorialListObservable(editorialListUrl: String): Observable<EditorialGroup> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .subscribeOn(Schedulers.io())
            .flatMap { it -> getEditorialList(editorialListUrl, it) }
            .toObservable()
    }


    /**
     * doOnError logs every failed attempt before the error reaches retryWhen, so one call can log
     * several times.
     */
    private fun getEditorialList(
        editorialListUrl: String,
        sessionId: String
    ): Single<EditorialGroup> {
        return vodRestService.getEditorialList(sessionId, editorialListUrl, getUserId())
            .subscribeOn(Schedulers.io())
            .doOnError { this.logError(it) }
            .map(EditorialGroupItemMapper())
    }

    private fun logError(t: Throwable) {
        timber.log.Timber.e(t)
    }

    /**
     * A null item id fails with IllegalArgumentException after the session lookup, and
     * UnauthorizedRetryFunc sees that error too.
     */
    override fun deleteContinueWatchingItem(itemId: String?): Single<DeleteContinueWatchingItem> {
        return Single.defer { deleteContinueWatchingWhenSessionReady(itemId) }
            .retryWhen(UnauthorizedRetryFunc(loginRepository))
    }

    private fun deleteContinueWatchingWhenSessionReady(itemId: String?): Single<DeleteContinueWatchingItem> {
        return RxJavaInterop.toV1Single(loginRepository.userIdObservable)
            .flatMap {
                deleteContinueWatchingItemRequest(itemId, it)
                    ?: Single.error(IllegalArgumentException("itemId is null"))
            }
    }

    /**
     * Returns null when itemId is null, otherwise the unsubscribed delete request built for this
     * session.
     */
    private fun deleteContinueWatchingItemRequest(
        itemId: String?,
        sessionId: String
    ): Single<DeleteContinueWatchingItem>? {
        var deleteContinueWatchingSingle: Single<DeleteContinueWatchingItem>? = null
        if (itemId != null) {
            deleteContinueWatchingSingle = vodRestService.deleteContinueWatchingItem(sessionId, itemId, getUserId())
        }
        return deleteContinueWatchingSingle
    }


}

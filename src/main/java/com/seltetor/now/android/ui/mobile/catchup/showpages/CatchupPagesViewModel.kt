/*
 * Drives the show page for a catch-up program or a single video: it reads ids from the launching
 * intent, loads the details, then starts watch-button, bookmark, watched-progress, editorial,
 * watchlist and download requests and publishes each result through MutableLiveData fields the
 * screen observes. Program details reach catchupDetailsLive only after first-season bookmarks are
 * applied or their 3-second wait ends; single-video details are posted at once. The current
 * video's download is followed by a Realm change listener that drives the icon, while per-episode
 * downloads are polled on an interval until none is still tracked. handleIntent must run before
 * loadCatchupDetails, because both success paths read the lateinit contentDiscovery.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.pojos.VideoItem
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection
import com.seltetor.now.android.repository.realm.data.Download
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto
import timber.log.Timber
import retrofit2.HttpException
import rx.SingleSubscriber
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder as MvpPresenter
import com.seltetor.now.android.api.DownloadStore
import com.seltetor.now.android.api.LegacyAnalyticsListener
import com.seltetor.now.android.api.MetadataApi
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.api.VideoMetadataMapper
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent
import com.seltetor.now.android.common.network.NetworkUtils
import com.seltetor.now.android.bookmark.BookmarkStorage
import com.seltetor.now.android.catchup.CatchupRepository
import com.seltetor.now.android.data.player.WatchProgressCache
import com.seltetor.now.android.model.DownloadView
import com.seltetor.now.android.pojos.CatchupDetails
import com.seltetor.now.android.pojos.PreferenceItem
import com.seltetor.now.android.pojos.ProgramItem
import com.seltetor.now.android.presentation.video.exo.PlayerHelper
import com.seltetor.now.android.presentation.video.exo.VideoMetadata
import com.seltetor.now.android.repositories.RepositoryHolder
import com.seltetor.now.android.repositories.updatewatchbuttoninfo.UpdateWatchButtonInfoRepository
import com.seltetor.now.android.repositories.updatewatchbuttoninfo.UpdateWatchButtonModel
import com.seltetor.now.android.repositories.watchlist.WatchlistInfoItem
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository
import com.seltetor.now.android.repository.realm.data.BookMark
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.common.StringUtils
import com.seltetor.now.android.ui.mobile.R
import com.seltetor.now.android.ui.mobile.loadstate.Error as ErrorInfo
import com.seltetor.now.android.ui.mobile.loadstate.LoadState
import com.seltetor.now.android.ui.mobile.loadstate.ViewState
import com.seltetor.now.android.utils.FileUtils
import com.seltetor.now.settings.repository.SettingsRepository
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.upstream.HttpDataSource
import app.network.di.NetworkModule as SettingsProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.realm.RealmChangeListener
import io.realm.RealmResults
import org.threeten.bp.Duration
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.roundToInt
import io.reactivex.android.schedulers.AndroidSchedulers as Rx2AndroidSchedulers
import io.reactivex.schedulers.Schedulers as Rx2Schedulers

/**
 * A function object that turns a video into its genRefId, usable wherever a (VideoItem) ->
 * CharSequence is expected, such as a joinToString transform.
 */
internal object GenRefIdMapper : (VideoItem) -> CharSequence {
    override fun invoke(videoItem: VideoItem): CharSequence = videoItem.genRefId
}

/**
 * Callback for an RxJava 1 create-download request on one video. Success may start the download
 * polling; failure resets the download UI, reports the error and sends a Download describing the
 * failed request to the legacy tracker.
 */
class DownloadSubscriber(
    private val startRefresh: Boolean,
    private val viewModel: CatchupPagesViewModel,
    private val downloadBitrateSelection: DownloadBitrateSelection,
    private val item: VideoItem
) : SingleSubscriber<CreateDownloadResponseDto>() {

    override fun onSuccess(dto: CreateDownloadResponseDto?) {
        // Polling starts only when the caller asked for it and none is running; cancelRefresh
        // always nulls refreshDisposable, so a running poll is not restarted by a second success.
        if (startRefresh && viewModel.refreshDisposable == null) {
            viewModel.startDownloadRefresh()
        }
    }

    override fun onError(exception: Throwable) {
        // The Download built below only carries the failed request's URL, metadata and chosen
        // representation keys to onDownloadError; it is not stored here.
        val keys: ArrayList<DownloadRepresentationKey> =
            downloadBitrateSelection.selectedKeys

        val download = Download()
        val videoMetadata =
            viewModel.videoMetadataRepository.toVideoMetadata(item, null, AppSection.DOWNLOADS)
        val triple = Triple<Throwable, VideoItem?, ProgramItem?>(exception, item, null)

        // The screen is told first: downloadFailed, the repository clean-up behind
        // resetDownloadIcon, and a single-use error holding the item and no program.
        viewModel.downloadFailed.value = true
        viewModel.resetDownloadIcon()
        viewModel.postDownloadError(SingleUseValue(triple))

        // Without metadata the Download is reported with no URL or metadata set.
        if (videoMetadata != null) {
            download.setUrl(videoMetadata.videoUrl)
            download.setVideoMetadata(videoMetadata)
        }

        // Keys are copied one by one into the Realm list; an empty selection leaves it empty.
        if (keys.size != 0) {
            for (key in keys) {
                download.representationKeys.add(key)
            }
        }

        viewModel.trackingManagerRepository.onDownloadError(null, download, exception)

        Timber.e(exception, "httpException downloadVideo:")
        // HTTP 451 also replaces the page state with the geo-blocking error, on top of the
        // download error already posted.
        if (exception is HttpException && 451 == exception.code()) {
            viewModel.showBlockedError()
        }
    }


}


/**
 * Every LiveData write uses value rather than postValue, so each callback that touches them is
 * first moved to the main thread by its observeOn.
 */
class CatchupPagesViewModel : AndroidViewModel {

    private val catchupDetailsRepository: CatchupRepository
    private val catalogueRepository: PageApi
    private val settingsRepository: SettingsRepository
    private val trackingRepository: AnalyticsListener
    /**
     * Internal so DownloadSubscriber can report failed downloads through it.
     */
    internal val trackingManagerRepository: LegacyAnalyticsListener
    private val bookMarkRepository: MetadataApi

    private var downloadRepository: DownloadStore
    private var loginRepository: SessionManager
    /**
     * Internal so DownloadSubscriber can map a failed item to VideoMetadata.
     */
    internal var videoMetadataRepository: VideoMetadataMapper
    private var watchlistAddRemoveRepository: WatchlistRepository
    private var updateWatchButtonRepository: UpdateWatchButtonInfoRepository

    /**
     * Ids from the launching intent. loadCatchupDetails prefers programId over videoId, and empty
     * strings count as absent.
     */
    private var videoId: String? = null
    private var programId: String? = null
    private var deepLinkUri: String? = null
    private var watchlisted: Boolean? = false
    /**
     * The download row for the on-screen video, replaced by the Realm listener set up in
     * observeDownload and read by the icon logic.
     */
    private var downloadPOJO: Download? = null

    companion object {
        /**
         * Label and items for the try-this strip. Because it lives in the companion, every
         * instance shares it, and it keeps the last loaded value after this ViewModel is cleared.
         */
        var tryThisPair: Pair<String, List<EditorialItem>> = Pair("Try This", emptyList())
    }

    /**
     * Holds the watch-button, bookmark and resume requests so clearSubscriptions can cancel them;
     * the RxJava 1 detail, editorial and download calls are not added.
     */
    private val disposables = CompositeDisposable()
    private var catchupDetailsLive = MutableLiveData<CatchupState>()
    private var watchProgressLive = MutableLiveData<Int>(0)
    /**
     * Watched percentage per video id, filled from bookmarks and the watch-progress cache and read
     * by getVideoWatchProgress.
     */
    private var watchProgressMap: HashMap<String, Int> = HashMap()
    private val watchProgressMapLive = MutableLiveData(HashMap<String, Int>())
    /**
     * Resume position per video id, written by each progress computation: the bookmark's resume
     * point, or the full duration when the video counts as watched.
     */
    private var resumeDurationMap: HashMap<String, Duration> = HashMap()
    private var watchlistedLive: MutableLiveData<Boolean> = MutableLiveData()
    private var watchlistEnabledLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    private var watchlistLoadingLive: MutableLiveData<Boolean> = MutableLiveData()
    private var showTitle = ""
    private var watchlistMessage = ""
    private var downloadProgressLive = MutableLiveData<Pair<Int, Int>>()
    private var downloadEnabledLive = MutableLiveData<Boolean>(false)
    /**
     * Single-use per-episode download updates: the DownloadView, its index in the first season's
     * list, and the video id.
     */
    private var downloadResultsLive = MutableLiveData<SingleUseValue<Triple<DownloadView?, Int, String>>>()
    /**
     * The download icon plus two flags that every show method sets together with the drawable.
     */
    private var downloadIconDrawableLive = MutableLiveData<Triple<Drawable?, Boolean, Boolean>>()
    private var bitrateSelectionLive = MutableLiveData<SingleUseValue<Triple<DownloadBitrateSelection, VideoItem, Boolean>>>()
    private var downloadErrorLive = MutableLiveData<SingleUseValue<Triple<Throwable, VideoItem?, ProgramItem?>>>()
    private var toastMessageLive = MutableLiveData<String>()
    /**
     * Videos whose downloads the polling loop is still following, keyed by video id; the loop
     * stops once this is empty.
     */
    private var downloadStates: HashMap<String, DownloadView> = HashMap()
    /**
     * Endpoint from the last watchlist-info answer. toggleWatchlist passes it in the program id
     * position of the add and remove calls.
     */
    private var watchlistToggleEndpoint: String = ""
    private var editorialGroupsLive: MutableLiveData<List<EditorialGroup>> = MutableLiveData()
    /**
     * genRef id to video id for the loaded program's first season. It is created as a HashMap,
     * which is what fetchBookmarks casts it back to.
     */
    private var genRefToVideoId: MutableMap<String, String> = HashMap()
    /**
     * Replaced as a whole by each bookmark fetch, so it holds only the latest answer.
     */
    private var bookmarksMap = HashMap<String, BookMark>()
    /**
     * Watch-button text. It starts empty so getWatchButtonText can fill in the default label.
     */
    private var resumeStateLive = MutableLiveData<String>("")
    /**
     * Whether the watch button resumes, paired with the genRef id of the video to resume or start.
     */
    private var resumeLive = MutableLiveData<Pair<Boolean, String>>()
    /**
     * Realm results for the current video's download, kept so their change listeners can be
     * removed before the next query or when the ViewModel is cleared.
     */
    private var currentDownloadRealmchangeObject: RealmResults<Download>? = null
    /**
     * Handle of the download polling loop; null means no loop is running.
     */
    internal var refreshDisposable: DisposableObserver<*>? = null

    /** Set when a download request fails (DownloadSubscriber). */
    internal val downloadFailed = MutableLiveData<Boolean>()
    /**
     * Set when a download is shown as non-downloadable, so the next complete state shows the
     * completion toast once.
     */
    private var downloadCompletePending = false
    private var resumeRequested = false
    /**
     * Referrer source for tracking. It must be set before any details load succeeds, since both
     * success paths read it.
     */
    private lateinit var contentDiscovery: MvpPresenter

    fun getCatchupState(): MutableLiveData<CatchupState> = catchupDetailsLive
    val catchupStateLiveData: MutableLiveData<CatchupState> get() = catchupDetailsLive
    fun getResumeLive(): MutableLiveData<Pair<Boolean, String>> = resumeLive
    fun getResumeStateLive(): MutableLiveData<String> = resumeStateLive

    fun getWatchlistLoadingLive(): MutableLiveData<Boolean> = watchlistLoadingLive

    fun getWatchlistedLive(): MutableLiveData<Boolean> = watchlistedLive
    fun getWatchlistEnabledLive(): MutableLiveData<Boolean> = watchlistEnabledLive
    fun getDownloadEnabledLive(): MutableLiveData<Boolean> = downloadEnabledLive
    fun getDownloadIconLive(): MutableLiveData<Triple<Drawable?, Boolean, Boolean>> = downloadIconDrawableLive
    fun getDownloadResults(): MutableLiveData<SingleUseValue<Triple<DownloadView?, Int, String>>> = downloadResultsLive
    fun getDownloadProgressLive(): MutableLiveData<Pair<Int, Int>> = downloadProgressLive
    fun getToastMessageLive(): MutableLiveData<String> = toastMessageLive
    fun getDownloadErrorLive(): MutableLiveData<SingleUseValue<Triple<Throwable, VideoItem?, ProgramItem?>>> = downloadErrorLive
    fun getBitrateSelectionLive(): MutableLiveData<SingleUseValue<Triple<DownloadBitrateSelection, VideoItem, Boolean>>> = bitrateSelectionLive
    fun getEditorialLive(): MutableLiveData<List<EditorialGroup>> = editorialGroupsLive

    fun getCurrentDownload(): Download? = downloadPOJO

    /** Show Page titles are catch-up videos, so they are never cast as live streams. */
    val isLiveContent: Boolean get() = false

    /** A deep link is usable when it named a video or a program. */
    val hasValidDeeplink: Boolean get() = hasContentId()

    /** The link that could not be opened, shown with the deep-link error. */
    val deeplinkError: String? get() = deepLinkUri

    /** Playback is refused when the device integrity check failed (status 2 in the settings). */
    val isCompactLayout: Boolean get() = settingsRepository.getFontScale() == 2

    /** The orientation check of the layout choice: true in landscape. */
    fun isStatusPaused(orientation: Int): Boolean = orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /** The server already holds this download: the icon goes back to the stored download's state. */
    fun onDownloadAlreadyExists() {
        // Goes through refreshDownloadIcon, so the icon is rebuilt from the stored download rather
        // than set directly.
        refreshDownloadIcon()
    }

    /** Reloads the watched progress of the video on screen when it is the one named. */
    fun loadResumeState(videoId: String) {
        // Does nothing when nothing is loaded or another video is on screen; on a match,
        // resumeFromBookmark updates watchProgressLive.
        catchupDetailsLive.value?.getCatchupDetails()?.video?.takeIf { it.id == videoId }?.let { resumeVideo(it) }
    }

    /** Drops the pending bookmark and details requests. */
    fun clearSubscriptions() {
        // clear cancels the pending watch-button, bookmark and resume requests but leaves the
        // composite usable for later additions.
        disposables.clear()
    }

    /**
     * Load status plus optional error and details. The details can be carried through a LOADING
     * state so the screen keeps showing them.
     */
    class CatchupState(val status: LoadState, private val errorInfo: ErrorInfo?, private var catchupDetails: CatchupDetails?)
        : ViewState(status, errorInfo) {

        fun getCatchupDetails(): CatchupDetails? = catchupDetails

        val details: CatchupDetails? get() = catchupDetails

        fun getErrorState(): ErrorInfo? = errorInfo

        fun getLoadStatus(): LoadState = status

        /**
         * True when the details describe a program rather than a lone video; false also when there
         * are no details.
         */
        fun hasProgram(): Boolean {
            return catchupDetails?.program != null
        }
    }

    /**
     * Production constructor: takes each dependency from the AppComponents and RepositoryHolder
     * singletons and from the settings provider.
     */
    constructor(application: Application) : this(
            application,
            AppComponents.getInstance().catchupDetailsRepository,
            AppComponents.getInstance().catalogueRepository,
            SettingsProvider.provideSettingsRepository(),
            AppComponents.getInstance().trackingRepository,
            AppComponents.getInstance().trackingManagerRepository,
            AppComponents.getInstance().bookMarkRepository,
            AppComponents.getInstance().bookMarkSharedPreference,
            AppComponents.getInstance().downloadRepository,
            AppComponents.getInstance().loginRepository,
            AppComponents.getInstance().videoMetadataRepository,
            RepositoryHolder.getInstance().createWatchlistRepository(),
            RepositoryHolder.getInstance().createUpdateWatchButtonRepository())

    /**
     * Full constructor that receives every dependency, so callers such as tests can pass their
     * own.
     */
    constructor(application: Application, catchupDetailsRepository: CatchupRepository, catalogueRepository: PageApi,
                settingsRepository: SettingsRepository, trackingRepository: AnalyticsListener, trackingManagerRepository: LegacyAnalyticsListener,
                bookMarkRepository: MetadataApi, bookMarkSharedPreference: BookmarkStorage, downloadRepository: DownloadStore, loginRepository: SessionManager,
                videoMetadataRepository: VideoMetadataMapper, watchlistAddRemoveRepository: WatchlistRepository,
                updateWatchButtonRepository: UpdateWatchButtonInfoRepository) : super(application) {
        this.catchupDetailsRepository = catchupDetailsRepository
        this.catalogueRepository = catalogueRepository
        this.settingsRepository = settingsRepository
        this.trackingRepository = trackingRepository
        this.trackingManagerRepository = trackingManagerRepository
        this.bookMarkRepository = bookMarkRepository

        this.downloadRepository = downloadRepository
        this.loginRepository = loginRepository
        this.videoMetadataRepository = videoMetadataRepository
        this.watchlistAddRemoveRepository = watchlistAddRemoveRepository
        this.updateWatchButtonRepository = updateWatchButtonRepository
    }

    /**
     * Reads the extras and the data URI; a null intent sets all three ids to null.
     */
    fun handleIntent(intent: Intent?, contentDiscovery: MvpPresenter) {
        setVideoId(intent?.getStringExtra("video_id"))
        setProgramId(intent?.getStringExtra("program_id"))
        setDeepLinkUri(intent?.dataString)

        // Example: program id "p1" without the extra gives true, program id "" without it gives
        // false, and no program id gives null.
        setWatchlisted(programId?.let { if (intent != null) intent.getBooleanExtra("is_deep_link_flag", it.isNotEmpty()) else null })
        setContentDiscovery(contentDiscovery)
    }

    /**
     * Example: episode 3 gives "Ep3"; episode 0 falls back to the title.
     */
    fun formatEpisodeTitle(episodeNumber: Int, episodeTitle: String): String {
        return if (episodeNumber != 0) {
            "Ep$episodeNumber"
        } else {
            episodeTitle
        }

    }

    fun trackEditorialClick(editorialItem: EditorialItem, contentDiscovery: MvpPresenter?) {
        trackingRepository.onEditorialSelected(editorialItem, contentDiscovery)
    }

    /**
     * The LOADING state keeps the last error and details. With neither id set, no request is made
     * and the state stays LOADING.
     */
    fun loadCatchupDetails() {
        catchupDetailsLive.value = CatchupState(LoadState.LOADING, catchupDetailsLive.value?.getErrorState(), catchupDetailsLive.value?.getCatchupDetails())
        // The program id wins when both ids are present.
        if (hasProgramId()) {
            loadProgramDetails(this.programId!!)
        } else if (hasVideoId()) {
            loadVideoDetails(this.videoId!!)
        }
    }

    /**
     * Writes the shared companion value, so every instance sees it.
     */
    fun setTryThisPair(tryThisPair: Pair<String, List<EditorialItem>>) {
        Companion.tryThisPair = tryThisPair
    }

    fun setToastMessage(mutableLiveData: String) {
        toastMessageLive.value = mutableLiveData
    }

    fun setDownloadResultsLive(mutableLiveData: SingleUseValue<Triple<DownloadView?, Int, String>>) {
        downloadResultsLive.value = mutableLiveData
    }

    private fun setShowTitle(shortTitle: String) {
        this.showTitle = shortTitle
    }

    /**
     * Fetches a program's details through the catalogue API. The RxJava 1 subscription is not
     * kept, so clearSubscriptions does not stop it.
     */
    private fun loadProgramDetails(programId: String) {
        catalogueRepository.getCatchupDetails(programId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<CatchupDetails>() {

                    override fun onSuccess(value: CatchupDetails) {

                        // The watch-button call is made only for a non-empty program id. Its
                        // doFinally later picks the episode whose progress is shown.
                        value.program?.id?.takeIf { it.isNotEmpty() }?.let {
                            updateWatchButton("programs", value.program?.id.toString(), value)
                        }

                        // Posts the details, possibly only after the bookmark fetch. The calls
                        // that follow start alongside it.
                        onCatchupDetailsLoaded(value)
                        // Similar editorials are looked up by the requested program id, not by the
                        // id in the answer.
                        fetchEditorialGroups(programId)
                        fetchWatchlistInfo(value.moreInfoEndpoint)
                        value.program?.title?.let { setShowTitle(it) }

                        trackPageView(value.program, value.video, getContentDiscoveryReferrer(contentDiscovery))

                    }

                    // HTTP 451 shows the geo-blocking error; every other failure shows the network
                    // or offline error, which drops the details.
                    override fun onError(throwable: Throwable) {
                        timber.log.Timber.e(throwable, "Error occurred getting program video details %s", throwable.message)
                        if (throwable is HttpException && 451 == throwable.code()) {
                            showBlockedError()
                        } else {
                            showNetworkError()
                        }
                    }
                })
    }

    /**
     * A null or empty name gives an empty referrer.
     */
    private fun getContentDiscoveryReferrer(contentDiscovery: MvpPresenter): String = if (contentDiscovery.name
                    .isNullOrEmpty()
    ) "" else contentDiscovery.name

    /**
     * Does nothing without a video. With no download and the video not marked downloadable, it
     * shows the non-downloadable icon; otherwise the icon follows the download state.
     */
    private fun updateDownloadIcon(download: Download?, video: VideoItem?) {
        if (video != null) {
            if (isDownloadUnavailable(download, video)) {
                downloadIconDrawableLive.value =
                        Triple(
                                loadDrawable(R.drawable.ic_non_downloadable, getApplication<Application>()),
                                        true,
                                        false)
                return
            }
            updateDownloadButton(download)
        }
    }

    /**
     * There is no subscribeOn here, so the repository's Single decides where the request runs;
     * only the result is moved to the main thread.
     */
    private fun fetchWatchlistInfo(url: String) {
        watchlistAddRemoveRepository.getWatchlistInfo(url)
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<WatchlistInfoItem>() {
                    override fun onSuccess(value: WatchlistInfoItem) {
                        // watchlistLoadingLive is true once the call has finished, whatever the
                        // outcome; on error or an answer without one the toggle endpoint keeps its
                        // old value
                        watchlistToggleEndpoint =
                                value.preferenceItem.watchlistToggleEndpoint ?: watchlistToggleEndpoint
                        watchlistedLive.value = value.preferenceItem.isWatchlistItem
                        watchlistLoadingLive.value = true
                    }

                    override fun onError(throwable: Throwable) {
                        timber.log.Timber.e("Error occurred getting watch list info %s", throwable.message)
                        watchlistLoadingLive.value = true
                    }
                })
    }

    /**
     * Used for both programs and lone videos, with whichever id came from the intent.
     */
    private fun fetchEditorialGroups(programId: String) {

        val useCaseObservable = catchupDetailsRepository.getSimilarEditorials(programId)
        useCaseObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<List<EditorialGroup>>() {

                    override fun onSuccess(value: List<EditorialGroup>) {
                        editorialGroupsLive.value = value
                        // The try-this strip uses only the first group's items; no groups gives an
                        // empty list.
                        setTryThisPair(Pair(
                                getApplication<Application>().resources.getString(R.string.auto_play_try_this),
                                value.firstOrNull()?.items ?: emptyList()))
                    }

                    override fun onError(throwable: Throwable?) {
                        // On failure both the strip and the editorial list become empty, so no
                        // groups from an earlier load stay on screen.
                        tryThisPair = Pair(getApplication<Application>().resources.getString(R.string.auto_play_try_this), emptyList())
                        editorialGroupsLive.value = emptyList()
                        timber.log.Timber.e("Error occurred getting editorial group list  %s", throwable?.message)
                    }
                })
    }

    /**
     * Marks the watchlist as loading. On success it posts the new watchlisted flag and enables the
     * toggle; an error shows the blocked or network error instead.
     */
    private fun addToWatchlist(programId: String, videoItem: VideoItem?, program: ProgramItem?,
                               contentDiscoveryFragment: MvpPresenter?) {
        watchlistLoadingLive.value = false
        watchlistAddRemoveRepository.addToWatchlist(programId, videoItem, program,
                contentDiscoveryFragment).observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PreferenceItem>() {
                    override fun onSuccess(value: PreferenceItem) {
                        watchlistedLive.value = value.isWatchlistItem
                        watchlistLoadingLive.value = true
                        watchlistEnabledLive.value = true
                    }

                    override fun onError(throwable: Throwable) {
                        timber.log.Timber.e("Error occurred when adding to watch list %s", throwable.message)
                        if (throwable is HttpException && 451 == throwable.code()) {
                            showBlockedError()
                        } else {
                            showNetworkError()
                        }
                        watchlistLoadingLive.value = true
                    }
                })
    }

    /**
     * Same as addToWatchlist but for removal, and without a content-discovery source.
     */
    private fun removeFromWatchlist(programId: String, videoItem: VideoItem, program: ProgramItem?) {
        watchlistLoadingLive.value = false
        watchlistAddRemoveRepository.removeFromWatchlist(programId, videoItem, program).observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<PreferenceItem>() {
                    override fun onSuccess(value: PreferenceItem) {
                        watchlistedLive.value = value.isWatchlistItem
                        watchlistLoadingLive.value = true
                        watchlistEnabledLive.value = true
                    }

                    override fun onError(throwable: Throwable) {
                        timber.log.Timber.e("Error occurred when removing from watch list %s",
                                throwable.message)
                        if (throwable is HttpException && 451 == throwable.code()) {
                            showBlockedError()
                        } else {
                            showNetworkError()
                        }
                        watchlistLoadingLive.value = true
                    }
                })

    }

    /**
     * Removes when the flag is currently true and adds otherwise, including when it is not yet
     * known. The message and the tracking are set at once, before the request answers. Nothing
     * happens until details are loaded.
     */
    fun toggleWatchlist(contentDiscovery: MvpPresenter?) {
        catchupDetailsLive.value?.getCatchupDetails()?.let {
            if (watchlistedLive.value == true) {
                removeFromWatchlist(watchlistToggleEndpoint, it.video, it.program)
                trackShowPage("Remove From Watchlist")
                updateWatchlistMessage(false)
            } else {
                addToWatchlist(watchlistToggleEndpoint, it.video, it.program, contentDiscovery)
                trackShowPage("Add To Watchlist")
                updateWatchlistMessage(true)
            }
        }
    }

    /**
     * Asks for continue-watching info with a 3-second timeout. doFinally runs after the observer's
     * callback, so selectEpisode reads the resumeLive value just set; it also runs if the request
     * is disposed.
     */
    fun updateWatchButton(type: String, id: String, catchUpDetails: CatchupDetails) {
        val observer = object : DisposableSingleObserver<UpdateWatchButtonModel>() {
            override fun onSuccess(updateWatchButton: UpdateWatchButtonModel) {
                applyWatchButtonState(updateWatchButton)
                // resumeVideoId is the genRef id that selectEpisode matches against the first
                // season.
                setResumeLive(true, updateWatchButton.resumeVideoId)
            }

            override fun onError(throwable: Throwable) {
                handleWatchButtonError(throwable)
                // Fallback: the default button text, and the last video in the first season as the
                // start point with isResume false.
                setResumeState(settingsRepository.homeUrl)
                catchUpDetails.program?.seasons?.firstOrNull()?.videos?.takeIf { it.isNotEmpty() }?.let {
                    val oldestVideoItem = it[it.size - 1]
                    setResumeLive(false, oldestVideoItem.genRefId)
                }
            }
        }
        // A slow answer becomes a TimeoutException, which handleWatchButtonError does not log.
        getWatchButtonInfo(type, id).timeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .doFinally { selectEpisode(catchUpDetails) }
                .subscribe(observer)
        // Added so that clearSubscriptions cancels it.
        disposables.add(observer)
    }

    fun getWatchButtonInfo(type: String, id: String): Single<UpdateWatchButtonModel> {
        return updateWatchButtonRepository.fetchContinueWatchingInfo(type, id)
    }

    /**
     * Maps resumeState to the settings string posted as the watch-button text: "resume",
     * "watch_again" and any other value each choose a different one.
     */
    private fun applyWatchButtonState(model: UpdateWatchButtonModel) {
        if ("resume" == model.resumeState) {
            setResumeState(settingsRepository.imageBaseUrl)
        } else if ("watch_again" == model.resumeState) {
            setResumeState(settingsRepository.streamingQuality)
        } else {
            setResumeState(settingsRepository.homeUrl)
        }
    }

    /**
     * Only decides logging: 404 and 401 return silently, offline and timeout errors are not
     * logged, and every other error is. No state changes here.
     */
    private fun handleWatchButtonError(e: Throwable) {
        if (e is HttpException && (e.code() == 404 || e.code() == 401)) {
            return
        }
        if (e !is UnknownHostException && e !is TimeoutException) {
            timber.log.Timber.e("Watch Button State API call fails with %s", e.message)
        }
    }

    /**
     * Returns the flag taken from the intent in handleIntent, not the server answer held in
     * watchlistedLive.
     */
    fun getWatchlisted(): Boolean? = watchlisted

    fun getEpisodeTitle(): String = showTitle

    private fun getShowTitle(): String {
        return this.showTitle
    }

    fun postBitrateSelection(mutableLiveData: SingleUseValue<Triple<DownloadBitrateSelection, VideoItem, Boolean>>) {
        bitrateSelectionLive.value = mutableLiveData
    }

    fun postDownloadError(mutableLiveData: SingleUseValue<Triple<Throwable, VideoItem?, ProgramItem?>>) {
        downloadErrorLive.value = mutableLiveData
    }

    /**
     * Builds the bitrate choice from the manifest and sets totalSize to what
     * FileUtils.availableBytes reports for the repository's download file.
     */
    private fun createBitrateSelection(dashManifest: DashManifest): DownloadBitrateSelection {
        val bitrateSelection = DownloadBitrateSelection.fromManifest(dashManifest)
        val download = FileUtils.availableBytes(downloadRepository.downloadFile)

        bitrateSelection.totalSize = download
        return bitrateSelection
    }

    fun getVideoMetadataFor(download: Download): VideoMetadata {
        return downloadRepository.toVideoMetadata(download)
    }

    fun getVideoMetadata(videoItem: VideoItem, programItem: ProgramItem?, trackingSection: AppSection): VideoMetadata {
        return videoMetadataRepository.toVideoMetadata(videoItem, programItem, trackingSection)
    }

    /**
     * A null normalized streaming URL posts the network error, but the metadata is still built and
     * returned.
     */
    fun getPlaybackMetadata(videoItem: VideoItem, programItem: ProgramItem?, trackingSection: AppSection): VideoMetadata {
        if (PlayerHelper.normalizeIsmUrl(videoItem.streamingURL) == null) {
            showNetworkError()
        }
        return getVideoMetadata(videoItem, programItem, trackingSection)
    }

    fun isDownloadAllowed(): Boolean {
        return false
    }

    fun getProgramId(): String? {
        return this.programId
    }

    fun setProgramId(programId: String?) {
        this.programId = programId
    }

    /**
     * Null and empty ids both count as missing.
     */
    fun hasProgramId(): Boolean = !programId.isNullOrEmpty()

    fun hasVideoId(): Boolean = !videoId.isNullOrEmpty()

    fun hasContentId(): Boolean = hasVideoId() || hasProgramId()

    private fun trackShowPage(action: String) {
        trackingRepository.onButtonClicked(getShowTitle(), action, "Show Page")
    }

    /**
     * Only stores the formatted text. getWatchlistMessageLive returns it as a plain string, not as
     * LiveData.
     */
    private fun updateWatchlistMessage(isWatchlistItem: Boolean) {
        watchlistMessage = if (isWatchlistItem)
            String.format(getApplication<Application>().getString(R.string.watchlist_added_to_list),
                    getShowTitle())
        else
            String.format(getApplication<Application>().getString(R.string.watchlist_removed_from_list),
                    getShowTitle())
    }

    fun getWatchlistMessageLive() = watchlistMessage

    fun getEditorialGroups(): MutableLiveData<List<EditorialGroup>> {
        return editorialGroupsLive
    }

    fun getLiveWatchProgress(): MutableLiveData<Int> {
        return watchProgressLive
    }

    fun setVideoId(videoId: String?) {
        this.videoId = videoId
    }

    fun getVideoId(): String? {
        return videoId
    }

    /**
     * False when no video id is stored, even if null is passed.
     */
    fun isCurrentVideo(videoId: String?): Boolean {
        return getVideoId() != null && videoId == getVideoId()
    }

    fun setDeepLinkUri(deepLinkUri: String?) {
        this.deepLinkUri = deepLinkUri
    }

    fun getDeepLinkUri(): String? = deepLinkUri

    fun setContentDiscovery(contentDiscovery: MvpPresenter) {
        this.contentDiscovery = contentDiscovery
    }

    fun setDownload(download: Download?) {
        downloadPOJO = download
    }

    fun hasCurrentDownload(): Boolean = downloadPOJO != null

    fun setResumeRequested(requested: Boolean) {
        this.resumeRequested = requested
    }

    fun setResumeState(resumeState: String) {
        resumeStateLive.value = resumeState
    }

    fun setResumeLive(isResume: Boolean, resume_genref: String) {
        resumeLive.value = Pair(isResume, resume_genref)
    }

    fun isResumeRequested(): Boolean {
        return resumeRequested
    }

    fun setWatchlisted(watchlisted: Boolean?) {
        this.watchlisted = watchlisted
    }

    /**
     * Finds the first bookmark whose videoId equals the item's id and turns it into a percentage
     * the same way computeResumeProgress does, also storing the resume duration. No match gives 0.
     */
    fun getWatchProgressFromBookmarks(videoItem: VideoItem): Int {
        for (key in bookmarksMap.keys) {
            if (bookmarksMap[key]?.videoId.equals(videoItem.id, ignoreCase = false)) {
                val durationInSeconds = videoItem.durationInSeconds
                var duration = Duration.ofSeconds(durationInSeconds.toLong())
                // A watched bookmark keeps the full duration, so its progress comes out as 100.
                if (!bookmarksMap.getValue(key).isWatched(duration)) {
                    duration = bookmarksMap.getValue(key).getResumePosition(duration)
                    resumeDurationMap[videoItem.id] = duration
                } else {
                    resumeDurationMap[videoItem.id] = duration
                }
                val seconds = duration.seconds
                var progress = 0
                // Example: 450 of 1800 seconds gives 25; 5 of 1800 rounds to 0 and is raised to 1;
                // a zero duration gives 0.
                if (durationInSeconds > 0) {
                    val rounded = (seconds.toFloat() / durationInSeconds * 100.0f).roundToInt()
                    // a started video never shows as unwatched
                    progress = if (seconds > 1L && rounded == 0) 1 else rounded
                }
                return progress
            }
        }
        return 0
    }

    /**
     * Only lone videos get a state-driven icon; when a program is loaded nothing changes here. The
     * download's progress and state are posted before the icon.
     */
    private fun updateDownloadButton(download: Download?) {

        val currentProgram = catchupDetailsLive.value?.getCatchupDetails()?.program
        if (currentProgram == null) {
            if (download != null) {
                setDownloadProgress(download, download.downloadState)
                when (download.downloadState) {
                            0 -> showDownloadQueued()
                            // States 1 and 2 show the non-downloadable icon, which also arms the
                            // completion toast.
                            1, 2 -> showNonDownloadable()
                            4 -> showDownloadError()
                            // State 5 shows the complete icon only for license states 0 to 2; any
                            // other license state leaves the icon unchanged.
                            5 -> {
                                when (download.licenseState) {
                                    0, 1, 2 -> showDownloadComplete(download)
                                }
                            }
                            6 -> showDownloadFailed()
                            else -> showDownloadIcon()
                        }
            } else {
                // No download gives progress 0 with state -1 and the plain download icon.
                downloadProgressLive.value = Pair<Int, Int>(0, -1)
                showDownloadIcon()
            }
        }
    }

    private fun updateDownloadIconForVideo(video: VideoItem?) {
        updateDownloadIcon(null, video)
    }

    /**
     * With a stored download, the icon follows it. Without one, only a lone video is updated,
     * treated as having no download.
     */
    fun refreshDownloadIcon() {
        getCatchupState().value?.getCatchupDetails()?.let {
            val download = downloadPOJO
            if (download != null) {
                updateDownloadIcon(download, it.video)
            } else if (it.program == null) {
                updateDownloadIconForVideo(it.video)
            }
        }
    }

    private fun showDownloadIcon() {
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(R.drawable.ic_download, getApplication<Application>()),
                        true,
                        true)
    }

    private fun loadDrawable(drawableId: Int, context: Context): Drawable? {
        return ContextCompat.getDrawable(context, drawableId)
    }

    /**
     * Arms downloadCompletePending, so the next showDownloadComplete shows the toast once and
     * clears the flag.
     */
    private fun showNonDownloadable() {
        downloadCompletePending = true
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(R.drawable.ic_non_downloadable, getApplication<Application>()),
                        false,
                        true)
    }

    /**
     * True only when there is no download and downloadableAvailable is not true, so null counts as
     * unavailable.
     */
    fun isDownloadUnavailable(download: Download?, videoItem: VideoItem): Boolean {
        return download == null && videoItem.downloadableAvailable != true
    }

    /**
     * Requires both download state 5 and license state 2.
     */
    fun isDownloadComplete(download: Download?): Boolean {
        return download != null && download.downloadState == 5 && download.licenseState == 2
    }

    fun isDownloadInProgress(downloadState: Int): Boolean {
        return downloadState == 2
    }

    private fun showDownloadQueued() {
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.icon_download_queued_pause,
                                getApplication<Application>()),
                        true,
                        true)

    }

    private fun showDownloadError() {
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.ic_icon_download_failed,
                                getApplication<Application>()),
                        true,
                        true)
    }

    private fun showDownloadFailed() {
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.ic_icon_download_failed,
                                getApplication<Application>()),
                        true,
                        true)
    }

    private fun showDownloadComplete(download: Download) {
        // Example: a download seen in state 1 arms the flag, the toast shows when it reaches state
        // 5, and later refreshes in state 5 only set the icon.
        if (downloadCompletePending) {
            downloadCompletePending = false
            setToastMessage(getApplication<Application>().getString(
                    R.string.show_pages_download_complete_message, download.videoMetadata.title))
        }
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.ic_download_completed,
                                getApplication<Application>()),
                        true,
                        true)
    }

    /**
     * The fractional progress is rounded to a whole number, so 42.6 becomes 43.
     */
    private fun setDownloadProgress(download: Download, downloadState: Int) {
        downloadProgressLive.value =
                Pair<Int, Int>(
                        download.downloadProgress.roundToInt(),
                        downloadState)
    }

    fun getVideoWatchProgress(videoId: String): Int {
        return this.watchProgressMap[videoId] ?: 0
    }

    fun isDownloadsOnWifi(): Boolean {
        return settingsRepository.isDownloadsOnWifi()
    }

    fun isHighDownloadQuality(): Boolean {
        return settingsRepository.getDownloadQuality() == 2
    }

    fun isLoggedIn(): Boolean {
        return loginRepository.isLoggedIn()
    }

    private fun postWatchProgress(watchProgress: Int) {
        watchProgressLive.value = watchProgress
    }

    /**
     * Fetches a lone video's details. Unlike the program path, the SUCCESS state is posted at
     * once, before any bookmark work.
     */
    private fun loadVideoDetails(videoId: String) {
        catchupDetailsRepository.getCatchupDetails(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<CatchupDetails>() {
                    override fun onSuccess(value: CatchupDetails) {
                        catchupDetailsLive.value = CatchupState(LoadState.SUCCESS, null, value)
                        // The watch-button call is made here only when there is no program, using
                        // the video's genRef id.
                        if (value.program == null) {
                            catchupDetailsLive.value?.getCatchupDetails()?.video?.genRefId?.let {
                                updateWatchButton("videos", it, value)
                            }
                        }

                        // Loads the bookmark progress, then starts the Realm listener that drives
                        // the download icon.
                        loadVideoProgress(value)
                        catchupDetailsLive.value?.getCatchupDetails()?.video?.id?.let { observeDownload(it) }
                        fetchEditorialGroups(videoId)
                        fetchWatchlistInfo(value.moreInfoEndpoint)

                        value.video?.displayTitle?.let { setShowTitle(it) }
                        trackPageView(value.program, value.video, getContentDiscoveryReferrer(contentDiscovery))
                    }

                    override fun onError(e: Throwable?) {
                        timber.log.Timber.e("Error occurred getting video details %s", e?.message)
                        if (e is HttpException && 451 == e.code()) {
                            showBlockedError()
                        } else {
                            showNetworkError()
                        }
                    }
                })
    }

    fun loadVideoProgress(catchupDetails: CatchupDetails) {
        catchupDetails.video?.let { resumeVideo(it) }
    }

    /**
     * Replaces the page state with an error and drops the details. The error text depends on
     * whether a network is available, and only the offline variant sets the last flag.
     */
    fun showNetworkError() {
        val errorInfo = if (NetworkUtils.isNetworkAvailable(getApplication<Application>()))
            ErrorInfo(settingsRepository.brandName, settingsRepository.authToken, true, false)
        else
            ErrorInfo(settingsRepository.noInternetTitle, settingsRepository.noInternetMessage, true, true)
        catchupDetailsLive.value = CatchupState(LoadState.ERROR, errorInfo, null)
    }

    /**
     * Both flags are false, and the details are dropped.
     */
    fun showBlockedError() {
        val errorInfo = ErrorInfo(settingsRepository.geoBlockingTitle, settingsRepository.geoBlockingMessage, false, false)
        catchupDetailsLive.value = CatchupState(LoadState.ERROR, errorInfo, null)
    }

    /**
     * Reads the in-memory watch-progress cache. A non-empty first value builds a bookmark at the
     * cached seconds; the percentage is stored in the map and on the item, and posted only when
     * the first value equals the on-screen video's genRefId. Otherwise the item's progress becomes
     * 0 and the stored map value, or 0, is returned.
     */
    fun getWatchedProgress(video: VideoItem?): Int {
        val watchedVideos = WatchProgressCache.getWatchedVideoData()
        if (video != null) {
            val watchedVideoData = watchedVideos[video.id]
            if (watchedVideoData != null && watchedVideoData.first.isNotEmpty()) {
                // Converting seconds to seconds leaves the number unchanged.
                val bookMark = BookMark(video.id, watchedVideoData.first, TimeUnit.SECONDS
                        .convert(watchedVideoData.second, TimeUnit.SECONDS))

                val progress = computeResumeProgress(bookMark, video)

                if (catchupDetailsLive.value?.getCatchupDetails()?.video?.genRefId.equals(watchedVideoData.first, ignoreCase = false)) {
                    postWatchProgress(progress)
                }
                putWatchProgress(video.id, progress)
                video.watchProgress = progress
                return progress
            }
        }
        video?.watchProgress = 0
        return watchProgressMap[video?.id] ?: 0
    }

    /**
     * Gives the percentage watched, counting the full duration for a watched bookmark and its
     * resume position otherwise. The chosen duration is also stored in resumeDurationMap for
     * getResumeDuration.
     */
    fun computeResumeProgress(bookMark: BookMark, videoItem: VideoItem): Int {
        val durationInSeconds = videoItem.durationInSeconds
        var duration = Duration.ofSeconds(durationInSeconds.toLong())
        if (!bookMark.isWatched(duration)) {
            duration = bookMark.getResumePosition(duration)
            resumeDurationMap[videoItem.id] = duration
        } else {
            resumeDurationMap[videoItem.id] = duration
        }
        val seconds = duration.seconds
        var progress: Int
        // Example: 600 of 2400 seconds gives 25.
        if (durationInSeconds > 0) {
            progress = (seconds.toFloat() / durationInSeconds * 100.0f).roundToInt()
            // a started video never shows as unwatched
            if (seconds > 1L && progress == 0) {
                progress = 1
            }
        } else {
            progress = 0
        }
        return progress
    }

    private fun putWatchProgress(videoId: String, progress: Int) {
        watchProgressMap[videoId] = progress
    }

    fun getGenRefToVideoIdValue(): Map<String, String> {
        return genRefToVideoId
    }

    /**
     * No separator is added: "Show" and " S1" give "Show S1".
     */
    private fun joinTitle(name: String, detailedName: String): String {
        return if (detailedName.isEmpty()) {
            name
        } else {
            name.plus(detailedName)
        }
    }

    /**
     * Prefers a non-empty program title; null details give null.
     */
    fun getDisplayTitle(catchUpDetails: CatchupDetails?): String? {
        return if (!catchUpDetails?.program?.title.isNullOrEmpty()) {
            catchUpDetails?.program?.title
        } else {
            catchUpDetails?.video?.title
        }
    }

    /**
     * Does nothing for a null video. Any exception while building or sending the event is logged
     * and not rethrown.
     */
    fun trackWatchButtonClicked(videoItem: VideoItem?, clickType: String) {
        try {
            val trackingData: HashMap<String, Any> = HashMap()

            if (videoItem != null) {
                trackingData["dstv.category.id.videoid"] = videoItem.id
                trackingData["dstv.video.title"] = videoItem.title
                trackingData["dstv.video.episode"] = videoItem.episode
                trackingData["dstv.video.season"] = videoItem.seasonNumber
                trackingData["dstv.video.genrefid"] = videoItem.genRefId

                this.trackClick(joinTitle(videoItem.displayTitle, videoItem.displayItemDetailedTitle),
                        trackingData, clickType, "Watch Button Clicked")
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Exception tracking event.")
        }

    }

    /**
     * Sends the click to both trackers: the button event to trackingRepository, and the data map
     * as AnalyticsEvent.SHARE in the CATCHUP section to the legacy one.
     */
    private fun trackClick(videoName: String, trackingData: HashMap<String, Any>,
                           clickType: String, eventName: String) {
        trackingRepository.onButtonClickEvent(videoName, clickType, "Show Page", eventName)

        trackingManagerRepository.trackEvent(AnalyticsEvent.SHARE, AppSection.CATCHUP, trackingData)
    }

    fun trackDownloadButtonClick(videoItem: VideoItem?) {
        if (videoItem != null) {
            trackingRepository.onButtonClicked(joinTitle(videoItem.displayTitle, videoItem.displayItemDetailedTitle),
                    "Download", "Show Page")
        }
    }

    fun trackSearchClick() {
        trackingRepository.onMenuButtonTapped("Search")
    }

    /**
     * Reads the tracker from the AppComponents singleton rather than the injected
     * trackingRepository.
     */
    fun trackPageView(program: ProgramItem?, video: VideoItem?, contentDiscoveryReferrer: String) {
        AppComponents.getInstance().trackingRepository.onVideoDetailScreenViewed(program, video, contentDiscoveryReferrer)
    }

    /**
     * Runs from the watch-button doFinally. With a resume genRef, each first-season video with
     * that genRef has its progress loaded; without one, the last video in the list does.
     */
    private fun selectEpisode(catchupDetails: CatchupDetails) {
        if (getResumeLive().value?.second?.isNotEmpty() == true) {
            catchupDetails.program?.seasons?.firstOrNull()?.videos?.forEach {
                if (it.genRefId == getResumeLive().value?.second) {
                    resumeVideo(it)
                }
            }
        } else {
            catchupDetails.program?.seasons?.firstOrNull()?.videos?.takeIf { it.isNotEmpty() }?.let {
                resumeVideo(it[it.size - 1])
            }
        }
    }

    private fun resumeVideo(videoItem: VideoItem) {
        resumeFromBookmark(videoItem)
    }

    /**
     * Example: genRefIds a and b give "a,b"; a single video with an empty genRefId gives an empty
     * string.
     */
    fun joinGenRefIds(videoItems: List<VideoItem>): String {
        return videoItems.joinToString(",") { videoItem ->
            videoItem.genRefId
        }
    }

    /**
     * Adds to the existing map, so earlier entries stay until clearCaches. A repeated genRefId
     * keeps the later video id.
     */
    fun setGenRefMap(videoItems: List<VideoItem>) {
        val local: MutableMap<String, String> = LinkedHashMap()

        videoItems.forEach { videoItem -> local.put(videoItem.genRefId, videoItem.id) }
        genRefToVideoId.putAll(local)
    }

    fun emitCatchupDetails(catchUpDetails: CatchupDetails) {
        catchupDetailsLive.value = CatchupState(LoadState.SUCCESS, null, catchUpDetails)
    }

    /**
     * Passes the genRef-to-video-id map along with the comma-joined genRef ids.
     */
    fun getBookmarksForVideos(genRefIds: String, genrefVideoIdHash: HashMap<String, String>): Observable<HashMap<String, BookMark>> {
        return bookMarkRepository.fetchMetadataMap(genRefIds, genrefVideoIdHash)
    }

    /**
     * Waits at most 3 seconds for the first bookmark map. doFinally then posts the details whether
     * the map arrived, the wait timed out, the call failed or it was disposed.
     */
    fun fetchBookmarks(genreIds: String, videoItemList: List<VideoItem>,
                       catchUpDetails: CatchupDetails) {
        disposables.add(getBookmarksForVideos(genreIds, getGenRefToVideoIdValue() as HashMap<String, String>)
                .take(1)
                .timeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .doFinally { emitCatchupDetails(catchUpDetails) }
                .subscribeWith(object : DisposableObserver<HashMap<String, BookMark>>() {

                    override fun onComplete() {}

                    // Errors are dropped; doFinally still posts the details.
                    override fun onError(e: Throwable) {}

                    override fun onNext(bookMark: HashMap<String, BookMark>) {
                        // The map is stored before it is applied, so later lookups such as
                        // getWatchProgressFromBookmarks see it.
                        setBookmarksMap(bookMark)
                        applyBookmarksToVideos(getBookmarks(), videoItemList, catchUpDetails)
                    }
                }))
    }

    /**
     * For each video, every bookmark with the same genref is applied. If the resume pair says
     * resume and names this video, the progress is also posted to watchProgressLive. Otherwise it
     * is only stored, and only when the bookmark's videoId equals the item id.
     */
    fun applyBookmarksToVideos(bookmarksMap: HashMap<String, BookMark>,
                               videoItemsList: List<VideoItem>,
                               catchUpDetails: CatchupDetails) {
        val resumePair = getResumeLive().value
        val resumeGenref: String? = resumePair?.second

        videoItemsList.forEach { videoItem ->
            for (key in bookmarksMap.keys) {
                if (bookmarksMap.getValue(key).genref == videoItem.genRefId) {
                    val isResume = resumePair != null && resumePair.first

                    if (isResume && resumeGenref.equals(videoItem.genRefId, ignoreCase = false)) {
                        applyBookmarkProgress(bookmarksMap, key, videoItem)
                        // Skips reconcileBookmark for this bookmark and moves to the next key.
                        continue
                    }
                    reconcileBookmark(bookmarksMap, key, videoItem)
                }
            }
        }
    }

    private fun applyBookmarkProgress(bookmarksMap: HashMap<String, BookMark>, key: String, videoItem: VideoItem) {
        val progress = computeResumeProgress(bookmarksMap.getValue(key), videoItem)
        postWatchProgress(progress)
        putWatchProgress(bookmarksMap.getValue(key).videoId, progress)
    }

    private fun reconcileBookmark(bookmarksMap: HashMap<String, BookMark>, key: String, videoItem: VideoItem) {
        if (bookmarksMap.getValue(key).videoId == videoItem.id) {
            val progress = computeResumeProgress(bookmarksMap.getValue(key), videoItem)
            putWatchProgress(bookmarksMap.getValue(key).videoId, progress)
        }
    }

    /**
     * Waits up to 2 seconds for the first bookmark and posts its percentage to watchProgressLive;
     * a timeout or error leaves the progress as it was.
     */
    private fun resumeFromBookmark(videoItem: VideoItem) {
        disposables.add(getBookmarkObservable(videoItem).take(1)
                .timeout(2000, TimeUnit.MILLISECONDS)
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BookMark>() {

                    override fun onComplete() {}

                    override fun onError(e: Throwable) {}

                    override fun onNext(bookMark: BookMark) {
                        postWatchProgress(computeResumeProgress(bookMark, videoItem))
                    }
                }))

    }

    private fun getBookmarkObservable(videoItem: VideoItem): Observable<BookMark> {
        return bookMarkRepository.fetchMetadata(videoItem.id, videoItem.genRefId)
    }

    private fun getBookmarks() = bookmarksMap

    private fun setBookmarksMap(value: HashMap<String, BookMark>) {
        bookmarksMap = value
    }

    /**
     * Both maps are emptied before new details are processed.
     */
    private fun clearCaches() {
        genRefToVideoId.clear()
        bookmarksMap.clear()
    }

    /**
     * Only the first season is used. An empty or missing list, or genRef ids that join to an empty
     * string, posts the details at once; otherwise posting waits for fetchBookmarks.
     */
    fun onCatchupDetailsLoaded(catchUpDetails: CatchupDetails) {
        clearCaches()
        val videoList = catchUpDetails.program?.seasons?.firstOrNull()?.videos
        if (videoList.isNullOrEmpty())
            emitCatchupDetails(catchUpDetails)
        else {
            val videoIds = joinGenRefIds(videoList)
            setGenRefMap(videoList)
            if (videoIds.isNotEmpty()) {
                fetchBookmarks(videoIds, videoList, catchUpDetails)
            } else {
                emitCatchupDetails(catchUpDetails)

            }
        }
    }

    /**
     * Looks up by the access token whether or not the user is logged in, unlike getDownload.
     */
    fun getDownloadByVideoId(videoId: String): Download? {
        return downloadRepository.findDownload(videoId, loginRepository.accessToken)
    }

    /**
     * 0 and 100 percent both mean start from the beginning; otherwise the stored resume point is
     * used, or zero if none was computed.
     */
    fun getResumeDuration(videoItem: VideoItem): Duration {
        if (videoItem.watchProgress == 0 || videoItem.watchProgress == 100) {
            return Duration.ZERO
        }
        return this.resumeDurationMap[videoItem.id] ?: Duration.ZERO
    }

    /**
     * True when any group has at least one item; a null list or one with only empty groups gives
     * false.
     */
    fun hasEditorialItems(list: List<EditorialGroup>?): Boolean {
        list?.forEach { item ->
            if (item.items.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Example: HTTP 404, or an invalid response code from the data source, gives the not-available
     * message; HTTP 500 or a lookup failure gives the generic one.
     */
    fun getDownloadErrorMessage(throwable: Throwable): String {
        return if (throwable !is HttpDataSource.InvalidResponseCodeException
                && (throwable !is HttpException || throwable.code() != 404)) {
            getApplication<Application>().getString(R.string.download_bitrate_error_generic)
        } else {
            getApplication<Application>().getString(R.string.download_bitrate_error_download_not_available)
        }
    }

    fun getCurrentDownloadRealmResults(): RealmResults<Download>? = currentDownloadRealmchangeObject

    fun setCurrentDownloadRealmResults(results: RealmResults<Download>?) {
        currentDownloadRealmchangeObject = results
    }

    /**
     * Removes the listeners from the current results and forgets them; does nothing when nothing
     * is observed.
     */
    private fun stopObservingDownload() {
        if (getCurrentDownloadRealmResults() != null) {
            getCurrentDownloadRealmResults()?.removeAllChangeListeners()
            setCurrentDownloadRealmResults(null)
        }
    }

    /**
     * Replaces any observed results with a fresh query, using the access token as user id only
     * when logged in, and returns the first row or null through DownloadView.
     */
    fun getDownload(videoId: String): Download? {
        stopObservingDownload()
        downloadRepository.removeExpired()
        val userId = if (loginRepository.isLoggedIn()) loginRepository.accessToken else null
        // If the query returns null, nothing is observed, since the old results were already
        // dropped.
        val results = downloadRepository.queryDownloads(userId, videoId)
        if (results != null) {
            setCurrentDownloadRealmResults(results)
        }
        // keeps the results live without reacting to changes
        getCurrentDownloadRealmResults()?.addChangeListener(RealmChangeListener<RealmResults<Download>> { })
        return DownloadView(getCurrentDownloadRealmResults()?.first(null), false).downloadPOJO
    }

    /**
     * Same query as getDownload, but the listener updates downloadPOJO and the icon on every
     * change. It also runs once right away, so the icon shows the current state.
     */
    fun observeDownload(videoId: String) {
        stopObservingDownload()
        downloadRepository.removeExpired()
        val userId = if (loginRepository.isLoggedIn()) loginRepository.accessToken else null
        val results = downloadRepository.queryDownloads(userId, videoId)
        if (results != null) {
            setCurrentDownloadRealmResults(results)
        }
        getCurrentDownloadRealmResults()?.addChangeListener(RealmChangeListener<RealmResults<Download>> { onDownloadResultsChanged(it) })
        onDownloadResultsChanged(getCurrentDownloadRealmResults())
    }

    private fun onDownloadResultsChanged(results: RealmResults<Download>?) {
        onDownloadViewChanged(DownloadView(results?.first(null), false))
    }

    /**
     * Stores the first download, or none, then redraws the icon for the on-screen video.
     */
    private fun onDownloadViewChanged(downloadView: DownloadView) {
        setDownload(downloadView.downloadPOJO)
        catchupDetailsLive.value?.getCatchupDetails()?.video?.let {
            updateDownloadIcon(getCurrentDownload(), it)
        }
    }

    /**
     * Puts the current user's downloads first, then the rest flagged true, keeping order within
     * each group. Example: downloads of users A, B, A with A signed in give A, A, then B flagged.
     */
    private fun mapToDownloadViews(downloads: List<Download>?): List<DownloadView> {
        val userId = loginRepository.accessToken
        val downloadsWitCurrentUser = ArrayList<DownloadView>()
        val downloadsWithoutCurrentUser = ArrayList<DownloadView>()
        downloads?.forEach { download ->
            val userMatches = StringUtils.equalsNullSafe(userId, download.userId)
            val downloadView = DownloadView(download, !userMatches)
            if (userMatches) {
                downloadsWitCurrentUser.add(downloadView)
            } else {
                downloadsWithoutCurrentUser.add(downloadView)
            }
        }
        downloadsWitCurrentUser.addAll(downloadsWithoutCurrentUser)
        return downloadsWitCurrentUser
    }

    fun getDownloadViews(): List<DownloadView> {
        return mapToDownloadViews(AppComponents.getInstance().downloadRepository.getDownloadsByState(loginRepository.accessToken, false))
    }

    /**
     * Fills in the default label on first use, because resumeStateLive starts empty.
     */
    fun getWatchButtonText(): MutableLiveData<String> {
        if (getResumeStateLive().value.isNullOrEmpty()) {
            setResumeState(getApplication<Application>().resources.getString(R.string.show_pages_movie_watch_button_text))
        }
        return getResumeStateLive()
    }

    /**
     * Restarts the poll: the first fetch comes after 3 seconds, then one every 10 seconds. The
     * repository read in map runs on the io scheduler, and the results are handled on the main
     * thread.
     */
    fun startDownloadRefresh() {
        cancelRefresh()

        refreshDisposable = Observable.interval(3000, 10000, TimeUnit.MILLISECONDS, Rx2Schedulers.io())
                .map { fetchDownloadViews(it) }
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<DownloadView>>() {

                    override fun onNext(downloadViews: List<DownloadView>) {
                        val catchUpState = catchupDetailsLive.value
                        val catchupDetails = catchUpState?.getCatchupDetails()
                        val videoItems: List<VideoItem>? = catchupDetails?.program?.seasons?.firstOrNull()?.videos

                        // Polling continues only while there are downloads and the first season
                        // has videos; anything else cancels it.
                        if (downloadViews.isNotEmpty() && !videoItems.isNullOrEmpty()) {
                            if (videoItems.isNotEmpty()) {
                                // updateStatesMap may also cancel the poll when no download is
                                // left tracked.
                                updateStatesMap(videoItems, downloadViews)
                            }
                            return
                        }
                        cancelRefresh()
                    }

                    // Errors are only logged.
                    override fun onError(t: Throwable) {
                        timber.log.Timber.e(t, "Download refresh failed")
                    }

                    override fun onComplete() {
                        timber.log.Timber.e("Download refresh completed? Really? This shouldn't happen.")
                    }
                })
    }

    /**
     * Cancels the poll as a side effect when nothing is tracked.
     */
    private fun hasDownloadStates(downloadStates: HashMap<String, DownloadView>): Boolean {
        if (downloadStates.isEmpty()) {
            cancelRefresh()
            return false
        }
        return true
    }

    /**
     * Always clears the handle, so the null check in DownloadSubscriber sees no running poll.
     */
    fun cancelRefresh() {
        val disposable = refreshDisposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
        refreshDisposable = null
    }

    /**
     * Removes the Realm listener and stops the poll before the ViewModel is discarded.
     */
    override fun onCleared() {
        stopObservingDownload()
        cancelRefresh()
        super.onCleared()
    }

    /**
     * Matches every episode against every download by video id. States 0, 1 and 6 post an update
     * and start tracking the episode; states 4 and 5 post a final update, plus a toast for 5, only
     * if the episode was tracked. Returns whether anything is still tracked and cancels the poll
     * when nothing is.
     */
    fun updateStatesMap(similarItems: List<VideoItem>, downloadViews: List<DownloadView?>): Boolean {
        for (i in similarItems.indices) {

            for (j in downloadViews.indices) {

                val itemVideoId = similarItems[i].id
                val downloadVideoId = downloadViews[j]?.downloadPOJO?.videoMetadata?.`realmGet$id`()
                if (itemVideoId == downloadVideoId) {
                    val downloadState = downloadViews[j]?.downloadPOJO?.downloadState
                    // Example: a download first seen in state 1 is tracked; when a later poll sees
                    // state 5, the update and toast are posted and it is untracked, and with
                    // nothing left the poll stops. A download already in state 5 on the first poll
                    // posts nothing.
                    val stillTracked = downloadState == 1 || downloadState == 0 || downloadState == 6
                    val ended = downloadState == 5 || downloadState == 4
                    if (stillTracked) {
                        setDownloadResultsLive(SingleUseValue(Triple(downloadViews[j], i, similarItems[i].id)))
                        addDownloadState(similarItems[i].id, downloadViews[j])
                    } else if (ended) {
                        // The label is built from the episode's display title, season and
                        // formatted episode name, and is used only for the toast.
                        val text =
                                getApplication<Application>().getString(
                                        R.string.show_pages_tv_show_share_button_text,
                                        similarItems[i].displayTitle,
                                        similarItems[i].seasonNumber,
                                        formatEpisodeTitle(
                                                similarItems[i].episode,
                                                similarItems[i].title))
                        postDownloadStateUpdate(downloadViews[j], text, i, similarItems[i].id)
                    }
                }
            }
        }
        return hasDownloadStates(downloadStates)
    }

    /**
     * Keeps the first DownloadView recorded for a video and ignores later ones.
     */
    private fun addDownloadState(videoId: String, downloadView: DownloadView?) {
        if (!downloadStates.keys.contains(videoId) && downloadView != null) {
            downloadStates[videoId] = downloadView
        }
    }

    /**
     * Untracked videos are ignored, so each finished download gives one final update and at most
     * one toast.
     */
    private fun postDownloadStateUpdate(downloadView: DownloadView?, videoTitle: String, position: Int, itemId: String) {
        val key = downloadView?.downloadPOJO?.videoMetadata?.`realmGet$id`()
        if (downloadStates.keys.contains(key)) {
            setDownloadResultsLive(SingleUseValue(Triple(downloadView, position, itemId)))
            downloadStates.remove(downloadView?.downloadPOJO?.videoMetadata?.`realmGet$id`())
            showDownloadCompleteToast(downloadView, videoTitle)
        }
    }

    private fun showDownloadCompleteToast(downloadView: DownloadView?, videoTitle: String) {

        // State 4 is untracked without a toast; only state 5 shows one.
        if (downloadView?.downloadPOJO?.downloadState == 5) {
            setToastMessage(getApplication<Application>()
                    .getString(R.string.show_pages_download_complete_message, videoTitle))
        }
    }

    /**
     * The tick count is not used.
     */
    private fun fetchDownloadViews(it: Long): List<DownloadView> {
        return mapToDownloadViews(AppComponents.getInstance().downloadRepository.getDownloadsByState(loginRepository.accessToken, false))
    }

    /**
     * Shows a disabled plain icon and zero progress while the download is created. Success
     * restarts polling; failure posts the error with the video.
     */
    fun startDownload(downloadBitrateSelection: DownloadBitrateSelection, videoItem: VideoItem, requestDownload: Boolean) {
        downloadEnabledLive.value = false
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.ic_download,
                                getApplication<Application>()),
                        false,
                        true)
        downloadProgressLive.value = Pair(0, 0)
        downloadRepository.createDownload(videoItem, catchupDetailsLive.value?.getCatchupDetails()?.program, downloadBitrateSelection)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleSubscriber<Any?>() {
                    override fun onSuccess(value: Any?) {
                        startDownloadRefresh()
                    }

                    override fun onError(error: Throwable) {
                        postDownloadError(SingleUseValue(Triple(error, videoItem, null)))
                    }
                })
    }

    /**
     * Places the drawable on the left of the button text, at its own size.
     */
    fun setButtonIcon(button: Button, drawableId: Int, activity: Context) {
        button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, drawableId), null, null, null)
    }

    /**
     * Clears the repository's download state and shows the plain icon with the first flag false,
     * then loads the DASH manifest. Success enables download and posts a single-use bitrate choice
     * carrying the caller's flag; failure posts an error without the video.
     */
    fun requestDownloadBitrate(videoItem: VideoItem, requestDownload: Boolean) {
        resetDownloadIcon()
        downloadIconDrawableLive.value =
                Triple(
                        loadDrawable(
                                R.drawable.ic_download,
                                getApplication<Application>()),
                        false,
                        true)

        val streamingUrl = PlayerHelper
                .normalizeIsmUrl(videoItem.streamingURL)
        downloadRepository.getDashManifest(streamingUrl).map { dashManifest -> createBitrateSelection(dashManifest) }
                .observeOn(Rx2AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<DownloadBitrateSelection>() {
                    override fun onSuccess(downloadBitrateSelection: DownloadBitrateSelection) {
                        downloadEnabledLive.value = true
                        showDownloadIcon()

                        postBitrateSelection(SingleUseValue(Triple(downloadBitrateSelection, videoItem, requestDownload)))
                    }

                    override fun onError(exception: Throwable) {
                        showDownloadIcon()
                        postDownloadError(SingleUseValue(Triple(exception, null, null)))
                    }
                })
    }

    /**
     * Delegates to the repository's cleanUp; the icon itself is not changed here.
     */
    fun resetDownloadIcon() {
        downloadRepository.cleanUp()
    }

    fun syncDownloads() {
        downloadRepository.clearCache()
    }

    fun trackDownloadClick(genRefId: String, bitrateSimpleName: String) {
        trackingRepository.onDownloadStarted("Video Detail", "Download", genRefId, bitrateSimpleName)

    }

}

/*
 * Shows a vertical list of card rows fed by paged data from CardListViewModel, switching between a
 * loading spinner, the list, and a retry or connect panel according to paging load state and
 * view-model errors. The row adapters call back into this fragment through the listener interfaces
 * it implements, and it turns each tap into navigation, analytics events, view-model work on the
 * IO dispatcher, or a cast load through a CastPresenter that is attached in onStart and detached
 * in onStop. View-model LiveData deliver (row index, item position) pairs, which are forwarded to
 * the matching adapter in subAdapters. Single-use events chain catch-up details to a bookmark
 * lookup and then to a player launch. After a pause, onResume refreshes the view model and
 * rebuilds observers, adapters and paging collection.
 */
package com.seltetor.now.android.ui.mobile.editorials

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent
import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.common.StringUtils
import com.seltetor.now.android.listholders.ItemKeys
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.seltetor.now.android.model.continuewatching.Program
import com.seltetor.now.android.model.continuewatching.Video
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.pojos.NewCatchupDetails
import com.seltetor.now.android.presentation.cast.CastContract
import com.seltetor.now.android.presentation.cast.CastPresenter
import com.seltetor.now.android.presentation.video.exo.VideoMetadata
import com.seltetor.now.android.repository.common.MissingConnectIdException
import com.seltetor.now.android.repository.common.UserNotEligibileException
import com.seltetor.now.android.repository.realm.data.BookMark
import app.network.di.NetworkModule as SettingsInjector
import com.seltetor.now.android.ui.cardlist.CardAdapter
import com.seltetor.now.android.ui.cardlist.CardListLoadStateAdapter
import com.seltetor.now.android.ui.cardlist.CardListPagingAdapter
import com.seltetor.now.android.ui.cardlist.ChannelsGroupAdapter
import com.seltetor.now.android.ui.cardlist.ContinueWatchingAdapter
import com.seltetor.now.android.ui.cardlist.MyListCardAdapter
import com.seltetor.now.android.ui.cardlist.RecentlyWatchedAdapter
import com.seltetor.now.android.ui.errors.ErrorHandler
import com.seltetor.now.android.ui.mobile.EligibilityViewHelper
import com.seltetor.now.android.ui.mobile.R
import com.seltetor.now.android.ui.mobile.bindings.EditorialFragmentBinding
import com.seltetor.now.android.ui.mobile.cast.ExpandedControlsActivity
import com.seltetor.now.android.ui.widget.ErrorPanel
import com.seltetor.now.android.utils.DialogHelper
import com.seltetor.now.android.utils.NavigationUtils
import com.seltetor.now.android.viewmodels.cardlist.CardListViewModel
import com.seltetor.now.settings.repository.AppPreferences
import com.google.android.gms.cast.framework.CastSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardListFragment : Fragment(), CardAdapter.CardVisibleListener, MyListCardAdapter.CardClickListener,
    ContinueWatchingAdapter.ContinueWatchingClickListener, ContinueWatchingAdapter.ContinueWatchingVisibleListener,
    RecentlyWatchedAdapter.RecentlyWatchedClickListener, ChannelsGroupAdapter.ChannelsGroupClickListener,
    CardListPagingAdapter.ChevronClickListener {

    /**
     * One dialog helper is reused for every titled error dialog raised by showError(title,
     * message).
     */
    private val materialDialogHelper = DialogHelper()
    /**
     * Set in onCreate and read only for the captions flag when choosing a cast path; the other
     * settings reads fetch the repository again from SettingsInjector.
     */
    private var settingsRepository: AppPreferences? = null
    private lateinit var binding: EditorialFragmentBinding
    /**
     * A single listener instance, attached to the cast presenter on every onStart and detached on
     * every onStop.
     */
    private val castViewListener = CastViewListener()
    /**
     * Analytics request parameters built in onViewCreated, with id "Catch Up" when the fragment
     * has arguments and "Home" otherwise; callers mostly pass copies so per-tap name and type stay
     * out of this shared builder.
     */
    private lateinit var contentDiscovery: AnalyticsListener.RequestParamsBuilder
    /**
     * Stays null when createCastContext returns null; every cast call then goes through ?. and is
     * skipped, and isConnected() != true treats the missing presenter as not connected.
     */
    private var castPresenter: CastContract.Presenter? = null
    /**
     * Set by onPause and cleared by onResume, so only a resume that follows a pause rebuilds the
     * list, not the first resume after creation.
     */
    private var resumePending: Boolean = false
    /**
     * Both collector jobs are kept so initPaging can cancel the previous pair before launching new
     * ones, so that two collectors never feed the same adapter.
     */
    private var pagingDataJob: Job? = null
    private var loadStateJob: Job? = null
    /**
     * Cast request waiting for a watermark URL; it is consumed by the first watermark emission
     * after it is set.
     */
    private var pendingCastInfo: VideoMetadata? = null
    private lateinit var retryPanel: ErrorPanel
    /**
     * Koin resolves the view model lazily on first access.
     */
    private val viewModelLazy: CardListViewModel by viewModel()

    private val viewModel: CardListViewModel
        get() = viewModelLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsRepository = SettingsInjector.provideSettingsRepository()
        // A null cast context leaves castPresenter null, which disables casting for this fragment.
        val castContext = AppComponents.appManager.createCastContext()
        castContext?.let { castPresenter = CastPresenter(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_card_list, container, false)
        with(dataBinding) {
            // The cast requires fragment_card_list to inflate to EditorialFragmentBinding; any
            // other binding class throws ClassCastException here.
            binding = this as EditorialFragmentBinding
            // Binding to the view lifecycle stops the bound LiveData from updating a destroyed
            // view.
            binding.lifecycleOwner = viewLifecycleOwner
            binding.setViewModel(viewModel)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View?>(R.id.editorial_retry_screen).also {
            retryPanel = ErrorPanel(it)
            retryPanel.setRetryClickListener(View.OnClickListener { view -> onRetryClicked(view) })
        }
        contentDiscovery = AnalyticsListener.RequestParamsBuilder()

        // The presence of arguments selects the analytics section; with arguments the type comes
        // from "arg_name", which may be null if the key is absent.
        val args = arguments
        if (args != null) {
            contentDiscovery.setId("Catch Up")
            contentDiscovery.setType(args.getString("arg_name"))
        } else {
            contentDiscovery.setId("Home")
        }

        // addObservers runs first, but LiveData delivers nothing until the view lifecycle is
        // started, so setupRecyclerView has already assigned pagingAdapter before the card-list
        // observer calls initPaging.
        addObservers()
        setupRecyclerView()
    }

    /**
     * Passed to the paging adapter as a function reference, so rows format their time strings
     * through the view model.
     */
    private fun getTime(timeInMillis: String): String = viewModel.formatTime(timeInMillis)

    /**
     * Runs in the fragment's lifecycleScope rather than the view's, and is started again on every
     * onStart.
     */
    private fun scheduleEditorialsRefresh() {
        lifecycleScope.launch {
            viewModel.scheduleEditorialFetch()
        }
    }

    override fun onStart() {
        super.onStart()
        castPresenter?.attachView(castViewListener)
        scheduleEditorialsRefresh()
    }

    /**
     * Removing first makes addObservers safe to call again from onResume without stacking
     * duplicate observers on the same owner; the bookmark observer removed here is re-registered
     * by observeVideoDetails at the end.
     */
    private fun addObservers() {
        viewModel.getLoadingLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getErrorsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getCardListsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getCardInfoLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getChannelInfoLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getEventInfoLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getChannelLogoLiveData().removeObservers(viewLifecycleOwner)
        viewModel.getCatchupDetailsEvents().removeObservers(viewLifecycleOwner)
        viewModel.getBookmarkEvents().removeObservers(viewLifecycleOwner)
        // Any emission, whatever its value, shows the spinner.
        viewModel.getLoadingLiveData().observe(viewLifecycleOwner) {
            showLoading()
        }

        viewModel.getErrorsLiveData().observe(viewLifecycleOwner) { throwable: Throwable ->
            showError(throwable)
        }

        // Each new card-list emission restarts paging collection from scratch.
        viewModel.getCardListsLiveData().observe(viewLifecycleOwner) {
            initPaging()
        }
        // These four streams carry (row index into subAdapters, item position within that row);
        // the handlers ignore rows that are out of range.
        viewModel.getCardInfoLiveData().observe(viewLifecycleOwner) { info: Pair<Int, Int> ->
            notifySubItemChanged(info)
        }
        viewModel.getChannelInfoLiveData().observe(viewLifecycleOwner) { info: Pair<Int, Int> ->
            notifySubItemChangedInner(info)
        }
        viewModel.getEventInfoLiveData().observe(viewLifecycleOwner) { info: Pair<Int, Int> ->
            notifySubItemChangedAt(info)
        }
        viewModel.getChannelLogoLiveData().observe(viewLifecycleOwner) { info: Pair<Int, Int> ->
            notifySubAdaptersReset(info)
        }

        // A null event or a null take() result skips the step, so a consumed value is not
        // reprocessed when the observer is re-registered.
        viewModel.getCatchupDetailsEvents().observe(viewLifecycleOwner) { event: SingleUseValue<Pair<NewCatchupDetails, CardItem>>? ->
            if (event != null) {
                val pair = event.take()
                if (pair != null) {
                    lifecycleScope.launch {
                        val details = pair.first
                        val newCardItemResponse = pair.second
                        // The bookmark lookup runs in a coroutine; its bookmark events are handled
                        // by handleVideoDetails through observeVideoDetails.
                        viewModel.getBookmark(details, newCardItemResponse)
                    }
                }
            }
        }
        observeVideoDetails()
    }

    /**
     * Collection runs in the view lifecycle scope, so it ends with the view. collectLatest cancels
     * an unfinished submitData when newer PagingData arrives.
     */
    private fun initPaging() {
        pagingDataJob?.cancel()
        loadStateJob?.cancel()
        pagingDataJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getPagingData().collectLatest {
                pagingAdapter.submitData(it)
            }
        }
        loadStateJob = viewLifecycleOwner.lifecycleScope.launch {
            pagingAdapter.loadStateFlow.collectLatest {
                // Loading shows the spinner and NotLoading shows the list. An error shows one
                // failure, checked in the order prepend, append, refresh.
                val refresh = it.refresh
                // Only the refresh state chooses the branch, so an append error while refresh is
                // NotLoading still shows the content.
                if (refresh is LoadState.Loading) {
                    showLoading()
                } else if (refresh is LoadState.Error) {
                    (
                        if (it.prepend is LoadState.Error) {
                            it.prepend as LoadState.Error
                        } else if (it.append is LoadState.Error) {
                            it.append as LoadState.Error
                        } else if (it.refresh is LoadState.Error) {
                            it.refresh as LoadState.Error
                        } else {
                            null
                        }
                        )?.let { state ->
                        showError(state.error)
                    }
                } else if (refresh is LoadState.NotLoading) {
                    showContent()
                }
            }
        }
    }

    /**
     * Turns the next watermark emission into exactly one cast attempt for videoItemInfo.
     */
    private fun observeCastUrl(videoItemInfo: VideoMetadata) {
        viewModel.getWatermarkLiveData().removeObservers(viewLifecycleOwner)
        // The value held from an earlier tap is delivered at once and must find nothing pending.
        pendingCastInfo = null
        viewModel.getWatermarkLiveData().observe(viewLifecycleOwner) { watermarkUrl: String? ->
            val pending = pendingCastInfo
            // Clearing the pending request before casting means later emissions of the same
            // LiveData do nothing until another request is set.
            if (pending != null) {
                pendingCastInfo = null
                castOrShowError(
                    pending,
                    watermarkUrl,
                )
            }
        }
        // This is set only after observe() has delivered any held value, so that stale value finds
        // the field null.
        pendingCastInfo = videoItemInfo
    }

    /**
     * Casts from position zero when a watermark URL is present; a null or empty URL shows the
     * cast-unavailable dialog instead.
     */
    private fun castOrShowError(videoItemInfo: VideoMetadata, watermarkUrl: String?) {
        if (!TextUtils.isEmpty(watermarkUrl)) {
            castPresenter?.loadRemoteMedia(
                org.threeten.bp.Duration.ZERO,
                videoItemInfo,
                contentDiscovery,
                watermarkUrl,
            )
        } else {
            val errorMessage: String = getString(
                R.string.cast_unavailable_message,
            )
            val errorTitle: String = getString(R.string.cast_unavailable_title)
            showError(errorTitle, errorMessage)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifySubAdaptersReset(info: Pair<Int, Int>) {
        if (subAdapters.isNotEmpty()) {
            if (subAdapters.size > info.first) {
                subAdapters[info.first].notifyDataSetChanged()
                val pos = info.second
                if (pos == 0) pagingAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Created in setupRecyclerView; it is replaced on each rebuild, and initPaging must run
     * afterwards to bind collectors to the new instance.
     */
    private lateinit var pagingAdapter: CardListPagingAdapter
    /**
     * Taken from the paging adapter's rowAdapters; its indexes are the row indexes used in the
     * view-model pairs.
     */
    private lateinit var subAdapters: java.util.ArrayList<CardAdapter>

    /**
     * Shows the spinner at once and asks the view model to reload the catalogue; the loading and
     * error observers then take over.
     */
    private fun onRetryClicked(view: View?) {
        showLoading()
        viewModel.loadCatalogue()
    }

    /**
     * A null resumeState keeps the label. A "programs" card with a season above 0 gets the episode
     * format, for example label, 2, 5 for season 2, episode 5. A "Movie" card gets the movie
     * format. Type matching is exact and case-sensitive.
     */
    private fun resumeStateLabel(cardItem: CardItem, label: String): String = when {
        cardItem.resumeState == null -> label
        cardItem.type == "programs" && cardItem.seasonNumber > 0 -> getString(
            R.string.continue_watching_state_resume_episode,
            label,
            cardItem.seasonNumber,
            cardItem.episodeNumber,
        )
        cardItem.type == "Movie" -> getString(
            R.string.continue_watching_state_resume_movie,
            label,
        )
        else -> label
    }

    /**
     * Picks a base string from the settings repository for each resumeState value and passes it
     * through resumeStateLabel.
     */
    private fun watchButtonLabel(cardItem: CardItem): String {
        return when (cardItem.resumeState) {
            "resume" -> resumeStateLabel(
                cardItem,
                SettingsInjector.provideSettingsRepository().imageBaseUrl,
            )
            "watch_again" -> resumeStateLabel(
                cardItem,
                SettingsInjector.provideSettingsRepository().streamingQuality,
            )
            else -> resumeStateLabel(
                cardItem,
                SettingsInjector.provideSettingsRepository().homeUrl,
            )
        }
    }

    /**
     * Hides both the list and the retry container, and also calls hide on the retry panel.
     */
    private fun showLoading() {
        requireView().findViewById<View>(R.id.editorial_loading)
            .visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvLists).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.editorial_retry_screen).visibility = View.INVISIBLE
        retryPanel.hide()
    }

    /**
     * Shows the list and hides the spinner and the retry container.
     */
    private fun showContent() {
        requireView().findViewById<View>(R.id.editorial_loading)
            .visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvLists).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.editorial_retry_screen).visibility = View.INVISIBLE
    }

    private fun showConnectPrompt() {
        EligibilityViewHelper.setEligibilityVisible(view, true)
    }

    /**
     * An inner class, so the presenter callbacks can reach the fragment's resources, navigation
     * and dialogs.
     */
    private inner class CastViewListener : CastContract.View {

        /**
         * Only the device-limit and device-not-registered callbacks use this guard; the other
         * callbacks show their dialogs without it.
         */
        private fun showErrorIfActive(errorTitle: String, errorMessage: String) {
            if (!isDetached && !isRemoving) {
                this@CardListFragment.showError(errorTitle, errorMessage)
            }
        }

        override fun showCastUnavailable() {
            val errorTitle: String = getString(R.string.cast_unavailable_title)
            val errorMessage: String = getString(
                R.string.cast_unavailable_message,
            )
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        override fun showCountryBlocked() {
            val errorTitle: String = resources.getString(R.string.app_name)
            val errorMessage: String = resources.getString(R.string.geo_blocked)
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        override fun showDeviceLimitReached() {
            // Both the title and the message come from the settings repository rather than string
            // resources.
            val errorTitle = SettingsInjector.provideSettingsRepository().regionId
            val errorMessage = SettingsInjector.provideSettingsRepository().maxDeviceLimitMessage
            showErrorIfActive(errorTitle, errorMessage)
        }

        override fun showDeviceNotRegistered() {
            val errorTitle: String = resources.getString(R.string.app_name)
            val errorMessage: String = getString(R.string.device_not_registered)
            showErrorIfActive(errorTitle, errorMessage)
        }

        override fun showDeviceRegisteredToAnotherUser() {
            val errorMessage: String = getString(
                R.string.device_access_registered_to_another_user,
            )
            val errorTitle: String = getString(R.string.registration_error)
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        override fun showDeregistrationLimitReached() {
            val errorMessage: String = getString(R.string.device_deregistration_limit_reached)
            val errorTitle: String = getString(R.string.registration_error)
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        override fun showAccountStatusNotValid() {
            val errorTitle: String = getString(R.string.video_playback_error)
            val errorMessage: String = getString(R.string.must_be_subscriber)
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        /**
         * Opens the expanded cast controls screen once the presenter starts playback.
         */
        override fun startCastPlayer() {
            val intent = Intent(activity, ExpandedControlsActivity::class.java)
            startActivity(intent)
        }

        override fun showNetworkError() {
            val errorTitle: String = getString(R.string.video_playback_error)
            val errorMessage = SettingsInjector.getConfig().getNoInternetMessage()
            this@CardListFragment.showError(errorTitle, errorMessage)
        }

        override fun onCastInitCompleted() {
        }

        override fun onApplicationConnected(castSession: CastSession) {
        }

        override fun onApplicationDisconnected() {
        }

        override fun showLoginScreen() {
            AppComponents.appManager.getNavigator(requireContext()).openLogin(activity)
        }

        /**
         * ErrorHandler maps the exception to dialog state, whose key becomes the title and whose
         * label becomes the message.
         */
        override fun showError(exception: Throwable) {
            val result = ErrorHandler.toErrorDialogState(exception, requireContext())
            this@CardListFragment.showError(result.key, result.label.toString())
        }
    }

    /**
     * Shows a dialog with a single OK button; the trailing arguments are passed as null.
     */
    private fun showError(errorTitle: String, errorMessage: String) {
        materialDialogHelper.showDialog(
            requireActivity(),
            errorTitle,
            errorMessage,
            true,
            getString(R.string.ok),
            null,
            null,
            null,
            null,
            null,
        )
    }

    /**
     * Hides the spinner and the list. Connect-ID and eligibility exceptions show the connect
     * prompt, and any other error is rendered into the retry panel by ErrorHandler.
     */
    private fun showError(e: Throwable) {
        requireView().findViewById<View>(R.id.editorial_loading)
            .visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvLists)
            .visibility = View.INVISIBLE
        if (e is MissingConnectIdException ||
            e is UserNotEligibileException
        ) {
            showConnectPrompt()
        } else {
            timber.log.Timber.d("showSectionEditorialError: no data, show retry")
            ErrorHandler.applyErrorPanel(
                requireContext(),
                e,
                retryPanel,
            )
        }
    }

    /**
     * Re-registered on each addObservers call, after the removal done there.
     */
    private fun observeVideoDetails() {
        viewModel.getBookmarkEvents().observe(viewLifecycleOwner) { event: SingleUseValue<Pair<BookMark, NewCatchupDetails>>? ->
            handleVideoDetails(
                event,
            )
        }
    }

    /**
     * With no program, a video whose id equals the bookmark's videoId is played alone. Otherwise,
     * only the first season of the program is searched for that id. For example, with season
     * videos [a, b, c] and bookmark b, b is played with metadata for a, b and c as the episode
     * list. With no match, no seasons, or no program, nothing plays.
     */
    private fun handleVideoDetails(event: SingleUseValue<Pair<BookMark, NewCatchupDetails>>?) {
        if (event != null) {
            val bookMarkDetails = event.take()
            if (bookMarkDetails != null) {
                val videoDetails = bookMarkDetails.second
                val video: Video? = videoDetails.video

                if (videoDetails.program == null &&
                    video != null &&
                    bookMarkDetails.first.videoId == video.id
                ) {
                    playVideo(video, null, video.adRequest, null)
                } else {
                    val program = videoDetails.program
                    if (program != null) {
                        if (program.seasons.isNotEmpty()) {
                            val videos = program.seasons[0].videos
                            try {
                                val videoList: List<Video> = filterSeasonVideos(videos, bookMarkDetails)
                                if (videoList.isNotEmpty()) {
                                    val nextVideo = videoList[0]
                                    val videoContentList: java.util.ArrayList<VideoMetadata?> =
                                        java.util.ArrayList<VideoMetadata?>()

                                    streamVideos(videos).forEach { episode ->
                                        addEpisodeMetadata(
                                            videoContentList,
                                            program,
                                            episode,
                                        )
                                    }
                                    playVideo(nextVideo, videoDetails.program, nextVideo.adRequest, videoContentList)
                                }
                            } catch (outOfBoundsException: IndexOutOfBoundsException) {
                                timber.log.Timber.d("exception: video unavailable")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps every video whose id equals the bookmark's videoId; the caller plays the first match.
     */
    private fun filterSeasonVideos(
        videos: List<Video>,
        pairs: Pair<BookMark, NewCatchupDetails>,
    ): List<Video> = videos.filter { matchesCurrentVideo(pairs, it) }

    private fun matchesCurrentVideo(
        pairs: Pair<BookMark, NewCatchupDetails>,
        video: Video,
    ): Boolean = video.id == pairs.first.videoId

    /**
     * Returns the list as given, so the episodes keep their season order.
     */
    private fun streamVideos(videos: List<Video>): List<Video> {
        return videos
    }

    /**
     * Maps one episode with its program under the CATCHUP section and appends it, so the queue
     * matches the order of the season.
     */
    private fun addEpisodeMetadata(
        videoContentList:
            java.util.ArrayList<VideoMetadata?>,
        program: Program,
        videoEntry: Video,
    ) {
        videoContentList.add(
            AppComponents.appManager.videoMetadataMapper.toContinueWatchingMetadata(
                videoEntry,
                program,
                AppSection.CATCHUP,
            ),
        )
    }

    /**
     * Uses a fresh analytics builder rather than contentDiscovery. episodes is null for a single
     * video and holds the season queue for a series.
     */
    private fun playVideo(
        video: Video,
        program: Program?,
        adRequest: AdRequestModel?,
        episodes: java.util.ArrayList<VideoMetadata?>?,
    ) {
        val videoMetadata = AppComponents.appManager.videoMetadataMapper.toContinueWatchingMetadata(
            video,
            program,
            AppSection.CATCHUP,
        )
        AppComponents.appManager.getNavigator(requireActivity())
            .openPlayer(videoMetadata, AnalyticsListener.RequestParamsBuilder(), adRequest, episodes)
    }

    /**
     * Works on a copy, so the section name and card type do not leak into the shared builder. It
     * sends two events, and the section id is uppercased for the second one, for example
     * "channel_group" becomes "CHANNEL_GROUP".
     */
    private fun sendTrackingEvent(listItemVideo: CardItem, sectionId: String, cardType: String?) {
        val params = contentDiscovery.copy()
        params.setName(sectionId)
        params.setType(cardType)
        AppComponents.appManager.analytics
            .onCardSelected(listItemVideo, params)
        AppComponents.appManager.analytics
            .onHomeTapped(AnalyticsEvent.CATALOGUE, sectionId.uppercase())
    }

    /**
     * Updates one item of one row; a row index at or past the size of subAdapters is ignored.
     */
    private fun notifySubItemChanged(info: Pair<Int, Int>) {
        if (subAdapters.isNotEmpty()) {
            if (subAdapters.size > info.first) {
                subAdapters[info.first].notifyItemChanged(info.second)
            }
        }
    }

    /**
     * Same bounds rule as notifySubItemChanged, applied to event-info updates.
     */
    private fun notifySubItemChangedAt(info: Pair<Int, Int>) {
        if (subAdapters.isNotEmpty()) {
            if (subAdapters.size > info.first) {
                subAdapters[info.first].notifyItemChanged(info.second)
            }
        }
    }

    /**
     * Same bounds rule, applied to channel-info updates.
     */
    private fun notifySubItemChangedInner(info: Pair<Int, Int>) {
        if (subAdapters.isNotEmpty()) {
            if (subAdapters.size > info.first) {
                subAdapters[info.first].notifyItemChanged(info.second)
            }
        }
    }

    /**
     * Returns true for every item, so the popup always treats the click as handled.
     */
    private fun onPopupMenuItemClicked(
        cardItem: CardItem,
        type: Int,
        position: Int,
        menuItem: MenuItem,
    ): Boolean {
        val menuItemId = menuItem.itemId
        when {
            // Launched in viewModelScope, so the catalogue fetch continues if the fragment's view
            // goes away.
            menuItemId == R.id.cw_meta_data -> viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.getCatalogue(cardItem)
            }
            // "videos" cards set contentId and "programs" cards set seriesId; any other type
            // navigates with empty keys.
            menuItemId == R.id.cw_more_info -> {
                val listItemVideo = ItemKeys()
                if (cardItem.type == "videos") {
                    listItemVideo.contentId = cardItem.id
                } else if (cardItem.type == "programs") {
                    listItemVideo.seriesId = cardItem.id
                }
                val navigationUtils = NavigationUtils(activity)
                navigationUtils.navigateFromListItemVideo(listItemVideo, contentDiscovery.copy())
            }
            menuItemId == R.id.cw_remove -> {
                // The second link of the card is the removal link, mapped onto the API path
                val href: String? = cardItem.links?.get(1)?.href
                // The replacement is literal and case-sensitive. When the links or the href are
                // null, the coroutine still starts but skips the delete.
                val link = href?.replace("virtual://dstv_now_production", "api/dstv_now", false)
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    if (link != null) viewModel.deleteContinueWatchingItem(link, type, position)
                }
            }
        }

        return true
    }

    /**
     * The three lookups run in sequence inside one IO coroutine in the view-model scope.
     */
    override fun onCardItemVisible(listItemVideo: CardItem, viewType: Int, position: Int) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.getCardInfo(listItemVideo, viewType, position)
            viewModel.getEventInfo(listItemVideo, viewType, position)
            viewModel.getChannelInfo(listItemVideo, viewType, position)
        }
    }

    /**
     * Both title callbacks open the watchlist screen for the row title.
     */
    override fun onChannelTitleClick(cardListTitle: String) {
        AppComponents.appManager.getNavigator(requireActivity()).openWatchlist(cardListTitle)
    }

    override fun onSectionAction(cardListTitle: String?) {
        AppComponents.appManager.getNavigator(requireActivity()).openWatchlist(cardListTitle)
    }

    /**
     * Always uses a fresh "Home" builder, whatever the fragment's own section is.
     */
    override fun onCardActionSelected(listItemVideo: ItemKeys?) {
        val param = AnalyticsListener.RequestParamsBuilder()
        param.setId("Home")
        NavigationUtils(activity).navigateFromListItemVideo(listItemVideo, param.copy())
    }

    /**
     * Runs in the fragment's lifecycleScope on IO, so the fetch is cancelled if the fragment is
     * destroyed.
     */
    override fun onItemVisible(cardItem: CardItem) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.fetchContinueWatchingMetaData(cardItem)
        }
    }

    /**
     * Does the same catalogue fetch as the popup's first item, after sending a continue-watching
     * tracking event.
     */
    override fun onItemClicked(cardItem: CardItem, type: Int, position: Int) {
        sendTrackingEvent(cardItem, "vod_with_progress", null)
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            viewModel.getCatalogue(cardItem)
        }
    }

    /**
     * Items are ordered 1 to 3; only the first title is computed per card, through
     * watchButtonLabel.
     */
    override fun onMoreClicked(cardItem: CardItem, view: View, type: Int, position: Int) {
        val popup = PopupMenu(requireContext(), view)
        popup.menu.add(
            R.menu.continue_watching_menu,
            R.id.cw_meta_data,
            1,
            watchButtonLabel(cardItem),
        )
        popup.menu.add(
            R.menu.continue_watching_menu,
            R.id.cw_more_info,
            2,
            R.string.continue_watching_more_info,
        )
        popup.menu.add(R.menu.continue_watching_menu, R.id.cw_remove, 3, R.string.continue_watching_remove)
        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            onPopupMenuItemClicked(
                cardItem,
                type,
                position,
                menuItem,
            )
        }
        popup.show()
    }

    override fun onRecentlyWatchedItemClicked(cardItem: CardItem, type: Int, position: Int) {
        // This sets the name on the shared builder itself, so later copies of contentDiscovery
        // carry it too.
        contentDiscovery.setName("Recently watched channels")
        AppComponents.appManager.analytics
            .onCardSelected(cardItem, contentDiscovery.copy())

        if (StringUtils.isEmpty(cardItem.streamUrl)) {
            Toast.makeText(requireContext(), R.string.error_editorials_no_stream_url, Toast.LENGTH_SHORT).show()
        } else {
            // Without a connected cast session, the ad request is fetched on IO, and is null when
            // the card has no channelId, before the card plays locally.
            if (castPresenter?.isConnected() != true) {
                val navigator = AppComponents.appManager.getNavigator(requireActivity())
                lifecycleScope.launch {
                    cardItem.adRequest = withContext(Dispatchers.IO) {
                        cardItem.channelId?.let { viewModel.getAdRequest(it) }
                    }
                    navigator.playCard(cardItem, contentDiscovery.copy())
                }
            } else {
                val videoInfo = AppComponents.appManager.videoMetadataMapper.toCardMetadata(cardItem)
                if (videoInfo != null) {
                    // When casting, live content with captions on waits for a watermark token
                    // through observeCastUrl; anything else casts at once with no watermark. A
                    // null metadata mapping does nothing.
                    if (videoInfo.isLiveFlag && settingsRepository?.isCaptionsOn == true) {
                        observeCastUrl(videoInfo)
                        viewModel.fetchWatermarkToken(videoInfo.`realmGet$manItemId`())
                    } else {
                        castPresenter?.loadRemoteMedia(org.threeten.bp.Duration.ZERO, videoInfo, contentDiscovery, null)
                    }
                }
            }
        }
    }

    override fun onChannelGroupClick(cardListId: String, cardListTitle: String) {
        AppComponents.appManager.getNavigator(requireActivity())
            .openChannelsGrid(cardListId, cardListTitle)
    }

    override fun onChannelsGroupClick(cardItem: CardItem, position: Int, type: Int) {
        // Opens the channel grid only when the first link's rel contains "channel_group"; the
        // tracking event below is sent either way.
        if (!cardItem.links.isNullOrEmpty() && cardItem.links!!.get(0).rel.contains("channel_group")) {
            AppComponents.appManager.getNavigator(requireActivity())
                .openChannelsGrid(cardItem.id, cardItem.title)
        }
        sendTrackingEvent(cardItem, "channel_group", cardItem.eventTitle)
    }

    override fun onPause() {
        super.onPause()

        resumePending = true
    }

    override fun onResume() {
        super.onResume()

        // The rebuild runs in order: refresh, then observers, then a new adapter, then initPaging
        // last, so the new collectors bind to the adapter just created.
        if (resumePending) {
            lifecycleScope.launch {
                viewModel.refresh()
                addObservers()
                setupRecyclerView()
                initPaging()
            }
            resumePending = false
        }
    }

    /**
     * Each call creates a new paging adapter and a new load-state footer, replacing the ones the
     * list had before.
     */
    private fun setupRecyclerView() {
        pagingAdapter =
            CardListPagingAdapter(
                this,
                this::getTime,
            )
        pagingAdapter.setChevronClickListener(this)
        subAdapters = pagingAdapter.rowAdapters

        requireView().findViewById<RecyclerView>(R.id.rvLists).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(false)
            adapter = pagingAdapter.withLoadStateFooter(
                CardListLoadStateAdapter(
                    pagingAdapter,
                ),
            )
        }
    }

    override fun onStop() {
        // The presenter is detached before super.onStop, so no cast callback reaches a stopped
        // fragment.
        castPresenter?.detachView()
        super.onStop()
    }
}

/*
 * Runs the catch-up show page: it loads one title's details through CatchupPagesViewModel and
 * redraws whenever that model's LiveData emits. onCreate inflates the binding, creates the view
 * model and then registers every observer, so binding and viewModel must exist before any other
 * member runs. A successful state chooses one of three layouts (default, tablet-program, phone
 * handler), and each one fills artwork, text, an episodes pager and an editorial list. Play,
 * download, watchlist and share clicks go back into the view model, and errors and download
 * results come back as single-use events. Playback is sent to the cast session, to an offline
 * download, or to PlayerActivity, in that order.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.deeplinkdispatch.DeepLink
import com.bumptech.glide.Glide
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.common.events.EventBus
import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.core.events.BookmarkUpdatedEvent
import com.seltetor.now.android.channel.ErrorLoggingObserver
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.seltetor.now.android.pojos.CatchupDetails
import com.seltetor.now.android.pojos.ProgramItem
import com.seltetor.now.android.pojos.VideoItem
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection
import com.seltetor.now.android.presentation.video.exo.ExoPlayerUtils
import com.seltetor.now.android.presentation.video.exo.PlayerHelper
import com.seltetor.now.android.presentation.video.exo.VideoMetadata
import com.seltetor.now.android.presenter.catchup.CatchupContract
import com.seltetor.now.android.player.text.VideoTextFormatter
import com.seltetor.now.android.stats.VideoPlaybackPresenter
import com.seltetor.now.android.repository.common.CountryBlockedException
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException
import com.seltetor.now.android.repository.common.MissingConnectIdException
import com.seltetor.now.android.repository.common.UserNotEligibileException
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadErrorResponseDto
import com.seltetor.now.android.ui.mobile.R
import com.seltetor.now.android.ui.mobile.bindings.ShowPagesBinding
import com.seltetor.now.android.ui.mobile.catchup.BitrateDialogFragment
import com.seltetor.now.android.ui.mobile.catchup.VodBaseVideoPlayerActivity
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel.CatchupState
import com.seltetor.now.android.ui.mobile.downloads.DownloadsActivity
import com.seltetor.now.android.ui.mobile.loadstate.LoadState
import com.seltetor.now.android.ui.mobile.loadstate.ViewModelFactory
import com.seltetor.now.android.ui.mobile.player.PlayerActivity
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity
import com.seltetor.now.android.ui.widget.ErrorPanel
import com.seltetor.now.android.utils.DialogHelper
import com.seltetor.now.android.utils.MediaUtils
import com.seltetor.now.android.utils.NavigationUtils
import com.seltetor.now.android.utils.ShareUtils
import com.seltetor.now.android.views.WrapContentHeightViewPager
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import org.threeten.bp.Duration

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

import retrofit2.HttpException

class ShowPagesActivity : VodBaseVideoPlayerActivity(), CatchupContract.View {

    /**
     * Registered in onCreate for the local action "pip-exit-broadcast" and unregistered in
     * onDestroy. Each broadcast re-reads the watched progress of the current video, as onResume
     * also does.
     */
    private val pipExitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            updateVideoState()
        }
    }

    /**
     * The helpers take the activity as a parameter. A companion object can still reach the
     * activity's private members such as binding and viewModel.
     */
    companion object {

        /**
         * An empty list leaves any adapter already set in place, so an empty emission never clears
         * a list that is shown. Used by the default layout.
         */
        private fun bindEditorialList(activity: ShowPagesActivity, editorial: List<EditorialGroup>) {
            if (editorial.isNotEmpty()) activity.binding.moreLikeThisList?.adapter = EditorialGroupAdapter(editorial, activity::moreLikeThisEditorialItemClick)
        }

        /**
         * Used by bindTabletLayout, which draws into the forTabletLayout include.
         */
        private fun bindTabletEditorialList(activity: ShowPagesActivity, editorial: List<EditorialGroup>) {
            if (editorial.isNotEmpty()) activity.binding.forTabletLayout?.recyclerView?.adapter = EditorialGroupAdapter(editorial, activity::moreLikeThisEditorialItemClick)
        }

        /**
         * Reached through bindMoreLikeThis from bindPhoneLayout, and fills the recycler inside the
         * handler include.
         */
        private fun bindMoreLikeThisTablet(activity: ShowPagesActivity, editorial: List<EditorialGroup>) {
            if (editorial.isNotEmpty()) activity.binding.handler?.recyclerView?.adapter = EditorialGroupAdapter(editorial, activity::moreLikeThisEditorialItemClick)
        }

        /**
         * With resume.first true, every video whose genRefId equals resume.second is bound, so the
         * last match wins and no match leaves the views unchanged. Otherwise the last entry of the
         * first season is bound, index size - 1, e.g. 5 videos gives index 4; an empty season binds
         * nothing.
         */
        private fun updateSelectedVideo(details: CatchupDetails?, activity: ShowPagesActivity, resume: Pair<Boolean, String>) {
            if (resume.first) {
                details?.let {
                    // Only the first season is searched, so an episode in a later season is never
                    // selected here.
                    it.program?.seasons?.firstOrNull()?.videos?.forEach { videoItem ->
                        if (videoItem.genRefId.equals(resume.second)) {
                            activity.bindVideoDetails(videoItem)
                        }
                    }
                }
            } else {
                details?.let {
                    it.program?.seasons?.firstOrNull()?.videos?.takeIf { it.isNotEmpty() }?.apply {
                        val last = this[size - 1]
                        activity.bindVideoDetails(last)
                    }
                }
            }
        }

        /**
         * Same selection rules as updateSelectedVideo, applied to the tablet views.
         */
        private fun updateTabletSelectedVideo(details: CatchupDetails?, activity: ShowPagesActivity, resume: Pair<Boolean, String>) {
            if (resume.first) {
                details?.let {
                    it.program?.seasons?.firstOrNull()?.videos?.forEach { videoItem ->
                        if (videoItem.genRefId.equals(resume.second)) {
                            activity.bindTabletVideoDetails(videoItem)
                        }
                    }
                }
            } else {
                details?.let {
                    it.program?.seasons?.firstOrNull()?.videos?.takeIf { it.isNotEmpty() }?.apply {
                        val oldestVideoItem = this[size - 1]
                        activity.bindTabletVideoDetails(oldestVideoItem)
                    }
                }
            }
        }

        /**
         * The dialog arguments are unused. This is the positive-button action of showDownloadAlert
         * and opens the downloads screen through the app navigator.
         */
        private fun onDownloadViewClick(activity: ShowPagesActivity, di: DialogInterface, i: Int) {
            AppComponents.getInstance().getNavigator(activity).openDownloads()
        }

        /**
         * Nothing happens unless take() yields a triple. Its parts are passed in order as the
         * bitrate selection, the video and the isShow flag of BitrateDialogFragment.
         */
        private fun handleDownloadSelection(activity: ShowPagesActivity, event: SingleUseValue<Triple<DownloadBitrateSelection, VideoItem, Boolean>>?) {
            event?.let {
                it.take()?.let { t ->
                    activity.showDownloadDialog(t.first, t.second, t.third)
                }
            }
        }

        /**
         * Shows each value of the toast-message LiveData as a long snackbar.
         */
        private fun showTitleText(activity: ShowPagesActivity, title: String) = activity.showSnackbar(title)

        /**
         * Only SUCCESS and ERROR are handled, and any other status leaves the current views as
         * they are.
         */
        private fun handleViewStateChange(activity: ShowPagesActivity, model: CatchupPagesViewModel, viewState: CatchupState) {
            if (viewState.status == LoadState.SUCCESS) {
                activity.handleViewState(viewState)
            } else if (viewState.status == LoadState.ERROR) {
                activity.showErrorState(model, viewState)
            }
        }

        /**
         * The reload result arrives again through catchupStateLiveData and so through
         * handleViewStateChange.
         */
        private fun retryClick(model: CatchupPagesViewModel, view: View) {
            model.loadCatchupDetails()
        }

        /**
         * Stores the latest resume-state text that showPagesWatchClick passes to tracking.
         */
        private fun updateWatchResumeState(activity: ShowPagesActivity, resumeState: String) {
            activity.watchResumeState = resumeState.toString()
        }

        /**
         * Acts only on true, which also shows the watchlist button again. An empty
         * watchlistMessage produces no snackbar.
         */
        private fun handleWatchlistUpdate(activity: ShowPagesActivity, updated: Boolean) {
            if (updated) {
                activity.showMessage(activity.viewModel.getWatchlistMessageLive())
            }
        }
    }

    /**
     * Assigned in initViewModel during onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CatchupPagesViewModel
    private lateinit var viewModelFactory: ViewModelFactory
    /**
     * Inflated first in onCreate, because initViewModel and every bind method write into it.
     */
    private lateinit var binding: ShowPagesBinding
    /**
     * Only the resume-state observer assigns it, so that observer must have emitted before
     * showPagesWatchClick reads it.
     */
    private lateinit var watchResumeState: String
    /**
     * Emitted once in onDestroy. takeUntil in observeBookmarkEvents ends the bookmark subscription
     * on that emission.
     */
    private val destroySignal = PublishSubject.create<Unit>()

    private fun loadArtwork(details: CatchupDetails?, arrowImageView: ImageView?,
                            logoImageView: ImageView?) {
        // The poster shows a placeholder drawable while it loads. It uses the catch-up drawable
        // both when the load fails and when the billboard URL is null, because Glide applies
        // fallback to a null model.
        if (arrowImageView != null) Glide.with(baseContext).load(details?.video?.images?.billboard).placeholder(R.drawable.tv_guide_black).error(R.drawable.dstv_catch_up_16by9).fallback(R.drawable.dstv_catch_up_16by9).into(arrowImageView)
        // The channel logo has no placeholder, so the view stays empty until it loads or when it
        // fails.
        if (logoImageView != null) Glide.with(baseContext).load(MediaUtils.getChannelImageUrl(details?.channel)).into(logoImageView)
    }

    /**
     * This must run after binding exists, since it hands the model to the binding as presenter.
     * ViewModelProvider returns the same instance for this activity across configuration changes.
     */
    private fun initViewModel() {
        viewModelFactory = ViewModelFactory(application)
        viewModel = ViewModelProvider(this, viewModelFactory).get(CatchupPagesViewModel::class.java)
        binding.setPresenter(viewModel)
    }

    /**
     * A null item is passed on to the formatters, and the synopsis and title views are set to null
     * text.
     */
    private fun bindVideoDetails(item: VideoItem?) {
        binding.metadataText?.text = VideoTextFormatter.formatRuntimeAndAge(applicationContext, item)
        binding.videoDetailsText?.text = VideoTextFormatter.formatAiredAndAvailable(applicationContext, item)
        binding.synopsis?.text = item?.synopsis
        binding.programInfoText?.text = item?.displayItemDetailedTitle
    }

    /**
     * The tablet variant shows title, runtime/age and synopsis, but not the aired/available line.
     */
    private fun bindTabletVideoDetails(item: VideoItem) {
        binding.forTabletLayout?.titleText?.text = item.displayItemDetailedTitle
        binding.forTabletLayout?.metaText?.text = VideoTextFormatter.formatRuntimeAndAge(applicationContext, item)
        binding.forTabletLayout?.descriptionText?.text = item.synopsis
    }

    private fun showDownloadDialog(selection: DownloadBitrateSelection, item: VideoItem, isShow: Boolean) =
            BitrateDialogFragment.newInstance(selection, item, isShow).show(supportFragmentManager, null)

    private fun castVideo(item: VideoItem, program: ProgramItem?, startTime: Duration?) =
            castPresenter.loadRemoteMedia(if (viewModel.isLiveContent) Duration.ofSeconds(Long.MAX_VALUE) else Duration.from(startTime), viewModel.getVideoMetadata(item, program, getContentType()), contentDiscovery, null)

    /**
     * Reached from observeResumeState when the model has no video id yet. Only a true
     * getWatchlisted result reads the "video_id" extra, which the deep-link bundle can carry, and
     * starts loading. Null or false does nothing.
     */
    private fun handleVideoIdExtra(model: CatchupPagesViewModel) {
        model.getWatchlisted()?.let {
            if (it) {
                val extras = intent.extras
                model.setVideoId(extras?.getString("video_id"))
                loadDeeplinkContent(model)
            }
        }
    }

    private fun handleViewState(state: CatchupState) {
        // The same orientation and download checks appear inverted in updateEditorialTabs, so the
        // More Like This tab is only added when the default layout was chosen here.
        if (viewModel.isStatusPaused(resources.configuration.orientation) && viewModel.isDownloadAllowed()) {
            bindLayout(state)
        } else {
            bindDefaultLayout(state)
        }
    }

    private fun bindLayout(state: CatchupState) {
        // A state with a program uses the tablet include and one without uses the phone handler
        // include.
        if (state.hasProgram()) bindTabletLayout(state) else bindPhoneLayout(state)
    }

    /**
     * Offers the deep-link failure text in the share dialog under the catch-up deep-link title.
     */
    private fun showDeeplinkError(deepLinkError: String) =
            ShareUtils.showShareDialog(this,
                    resources.getString(R.string.deeplink_dialog_title_catch_up),
                    resources.getString(R.string.deep_link_catch_up_failed), deepLinkError)

    /**
     * Callers must pass an HttpException, because the cast throws otherwise; handleError only
     * calls this from its HttpException branch. The response body is parsed for a download error
     * code.
     */
    private fun handleHttpError(item: VideoItem?, e: Throwable) {
        when (DownloadErrorResponseDto.parseError((e as HttpException).response()).errorCode) {
            1100 -> {
                // Code 1100 first tells the model the download already exists, then shows the
                // matching alert. 1299 and 1400 each get their own alert, and any other code
                // becomes a playback error for the item.
                viewModel.onDownloadAlreadyExists()
                showAlreadyDownloaded()
            }
            1299 -> showDownloadLimit()
            1400 -> showDownloadError(e)
            else -> showPlaybackError(e.message, item)
        }
    }

    /**
     * Fills the handler include from the single video in details.video: runtime/age,
     * aired/available, then synopsis. It then hooks the editorial list into the handler's
     * recycler.
     */
    private fun bindPhoneLayout(state: CatchupState) {
        binding.handler?.playButton?.let { viewModel.setButtonIcon(it, R.drawable.ic_play_arrow_black_24dp, this) }
        val details = state.details
        val arrowImage = binding.handler?.arrowImage
        val logoImage = binding.handler?.logoImage

        setupToolbar(binding.handler?.toolbar)
        loadArtwork(state.details, arrowImage, logoImage)

        binding.handler?.genreText?.text = VideoTextFormatter.formatRuntimeAndAge(applicationContext, details?.video)
        binding.handler?.titleText?.text = VideoTextFormatter.formatAiredAndAvailable(applicationContext, details?.video)
        binding.handler?.countText?.text = details?.video?.synopsis
        bindMoreLikeThis()
    }

    /**
     * A video counts as downloaded when the model returns any download record for its id.
     */
    private fun isDownloaded(videoId: String): Boolean {
        return viewModel.getDownload(videoId) != null
    }

    private fun bindDefaultLayout(state: CatchupState) {
        binding.watchButton?.let { viewModel.setButtonIcon(it, R.drawable.ic_play_arrow_black_24dp, this) }
        val details = state.details

        setupToolbar()
        // The episodes pager is built only when the program has a first season with a video list.
        // Non-program titles get no pager.
        details?.program?.seasons?.firstOrNull()?.videos?.also { setupEpisodesPager(it, binding.episodesPager, binding.programTabs) }

        loadArtwork(details, binding.videoThumbnail, binding.channelLogo)

        // Without a program the video's own fields are written directly. With a program,
        // bindVideoDetails writes the same fields plus the title, and the resume observer below
        // may then overwrite them with the selected episode.
        if (!state.hasProgram()) {
            binding.metadataText?.text = VideoTextFormatter.formatRuntimeAndAge(applicationContext, details?.video)
            binding.videoDetailsText?.text = VideoTextFormatter.formatAiredAndAvailable(applicationContext, details?.video)
            binding.synopsis?.text = details?.video?.synopsis
        } else {
            bindVideoDetails(details?.video)
        }

        // Read once from the LiveData's current value when this runs, not observed.
        binding.watchButton?.text = viewModel.getWatchButtonText().value.toString()
        // These observers are registered again on every successful state that reaches this method.
        viewModel.getEditorialLive().observe(this) { editorial -> bindEditorialList(this, editorial) }
        viewModel.getResumeLive().observe(this) { resume -> updateSelectedVideo(details, this, resume) }
    }

    private fun bindMoreLikeThis() {
        viewModel.getEditorialLive().observe(this) { editorial -> bindMoreLikeThisTablet(this, editorial) }
    }

    fun observeTitle() {
        viewModel.getToastMessageLive().observe(this) { title -> showTitleText(this, title) }
    }

    /**
     * The snackbar text view is allowed two lines, so longer toast titles wrap once instead of
     * being cut at one line.
     */
    private fun showSnackbar(title: String) {
        val snackbar = Snackbar.make(binding.root, title, Snackbar.LENGTH_LONG)
        val textView = snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setMaxLines(2)
        snackbar.show()
    }

    private fun bindTabletLayout(state: CatchupState) {
        // Mirrors bindDefaultLayout against the forTabletLayout include, with its own toolbar,
        // pager, tab layout and recycler.
        binding.forTabletLayout?.playButton?.let { viewModel.setButtonIcon(it, R.drawable.ic_play_arrow_black_24dp, this) }
        val details = state.details
        setupToolbar(binding.forTabletLayout?.toolbar)

        details?.program?.seasons?.firstOrNull()?.videos?.apply {
            this.also { setupEpisodesPager(it, binding.forTabletLayout?.episodesPager, binding.forTabletLayout?.tabLayout) }
        }

        loadArtwork(details, binding.forTabletLayout?.posterImage, binding.forTabletLayout?.logoImage)

        // With no details.video the tablet text views keep their previous content.
        details?.video?.apply {
            bindTabletVideoDetails(this)
        }

        binding.forTabletLayout?.playButton?.text = viewModel.getWatchButtonText().value.toString()

        viewModel.getEditorialLive().observe(this) { editorial -> bindTabletEditorialList(this, editorial) }
        viewModel.getResumeLive().observe(this) { resume -> updateTabletSelectedVideo(details, this, resume) }
    }

    /**
     * Refreshes the current video's download icon first, whatever the error. The when then takes
     * the first matching type, so the specific exception classes are tested before the broad
     * IOException and the final else.
     */
    private fun handleError(activity: ShowPagesActivity, event: SingleUseValue<Triple<Throwable, VideoItem?, ProgramItem?>>?) {
        event?.let {
            it.take()?.apply {
                activity.refreshCurrentVideo(second)
                when (first) {
                    is CountryBlockedException -> activity.showCountryBlocked()
                    is DeviceRegistrationLimitReachedException -> activity.showDeviceLimitReached()
                    is DeviceDeregistrationLimitReachedException -> activity.showDeregistrationLimitReached()
                    is MissingConnectIdException, is UserNotEligibileException -> activity.showAccountStatusNotValid()
                    is DeviceRegisteredToAnotherUserException -> activity.showDeviceRegisteredToAnotherUser()
                    is CredentialsInvalidException -> activity.showLoginScreen()
                    is HttpException -> activity.handleHttpError(second, first)
                    is IOException -> activity.showNetworkError(third, second)
                    else -> activity.showPlaybackError(first.message, second)
                }
            }
        }
    }

    private fun updateEditorialTabs(activity: ShowPagesActivity, adapter: CatchUpPagerAdapter, layout: TabLayout?, pager: WrapContentHeightViewPager?, editorial: List<EditorialGroup>) {
        val pagesViewModel: CatchupPagesViewModel = activity.viewModel
        // The condition reduces to "not (paused and download allowed)". For example, paused with
        // download allowed gives false, and not paused gives true whatever isDownloadAllowed
        // returns.
        if (!activity.viewModel.isStatusPaused(activity.resources.configuration.orientation) && activity.viewModel.isDownloadAllowed() || !activity.viewModel.isDownloadAllowed()) {
            // adapter.count == 1 means only the Episodes tab exists. This keeps repeated editorial
            // emissions from adding a second More Like This tab.
            if (editorial.isNotEmpty() && pagesViewModel.hasEditorialItems(editorial) && adapter.count == 1) {
                // The cast requires the emitted list to be an ArrayList at runtime, and throws
                // ClassCastException otherwise.
                val moreLikeThisFragment = MoreLikeThisFragment.newInstance(editorial as ArrayList<EditorialGroup>)
                val heading = activity.getString(R.string.show_pages_more_like_this_tab_heading)
                adapter.addFragment(moreLikeThisFragment, heading)
                adapter.notifyDataSetChanged()
                // setupWithViewPager rebuilds the tabs from the adapter, which drops their custom
                // views, so the tabs are styled again straight after.
                layout?.setupWithViewPager(pager)
                activity.styleTabLayout(layout)
            }
        }
    }

    private fun setupEpisodesPager(list: List<VideoItem>, pager: WrapContentHeightViewPager?, layout: TabLayout?) {
        // Each call builds a fresh adapter whose first page is always the Episodes fragment. The
        // editorial observer below may later append the More Like This page.
        val adapter = CatchUpPagerAdapter(supportFragmentManager)
        // The same ArrayList runtime requirement applies to the episode list.
        val fragment = EpisodesFragment.newInstance(list as ArrayList<VideoItem>)
        val episodes = getString(R.string.show_pages_episodes_tab_heading)
        adapter.addFragment(fragment, episodes)

        viewModel.getEditorialLive().observe(this) { editorial -> updateEditorialTabs(this, adapter, layout, pager, editorial) }

        pager?.adapter = adapter
        layout?.setupWithViewPager(pager)
        styleTabLayout(layout)
    }

    private fun styleTabLayout(layout: TabLayout?) {
        layout?.apply {
            // Every tab gets a one-line custom TextView copied from the tab's text. Index 0 starts
            // bold to match the initially selected first page, and the others start normal.
            for (i in 0 until tabCount) {
                val tab = getTabAt(i)
                if (tab != null) {
                    TextView(this@ShowPagesActivity).apply {
                        tab.setCustomView(this)
                        setWidth(-2)
                        setHeight(-2)
                        text = tab.text
                        setLines(1)
                        gravity = Gravity.CENTER_HORIZONTAL
                        styleTabText(this, i == 0)
                    }
                }
            }
        }
        // Runs after every styling pass, so each setup or restyle registers another listener on
        // the same layout.
        addTabSelectionListener(layout)
    }

    private fun addTabSelectionListener(layout: TabLayout?) {
        // Sizes the indicator to the tab content instead of the full tab width.
        layout?.setTabIndicatorFullWidth(false)
        layout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting keeps the bold style, so a repeated tap cannot leave the selected tab
            // unstyled.
            override fun onTabReselected(tab: TabLayout.Tab) {
                updateTabTextStyle(layout, tab, true)
            }

            override fun onTabSelected(selectedTab: TabLayout.Tab) {
                updateTabTextStyle(layout, selectedTab, true)
            }

            override fun onTabUnselected(unselectedTab: TabLayout.Tab) {
                updateTabTextStyle(layout, unselectedTab, false)
            }

        })
    }

    /**
     * Walks TabLayout's own view tree: child 0 is taken as the tab strip, and tab.position indexes
     * the tab's view in it. The custom TextView set in styleTabLayout is found among that view's
     * children.
     */
    private fun updateTabTextStyle(layout: TabLayout, tab: TabLayout.Tab, isSelected: Boolean) {
        val slidingTabStrip = layout.getChildAt(0) as ViewGroup
        val tabView = (slidingTabStrip.getChildAt(tab.position) as ViewGroup)
        val tabChildrenCount = tabView.childCount

        for (i in 0 until tabChildrenCount) {
            val view = tabView.getChildAt(i)
            if (view is TextView) styleTabText(view, isSelected)
        }
    }

    private fun styleTabText(view: TextView, isSelected: Boolean) {
        view.apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // Selected tabs use the bold text appearance and all others use the normal one.
            // Gravity is reset because applying an appearance does not set it.
            @StyleRes val style = if (isSelected) R.style.TabLayoutBoldTextSize
            else R.style.TabLayoutNormalTextSize
            setTextAppearance(style)
        }
    }

    /**
     * The default toolbar is the top-level one. The tablet and phone layouts pass their own
     * toolbar, which becomes the support action bar.
     */
    private fun setupToolbar(toolbar: Toolbar? = binding.toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            // The navigation arrow runs onBackPressed instead of relying on a parent activity.
            toolbar?.setNavigationOnClickListener { onBackPressed() }
        }
    }

    /**
     * A fresh ErrorPanel wraps errorLayout on each error state. A state without an error object
     * leaves the panel untouched.
     */
    private fun showErrorState(model: CatchupPagesViewModel, state: CatchupState) {
        val errorPanel = ErrorPanel(binding.errorLayout)
        state.error?.apply {
            errorPanel.setAlertIconText(title)
            errorPanel.setRetryMessage(message)
            // The retry button is hidden when retry is disabled, but its click listener is still
            // set.
            if (!isRetryEnable) errorPanel.hideRetryButton()
            errorPanel.setRetryClickListener { view -> retryClick(model, view) }
            // Network errors also offer a link to the system network settings.
            if (isNetworkError) errorPanel.showNetworkSettings(this@ShowPagesActivity)
        }
    }

    /**
     * An empty message shows nothing. Non-empty messages appear as a short snackbar on the root
     * view.
     */
    private fun showMessage(message: String) {
        if (message.isNotEmpty()) Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
    }

    private fun requestSignIn() = promptSignIn()

    private fun launchPlayer(metadata: VideoMetadata?, model: AdRequestModel?, startTime: Duration?, streamKeys: List<StreamKey>, videoQueue: List<VideoMetadata>) {
        // The shared ExoPlayer instance is released before PlayerActivity starts.
        ExoPlayerUtils.releasePlayer()
        PlayerActivity.start(this, metadata, contentDiscovery, model, startTime, streamKeys, videoQueue)
    }

    private fun updateWatchedVideo() {
        // No-op until details with a video have loaded. The result arrives through the resume
        // LiveData, which drives episode selection.
        viewModel.catchupStateLiveData.value?.details?.video?.let { viewModel.loadResumeState(it.id) }
    }

    private fun updateWatchProgress(type: String, contentId: String) {
        // Passes the loaded details with the type and id that handleBookmarkState chose.
        viewModel.catchupStateLiveData.value?.details?.let { viewModel.updateWatchButton(type, contentId, it) }
    }

    /**
     * Called from onResume and from the picture-in-picture exit receiver, so progress made in the
     * player is picked up on return.
     */
    private fun updateVideoState() {
        viewModel.catchupStateLiveData.value?.details?.video?.let {
            viewModel.getWatchedProgress(it)
        }
    }

    private fun loadDeeplinkContent(model: CatchupPagesViewModel) {
        // A valid deep link loads the details. An invalid one with a deeplinkError message opens
        // the share-style error dialog, and an invalid one without a message does nothing.
        if (model.hasValidDeeplink) model.loadCatchupDetails() else model.deeplinkError?.let { showDeeplinkError(it) }
    }

    private fun observeDownloads() {
        // Bitrate-selection events open BitrateDialogFragment through handleDownloadSelection.
        viewModel.getBitrateSelectionLive().observe(this) { event -> handleDownloadSelection(this, event) }
    }

    private fun observeBookmarkEvents() {
        // Bookmark events are delayed, moved to the main thread, and cut off by destroySignal so
        // that none reach a destroyed activity.
        EventBus.getInstance().ofType(BookmarkUpdatedEvent::class.java).delay(settingsRepository.buildNumber.toLong(), TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).takeUntil(destroySignal).subscribe(
                object : ErrorLoggingObserver<BookmarkUpdatedEvent>() {
                    override fun onNext(bookmarkUpdatedEvent: BookmarkUpdatedEvent) {
                        // Ignored until the view model has any state. handleBookmarkState acts
                        // only on SUCCESS.
                        viewModel.catchupStateLiveData.value?.let { viewState -> handleBookmarkState(this@ShowPagesActivity, viewState) }
                    }

                    override fun onError(throwable: Throwable) {
                        // HTTP 451 shows the blocked error state. Every other failure shows the
                        // network error state.
                        if (throwable is HttpException && 451 == throwable.code()) viewModel.showBlockedError() else viewModel.showNetworkError()
                    }
                }
        )
    }

    private fun handleBookmarkState(activity: ShowPagesActivity, viewState: CatchupState) {
        if (viewState.status == LoadState.SUCCESS) {
            // A program page refreshes the watch button by program id under "programs". A single
            // video refreshes it by genRefId under "videos".
            if (activity.viewModel.catchupStateLiveData.value?.details?.program != null) activity.updateWatchProgress("programs", activity.viewModel.catchupStateLiveData.value?.details?.program?.id.toString())
            else activity.updateWatchProgress("videos", activity.viewModel.catchupStateLiveData.value?.details?.video?.genRefId.toString())
        }
    }

    private fun checkAndPlay(details: CatchupDetails, item: VideoItem) {
        // Prompts for sign-in when logged out. The checks below still run afterwards.
        if (!viewModel.isLoggedIn()) requestSignIn()
        // A missing video shows the URL error and an expired video shows the expired message, both
        // under the app name. Only a present, unexpired video reaches playVideo.
        if (details.video == null) showError(resources.getString(R.string.app_name), resources.getString(R.string.video_activity_error_url))
        else if (details.video.isExpired) showError(resources.getString(R.string.app_name), resources.getString(R.string.video_expired))
        else {
            playVideo(details, item)
        }
    }

    private fun playOfflineVideo(videoId: String, startTime: Duration?, videos: List<VideoItem>, program: ProgramItem?) {
        // Nothing plays unless the model finds a download for the id. The played item's metadata
        // comes from the download record, not from the VideoItem.
        viewModel.getDownloadByVideoId(videoId)?.let { download ->
            val metadata = viewModel.getVideoMetadataFor(download)
            val videoQueue = mutableListOf<VideoMetadata>()

            // The queue holds every first-season video whose playback metadata is non-null, in
            // season order, so videos without metadata are skipped.
            for (video in videos) viewModel.getPlaybackMetadata(video, program, getContentType())?.let { videoQueue.add(it) }
            // The stream keys limit the player to the downloaded representations. No ad model is
            // passed for offline playback.
            val streamKeys: List<StreamKey> = PlayerHelper.toStreamKeys(download.representationKeys)

            launchPlayer(metadata, null, startTime, streamKeys, videoQueue)
        }
    }

    private fun playVideo(details: CatchupDetails, item: VideoItem) {
        val startTime = viewModel.getResumeDuration(item)
        // A connected cast session wins over downloads and streaming, and the method returns so
        // nothing plays locally.
        if (castPresenter?.isConnected() == true) {
            castVideo(item, details.program, startTime)
            return
        }
        if (isDownloaded(item.id)) {
            // A downloaded item whose details carry no first-season list launches nothing.
            details.program?.seasons?.firstOrNull()?.videos?.let { playOfflineVideo(item.id, startTime, it, details.program) }
        } else {
            val program = details.program
            // Streaming gets the first season as its queue, which may be null.
            playOnlineVideo(item, program, startTime, program?.seasons?.firstOrNull()?.videos)
        }
    }

    override fun showDownloadError(throwable: Throwable) {
        // The download icon is refreshed before the toast, so the icon no longer shows an
        // in-progress download that failed.
        viewModel.refreshDownloadIcon()
        Toast.makeText(this, viewModel.getDownloadErrorMessage(throwable), Toast.LENGTH_SHORT).show()
    }

    override fun showDownloadLimit() {
        showDownloadAlert(resources.getString(R.string.label_download_limit))
    }

    override fun showAlreadyDownloaded() = showDownloadAlert(resources.getString(R.string.label_download_error_already_exists))

    override fun showNetworkError(program: ProgramItem?, video: VideoItem?) {
        val title = VideoTextFormatter.programVideoTitle(program, video)
        // The program/video title is substituted into the network-error template before it is
        // shown in the download alert.
        val string = String.format(getString(R.string.download_error_network), title)
        showDownloadAlert(string)
    }

    override fun showCatchupDetails(details: CatchupDetails) {
        TODO("Not yet implemented")
    }

    override fun refreshCurrentVideo(item: VideoItem?) {
        // Only an error for the video this page shows refreshes the download icon. Errors for
        // other episodes are ignored here.
        if (viewModel.hasVideoId() && item?.id == viewModel.getVideoId()) viewModel.refreshDownloadIcon()
    }

    override fun showSimilarEditorials(list: MutableList<EditorialGroup>) {
        TODO("Not yet implemented")
    }

    override fun initializeContent() {
        TODO("Not yet implemented")
    }

    override fun startPlayback() {
        TODO("Not yet implemented")
    }

    override fun playVideoItem(item: VideoItem?) {
        TODO("Not yet implemented")
    }

    override fun showProgress(show: Boolean) {
        TODO("Not yet implemented")
    }

    override fun showLoadError(e: Throwable?) {
        TODO("Not yet implemented")
    }

    fun requestPlayback(catchupDetails: CatchupDetails, videoItem: VideoItem) {
        // When isCompactLayout is true, a verification-error dialog is shown instead of any
        // playback.
        if (viewModel.isCompactLayout) showMessageDialog(getString(R.string.verification_error_title), getString(R.string.verification_error_message))
        else checkAndPlay(catchupDetails, videoItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 1 closes this page, whatever the result code.
        if (requestCode == 1) finish()
    }

    override fun onBitrateSelected(selection: DownloadBitrateSelection, bitrateSimpleName: String, item: VideoItem, rememberSelection: Boolean) =
            startDownload(selection, bitrateSimpleName, item, rememberSelection)

    fun observeErrorEvents() {
        // Download and playback failures reach handleError as single-use events.
        viewModel.getDownloadErrorLive().observe(this) { event -> handleError(this, event) }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The binding must be inflated and set as content before initViewModel, which gives the
        // binding its presenter.
        binding = ShowPagesBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)
        initViewModel()
        setupCastButton(R.id.show_pages_cast)

        with(viewModel) {
            binding.watchButton?.let { setButtonIcon(it, R.drawable.ic_play_arrow_black_24dp, this@ShowPagesActivity) }

            // handleIntent runs before observeResumeState, so hasVideoId there sees whatever
            // handleIntent stored from the intent.
            handleIntent(intent, contentDiscovery)
            observeViewState(this)
            observeResumeState(this)
        }
        observeDownloads()
        observeErrorEvents()
        observeTitle()
        observeBookmarkEvents()
        observeWatchState()

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(pipExitReceiver, IntentFilter("pip-exit-broadcast"))
    }

    private fun playEpisode(item: VideoItem, details: CatchupDetails, index: Int, resumeState: String) {
        // Order: track the click, request playback, then record the episode index and item in
        // EpisodesFragment's shared selection.
        viewModel.trackWatchButtonClicked(item, resumeState)
        requestPlayback(details, item)
        EpisodesFragment.selectedEpisode = EpisodesFragment.selectedEpisode.withSelection(index, item)
    }

    private fun playOnlineVideo(item: VideoItem, program: ProgramItem?, startTime: Duration?, videos: List<VideoItem>?) {
        // Metadata for the clicked item may be null and is passed to the player as it is.
        val metadata = viewModel.getPlaybackMetadata(item, program, getContentType())
        val videoQueue = mutableListOf<VideoMetadata>()

        // A null season list leaves the queue empty. Otherwise every video with non-null metadata
        // is queued in season order.
        if (videos != null)
            for (video in videos)
                viewModel.getPlaybackMetadata(video, program, getContentType())?.let { videoQueue.add(it) }
        // Streaming needs no stream keys, and the item's ad request is passed to the player.
        val streamKeys: List<StreamKey> = Collections.emptyList()
        launchPlayer(metadata, item.adRequest, startTime, streamKeys, videoQueue)
    }

    private fun observeViewState(model: CatchupPagesViewModel) {
        // Every state emission goes through handleViewStateChange, which draws success states and
        // error states.
        model.catchupStateLiveData.observe(this) { viewState -> handleViewStateChange(this, model, viewState) }
    }

    private fun observeWatchState() {
        // Keeps watchResumeState up to date for showPagesWatchClick.
        viewModel.getResumeStateLive().observe(this) { resumeState -> updateWatchResumeState(this, resumeState) }
    }

    /**
     * Held in a field so every watchlist click passes the same instance.
     */
    private val watchlistUpdateObserver = Observer<Boolean> { handleWatchlistUpdate(this, it) }

    /** Observing the same observer again on later clicks adds nothing, so each update shows one message. */
    private fun observeWatchButtonState() {
        viewModel.getWatchlistLoadingLive().observe(this, watchlistUpdateObserver)
    }

    private fun observeResumeState(model: CatchupPagesViewModel) {
        // A video id already present loads details at once. Otherwise loading depends on the
        // watchlisted flag and the video_id extra.
        if (model.hasVideoId()) model.loadCatchupDetails() else handleVideoIdExtra(model)
    }

    override fun startDownload(bitrateSelection: DownloadBitrateSelection, bitrateSimpleName: String, videoItem: VideoItem, rememberSelection: Boolean) {
        // No-op until details have loaded.
        viewModel.catchupStateLiveData.value?.details?.apply {
            viewModel.startDownload(bitrateSelection, videoItem, rememberSelection)
            // The download click is tracked only when the page's own video has a genRefId. The
            // downloaded item may be any episode.
            video?.genRefId?.let { viewModel.trackDownloadClick(video.genRefId, bitrateSimpleName) }
        }
    }

    private fun showDownloadAlert(message: String) {
        // The download icon is refreshed before the dialog opens. The positive button opens the
        // downloads screen, and the negative button only dismisses.
        viewModel.refreshDownloadIcon()
        val builder = DialogHelper.buildDialog(this, getString(R.string.label_download_dialog_notification), message)
        builder.setPositiveButton(getString(R.string.download_view_screen_button)) { di, i -> onDownloadViewClick(this, di, i) }
        builder.setNegativeButton(getString(R.string.cancel), null)
        builder.create().show()
    }

    override fun showPlaybackError(message: String?, item: VideoItem?) {
        // Errors for videos other than the current one are dropped without any message.
        if (viewModel.isCurrentVideo(item?.id)) {
            viewModel.refreshDownloadIcon()
            showError(getString(R.string.download_notification_error_title), message)
        }
    }

    override fun reloadDownloadState() {
        viewModel.refreshDownloadIcon()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.show_pages_menu, menu)
        // The menu is inflated before super, and super's result is returned.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops refreshing, ends the bookmark stream through destroySignal, unregisters the
        // receiver, clears model subscriptions and then clears the bookmarks in
        // VideoPlaybackPresenter.
        viewModel.cancelRefresh()
        destroySignal.onNext(Unit)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pipExitReceiver)
        viewModel.clearSubscriptions()
        VideoPlaybackPresenter.clearBookmarks()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // Search is tracked before the catch-up search screen opens, and the item is consumed.
        // Other items go to the superclass, which handles the up arrow.
        R.id.show_pages_search_action -> {
            viewModel.trackSearchClick()
            SearchResultActivity.openCatchUp(this)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground. Progress and resume state changed in the player
        // are reloaded before the user acts again.
        updateVideoState()
        updateWatchedVideo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super removes everything the superclass saved, so a recreated activity
        // receives an empty bundle.
        outState.clear()
    }

    /**
     * The group name is written into contentDiscovery before tracking and navigation. Program
     * items pass their id as both arguments (the item's id is its title field, as ItemMapper fills it).
     */
    fun moreLikeThisEditorialItemClick(editorialItem: EditorialItem, editorialGroupName: String) {
        // also() sets the group name on contentDiscovery and returns the same object, so tracking
        // and navigation both see that name.
        viewModel.trackEditorialClick(editorialItem, contentDiscovery.also { it.setName(editorialGroupName) })
        if (editorialItem.isProgram)
            NavigationUtils(this).playVideo(editorialItem.title, editorialItem.title, contentDiscovery.also { it.setName(editorialGroupName) })
        else NavigationUtils(this).playVideo(editorialItem.title, null, contentDiscovery.also { it.setName(editorialGroupName) })
    }

    /** An episode picked from the other-episodes list plays like one picked on the page. */
    override fun onOtherEpisodeSelected(video: VideoItem) {
        // Ignored until details have loaded.
        viewModel.catchupStateLiveData.value?.details?.let { requestPlayback(it, video) }
    }

    /** The title could not be found: the page shows its error state with retry. */
    override fun showVideoNotFound() {
        // Reuses the network error state, so the retry button reloads through loadCatchupDetails.
        viewModel.showNetworkError()
    }

    override fun showDetailsError(error: Throwable) {
        // Any details error shows the same network error state, whatever its type.
        viewModel.showNetworkError()
    }

    override fun getActivityType(): Int = 1
    /**
     * Playback metadata built on this screen uses this section, and so do cast and offline queues.
     */
    override fun getContentType(): AppSection = AppSection.CATCHUP

    fun showPagesWatchClick(view: View) {
        // An empty resume state is replaced by settingsRepository.homeUrl before it is tracked.
        if (watchResumeState.isEmpty()) watchResumeState = settingsRepository.homeUrl
        val resume = viewModel.getResumeLive().value
        val state = viewModel.catchupStateLiveData.value
        // A title without a program plays its single video and records it as episode index 0.
        if (state != null && !state.hasProgram())
            state.details?.let {
                viewModel.trackWatchButtonClicked(it.video, watchResumeState)
                requestPlayback(it, it.video)
                EpisodesFragment.selectedEpisode = EpisodesFragment.selectedEpisode.withSelection(0, it.video)

            }
        else if (resume != null && resume.first)
            viewModel.catchupStateLiveData.value?.details?.let { details ->
                details.program?.seasons?.firstOrNull()?.videos?.forEachIndexed { index, videoItem ->
                    if (videoItem.genRefId.equals(resume.second))
                        playEpisode(videoItem, details, index, watchResumeState)
                }
            }
        else {
            viewModel.catchupStateLiveData.value?.details?.let { details ->
                details.program?.seasons?.firstOrNull()?.videos?.apply {
                    // Otherwise the last entry of the first season plays. With 5 episodes, pos is
                    // 4 and that index is recorded in the selection.
                    val pos = this.size - 1
                    val oldestVideoItem = this[pos]
                    playEpisode(oldestVideoItem, details, pos, watchResumeState)
                }
            }
        }
    }

    fun showPageMovieDownloadClick(view: View) {
        val downloadTriple = viewModel.getDownloadIconLive().value
        // Only acts when the download icon's third value is true. A null icon state ignores the
        // click.
        if (downloadTriple != null && downloadTriple.third) {
            val studioDetails = viewModel.catchupStateLiveData.value?.details
            // The click is tracked before the sign-in check, so logged-out taps are tracked too.
            viewModel.trackDownloadButtonClick(studioDetails?.video)
            if (!viewModel.isLoggedIn()) promptSignIn()
            else if (viewModel.getCurrentDownload() == null) viewModel.catchupStateLiveData.value?.details?.video?.let { viewModel.requestDownloadBitrate(it, false) }
            else {
                startActivity(Intent(this, DownloadsActivity::class.java))
            }
        }
    }

    fun showPageAddToWatchListIconClick(view: View) {
        viewModel.toggleWatchlist(contentDiscovery)
        // Observing after the toggle lets the watchlist result show its message when it arrives.
        this.observeWatchButtonState()
    }

    fun showPageMovieShareClick(view: View) {
        val studioDetails = viewModel.catchupStateLiveData.value?.details
        studioDetails?.let {
            val playText = getString(
                R.string.show_pages_share_title,
                viewModel.getDisplayTitle(studioDetails)
            )
            // The share text carries both the program id and the video id, either of which may be
            // null.
            val url = ShareUtils.buildShareText(this, playText, it.program?.id, it.video?.id)
            ShareUtils.shareText(this, url, viewModel.getDisplayTitle(it))
        }
        // The share click is tracked even when no details have loaded.
        viewModel.trackWatchButtonClicked(studioDetails?.video, "Share")
    }

    /**
     * DeepLinkDispatch maps the video and program link patterns to deepLinkTask. It places the
     * video_id or program_id path value in the bundle, which handleVideoIdExtra reads as
     * "video_id".
     */
    object DeeplinkIntents {
        @JvmStatic
        @Keep
        @DeepLink("http://showhub.example/catchup/video/{video_id}", "https://showhub.example/catchup/video/{video_id}", "showhub://showhub.example/catchup/video/{video_id}", "https://showhub.example/catchup/program/{program_id}", "http://showhub.example/catchup/program/{program_id}", "showhub://showhub.example/catchup/program/{program_id}")
        fun deepLinkTask(context: Context, bundle: Bundle?): TaskStackBuilder = AppComponents.getInstance().getNavigator(context.applicationContext).buildDeepLinkStack(ShowPagesActivity::class.java, bundle)
    }
}

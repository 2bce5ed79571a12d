/*
 * Shows a horizontal row of channels and, under it, a paged grid of items for the selected
 * channel, each section switching between a loader, its list and a retry panel. onCreate gets
 * ChannelsViewModel and observes four LiveData streams; a channels emission builds the row adapter
 * and, once the row is laid out, passes the "channelId" argument to selectChannel. A
 * selected-channel emission rebuilds the grid, restarts collection of the view model's PagingData
 * and highlights the channel in the row. The grid's panels follow the paging adapter's refresh
 * state, and grid clicks open ShowPagesActivity with a video or program id.
 */
package com.seltetor.now.android.ui.mobile.channels

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.model.channelGroup.ChannelItem
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem
import com.seltetor.now.android.ui.customviews.AutoAdjustRecyclerView
import com.seltetor.now.android.ui.customviews.SmoothScrollLinearLayoutManager
import com.seltetor.now.android.ui.ext.doOnGlobalLayout
import com.seltetor.now.android.ui.ext.getColumnCount
import com.seltetor.now.android.ui.mobile.R
import com.seltetor.now.android.ui.mobile.bindings.AutoAdjustListBinding
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity
import com.seltetor.now.android.ui.mobile.loadstate.ViewModelFactory
import com.seltetor.now.android.ui.widget.ErrorPanel
import com.seltetor.now.android.utils.ContentDiscoverIntents
import com.seltetor.now.android.viewmodels.ChannelsViewModel

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Implements both adapters' listener interfaces, so row clicks and grid clicks both call back into
 * this fragment.
 */
class ChannelsFragment : Fragment(), ChannelsListAdapter.ChannelsListener,
    ChannelItemsPagingAdapter.ChannelItemListener {
    /**
     * One builder per fragment instance, shared by every tracking call and every ShowPagesActivity
     * intent.
     */
    private val requestParamsBuilder = AnalyticsListener.RequestParamsBuilder()
    /**
     * Assigned in onCreateView and read only through the layout.
     */
    private lateinit var binding: AutoAdjustListBinding
    private lateinit var viewModelFactory: ViewModelFactory
    /**
     * Reassigned on every channels emission, so each new list gets a fresh adapter.
     */
    private lateinit var channelsAdapter: ChannelsListAdapter
    private lateinit var channelsViewModel: ChannelsViewModel

    /**
     * Set only in initChannelItemsGrid, which runs on every channel selection; the load-state and
     * retry code reads it only after that.
     */
    private lateinit var channelItemsPagingAdapter: ChannelItemsPagingAdapter
    /**
     * Kept so that a later grid rebuild or selection can cancel the previous collector instead of
     * running two at once.
     */
    private var loadStateJob: Job? = null
    private var pagingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the observers below and before onCreateView, since both read
        // channelsViewModel.
        initViewModel()

        // Observers use the fragment as owner and are registered before any view exists; LiveData
        // delivers only once the owner is started, which comes after onCreateView, so the handlers
        // can call requireView.
        channelsViewModel.selectedChannelLiveData.observe(this) {
            observeSelectedChannel(this, it)
        }

        channelsViewModel.loadingLiveData.observe(this) {
            observeChannelsLoading(this, it)
        }

        channelsViewModel.channelsLiveData.observe(this) {
            observeChannels(this, it)
        }

        channelsViewModel.errorMessageLiveData.observe(this) {
            observeChannelsError(this, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channel_ui, container, false)
        // Ties the binding to the view's lifecycle, so bound updates stop when the view is
        // destroyed even if the fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = channelsViewModel
        return binding.root
    }

    override fun onChannelClick(view: View, channelItem: ChannelItem, position: Int) {
        // Setting the value goes through the observer registered in onCreate, which rebuilds the
        // grid for the clicked channel.
        channelsViewModel.selectedChannelLiveData.value = channelItem
        channelsViewModel.trackChannelSelection(channelItem, requestParamsBuilder)
    }

    override fun onVideoClick(channelItem: ChannelGridItem, position: Int) {
        // Grid items whose video is null are ignored; otherwise the intent is built, given
        // discover data, tracked and started in that order.
        channelItem.video?.let { video ->
            val intent = Intent(context, ShowPagesActivity::class.java).apply {
                putExtra("video_id", video.id)
            }
            ContentDiscoverIntents.writeDiscoverData(intent, requestParamsBuilder)
            channelsViewModel.trackChannelGridSelection(channelItem, requestParamsBuilder)
            requireContext().startActivity(intent)
        }
    }

    override fun onProgramClick(channelItem: ChannelGridItem, position: Int) {
        // Same order as onVideoClick, keyed by "program_id" and skipped when program is null.
        channelItem.program?.let { program ->
            val intent = Intent(context, ShowPagesActivity::class.java).apply {
                putExtra("program_id", program.id)
            }
            ContentDiscoverIntents.writeDiscoverData(intent, requestParamsBuilder)
            channelsViewModel.trackChannelGridSelection(channelItem, requestParamsBuilder)
            requireContext().startActivity(intent)
        }
    }

    private fun initViewModel() {
        val application = requireActivity().application
        viewModelFactory = ViewModelFactory(application)
        // Scoped to this fragment, so the same view model instance is returned across view
        // recreations.
        channelsViewModel = ViewModelProvider(this, viewModelFactory)
            .get(ChannelsViewModel::class.java)
    }

    private fun initChannelsRow() {
        val context = requireContext()
        val lm = SmoothScrollLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val rvChannels = requireView().findViewById<AutoAdjustRecyclerView>(R.id.rvChannels)
        rvChannels.layoutManager = lm
        rvChannels.setHasFixedSize(false)
        rvChannels.adapter = channelsAdapter

        // Shows the row only from the layout callback, so the loader stays visible until the row
        // has been laid out.
        rvChannels.doOnGlobalLayout {
            dispatchChannels(this)
        }
    }

    private fun initChannelItemsGrid() {
        val context = requireContext()
        channelItemsPagingAdapter =
            ChannelItemsPagingAdapter(context, R.layout.channel_item_layout)
        channelItemsPagingAdapter.setChannelItemListener(this)

        // getColumnCount gets the activity and CHANNEL_COL_WIDTH, so the number of columns follows
        // the screen width.
        val columnCount =
            requireActivity().getColumnCount(Constants.CHANNEL_COL_WIDTH.toFloat())
        val layoutManager = GridLayoutManager(context, columnCount)
        // Regular grid items take a single span, every other view type fills the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With columnCount 4, four default items share one row, while an item of any other
            // view type takes all 4 spans and sits alone.
            override fun getSpanSize(position: Int): Int {
                val viewType = channelItemsPagingAdapter.getItemViewType(position)
                return if (viewType == channelItemsPagingAdapter.defaultViewType) {
                    1
                } else {
                    columnCount
                }
            }
        }

        val rvChannelItems = requireView().findViewById<RecyclerView>(R.id.rvChannelItems)
        rvChannelItems.layoutManager = layoutManager
        rvChannelItems.setHasFixedSize(false)
        // The footer adapter is given the paging adapter, and the wrapped adapter is what the
        // RecyclerView displays.
        rvChannelItems.adapter =
            channelItemsPagingAdapter.withLoadStateFooter(ChannelLoadStateAdapter(channelItemsPagingAdapter))

        // initChannelItemsGrid runs on every selection, so the old collector on a replaced adapter
        // is cancelled first.
        loadStateJob?.cancel()
        // Tied to the view lifecycle so collection stops with the view; collectLatest drops
        // handling of a stale state when a newer one arrives.
        loadStateJob = viewLifecycleOwner.lifecycleScope.launch {
            channelItemsPagingAdapter.loadStateFlow.collectLatest { loadStates ->
                when (loadStates.refresh) {
                    is LoadState.Loading -> dispatchChannelItemsLoading(this@ChannelsFragment)
                    is LoadState.NotLoading -> dispatchChannelItems(this@ChannelsFragment)
                    is LoadState.Error -> {
                        // The first Error among prepend, append and refresh wins, in that order.
                        // refresh is already an Error in this branch, so the chain yields a value.
                        val errorState = loadStates.prepend as? LoadState.Error
                            ?: loadStates.append as? LoadState.Error
                            ?: loadStates.refresh as? LoadState.Error
                        errorState?.let {
                            val exception = it.error
                            val errorMsg =
                                if (exception.message == null || exception.message!!.isEmpty()) {
                                    getString(R.string.error)
                                } else {
                                    exception.message!!
                                }
                            dispatchChannelItemsError(this@ChannelsFragment, errorMsg)
                        }
                    }
                }
            }
        }
    }

    private fun onChannelSelected(channelItem: ChannelItem) {
        // Builds a new adapter and grid for every selection, so items of the previous channel are
        // not reused.
        initChannelItemsGrid()
        pagingJob?.cancel()
        // Runs in the fragment's lifecycleScope rather than the view's and is cancelled and
        // relaunched per selection; collectLatest lets newer PagingData replace a pending
        // submitData.
        pagingJob = lifecycleScope.launch {
            channelsViewModel.getChannelGridPages().collectLatest {
                channelItemsPagingAdapter.submitData(it)
            }
        }

        // A null list gives index 0; a channel missing from the list gives -1 from indexOf, which
        // is passed on as is.
        val index = channelsViewModel.channelsLiveData.value?.indexOf(channelItem) ?: 0
        requireView().findViewById<AutoAdjustRecyclerView>(R.id.rvChannels).selectItem(index)
    }

    private fun observeSelectedChannel(
        channelsFragment: ChannelsFragment,
        channelItem: ChannelItem
    ) {
        channelsFragment.onChannelSelected(channelItem)
    }

    private fun showChannelsError(errorMessage: String) {
        // Loader and list become INVISIBLE, keeping their layout space, while the retry panel is
        // shown with the whoops title and the given message.
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelsLoader).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvChannels).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.channelsRetry).visibility = View.VISIBLE
        val icon = requireView().findViewById<View>(R.id.channelsRetry).findViewById<TextView>(R.id.ic_alert_icon)
        icon?.visibility = View.VISIBLE
        icon?.text = requireContext().getString(R.string.whoops)
        val message = requireView().findViewById<View>(R.id.channelsRetry).findViewById<TextView>(R.id.retry_message)
        message?.visibility = View.VISIBLE
        message?.text = errorMessage
        // A new ErrorPanel wraps the retry view on each error and attaches the retry handler.
        val panel = ErrorPanel(requireView().findViewById(R.id.channelsRetry))
        panel.setRetryClickListener(this::onChannelsRetryClick)
    }

    private fun onChannelsRetryClick(view: View) {
        // Raises the loading flag first so the loader appears at once; getChannels then runs on
        // the IO dispatcher in the view model's scope, bound to the view model's lifetime rather
        // than the view's.
        channelsViewModel.loadingLiveData.value = true
        channelsViewModel.viewModelScope.launch(Dispatchers.IO) {
            channelsViewModel.getChannels()
        }
    }

    private fun showChannelsLoading() {
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelsLoader).visibility = View.VISIBLE
        requireView().findViewById<AutoAdjustRecyclerView>(R.id.rvChannels).visibility = View.INVISIBLE
        // Retry panel is GONE here while the loader and list use INVISIBLE, so the retry panel
        // takes no space outside errors.
        requireView().findViewById<View>(R.id.channelsRetry).visibility = View.GONE
    }

    private fun showChannelsContent() {
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelsLoader).visibility = View.INVISIBLE
        requireView().findViewById<AutoAdjustRecyclerView>(R.id.rvChannels).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.channelsRetry).visibility = View.GONE
    }

    private fun setupChannelsList(channels: List<ChannelItem>) {
        val context = requireContext()
        channelsAdapter = ChannelsListAdapter(context, R.layout.channel_layout)
        channelsAdapter.setListener(this)
        channelsAdapter.setItems(channels)

        // Attaches the freshly built adapter to the row before selection is requested.
        initChannelsRow()

        val rvChannels = requireView().findViewById<AutoAdjustRecyclerView>(R.id.rvChannels)
        rvChannels.doOnGlobalLayout {
            // channelId is null when newInstance got null or no arguments were set; the value is
            // passed to selectChannel unchanged.
            val channelId = arguments?.getString("channelId")
            channelsViewModel.selectChannel(channelId)
        }
    }

    private fun observeChannels(fragment: ChannelsFragment, channels: List<ChannelItem>) {
        fragment.setupChannelsList(channels)
    }

    /**
     * Only a true emission switches to the loader; content and error views handle the rest.
     */
    private fun observeChannelsLoading(fragment: ChannelsFragment, loading: Boolean?) {
        if (loading == true) fragment.showChannelsLoading()
    }

    private fun observeChannelsError(fragment: ChannelsFragment, errorMessage: String) {
        fragment.showChannelsError(errorMessage)
    }

    private fun showChannelItemsError(errorMessage: String) {
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelItemsLoader).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvChannelItems).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.channelItemsRetry).visibility = View.VISIBLE
        val icon = requireView().findViewById<View>(R.id.channelItemsRetry).findViewById<TextView>(R.id.ic_alert_icon)
        icon?.visibility = View.VISIBLE
        icon?.text = requireContext().getString(R.string.whoops)
        val message = requireView().findViewById<View>(R.id.channelItemsRetry).findViewById<TextView>(R.id.retry_message)
        message?.visibility = View.VISIBLE
        message?.text = errorMessage
        val panel = ErrorPanel(requireView().findViewById(R.id.channelItemsRetry))
        panel.setRetryClickListener(this::onChannelItemsRetryClick)
    }

    private fun onChannelItemsRetryClick(view: View) {
        // Retry only goes ahead when a channel is selected and its first link has a non-null href;
        // otherwise the click does nothing.
        val channelItem = channelsViewModel.selectedChannelLiveData.value
        val card = channelItem?.links?.firstOrNull()
        if (card?.href != null) {
            channelsViewModel.viewModelScope.launch(Dispatchers.IO) {
                // Asks the paging adapter to retry its failed loads; the resulting load states
                // reach the collector in initChannelItemsGrid.
                channelItemsPagingAdapter.retry()
            }
        }
    }

    private fun showChannelItemsLoading() {
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelItemsLoader).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvChannelItems).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.channelItemsRetry).visibility = View.GONE
    }

    private fun showChannelItemsContent() {
        requireView().findViewById<CircularProgressBar>(R.id.cpChannelItemsLoader).visibility = View.INVISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvChannelItems).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.channelItemsRetry).visibility = View.GONE
    }

    private fun dispatchChannelItemsError(fragment: ChannelsFragment, errorMessage: String) {
        fragment.showChannelItemsError(errorMessage)
    }

    private fun dispatchChannelItemsLoading(fragment: ChannelsFragment) {
        fragment.showChannelItemsLoading()
    }

    private fun dispatchChannelItems(fragment: ChannelsFragment) {
        fragment.showChannelItemsContent()
    }

    private fun dispatchChannels(fragment: ChannelsFragment) {
        fragment.showChannelsContent()
    }

    companion object {
        /**
         * Stores channelId under "channelId", the key setupChannelsList reads back, even when the
         * value is null.
         */
        fun newInstance(channelId: String?): ChannelsFragment {
            val args = Bundle().apply {
                putString("channelId", channelId)
            }
            return ChannelsFragment().apply {
                arguments = args
            }
        }
    }
}

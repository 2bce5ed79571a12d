/*
 * Bottom sheet that shows a horizontal row of editorial suggestions and starts playback of the one
 * tapped. onCreate fetches the activity-scoped player controls view model and the analytics
 * listener, which later steps rely on. onCreateView inflates the layout, builds the list and wires
 * the close button. A tap reports analytics through one shared request builder and then plays the
 * item. Closing reports a cancel and hides the content, then either finishes the activity or posts
 * a dismissal.
 */
package com.seltetor.now.android.ui.mobile.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.player.controls.PlayerControlsViewModel
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.CenterLinearLayoutManager
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel
import com.seltetor.now.android.utils.NavigationUtils
import com.seltetor.now.android.utils.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TryThisFragment : BottomSheetDialogFragment() {
    private var recyclerView: RecyclerView? = null
    private var contentLayout: ConstraintLayout? = null
    private var closeButton: View? = null
    private var viewModel: PlayerControlsViewModel? = null
    private var notificationHelper: AnalyticsListener? = null

    /**
     * Holds false when closing finished the activity and true when only the sheet was dismissed.
     * Nothing is posted before the close button is pressed.
     */
    private val dismissLiveData = MutableLiveData<Boolean>()
    /**
     * One builder is shared by every tap, so values set on one tap carry into the next. It starts
     * with only the id set.
     */
    private val notificationBuilder = AnalyticsListener.RequestParamsBuilder().apply {
        setId("Notification Overlay")
    }

    companion object Factory {
        fun newInstance(): TryThisFragment {
            val args = Bundle()
            val fragment = TryThisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun getDismissLiveData(): MutableLiveData<Boolean> {
        return dismissLiveData
    }

    fun updateNotification(builder: AnalyticsListener.RequestParamsBuilder?, itemTitle: String) {
        builder?.setName("Try This")
        builder?.setUrl("Watch")
        builder?.setId("Notification Overlay")
        notificationHelper?.onNotificationOverlayButtonClicked(itemTitle, "Info", "Try This")
    }

    /**
     * The builder reaches onEditorialSelected before name and id are set here. So on the first tap
     * it carries only the initial id, and on later taps the values left by the previous tap.
     */
    fun showItemNotification(editorialItem: EditorialItem, builder: AnalyticsListener.RequestParamsBuilder?) {
        notificationHelper?.onEditorialSelected(editorialItem, builder)
        builder?.setName("Try This")
        builder?.setId("Notification Overlay")
    }

    private fun toggleOverlay() {
        showNotification()
        contentLayout?.visibility = View.INVISIBLE

        // With controls visible the whole activity is finished. Otherwise only the dismissal is
        // signalled and the view model's onBrowseCurrentDismissed is called.
        if (viewModel?.controlsVisible == true) {
            dismissLiveData.value = false
            val activity = activity
            if (isAdded && activity != null) {
                activity.finish()
            }
        } else {
            dismissLiveData.value = true
            viewModel?.onBrowseCurrentDismissed()
        }
    }

    private fun getEditorialItems(): List<EditorialItem> {
        // toList copies the pair's second element, so later changes to that collection do not
        // reach the adapter.
        return CatchupPagesViewModel.tryThisPair.second.toList()
    }

    private fun setUpRecyclerView() {
        val viewPool = RecyclerView.RecycledViewPool()
        // Type 0 is the only view type TryThisAdapter produces, so this caps its recycled rows at
        // 20.
        viewPool.setMaxRecycledViews(0, 20)
        val layoutManager: CenterLinearLayoutManager = CenterLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        recyclerView?.let {
            val adapter = TryThisAdapter(getEditorialItems())
            with(it) {
                setItemViewCacheSize(5)
                setRecycledViewPool(viewPool)
                setLayoutManager(layoutManager)
                setAdapter(adapter)
            }

            // This is set after the adapter is attached but before any layout pass creates
            // holders, which capture the listener when they are created.
            adapter.setViewHolderSelectedListener(viewHolderListener)
        }
    }

    private fun showNotification() {
        // newInstance puts no VideoTitle into the arguments, so the title is null unless a caller
        // adds it.
        notificationHelper?.onNotificationOverlayButtonClicked(arguments?.getString("VideoTitle"), "Cancel", "Try This")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so this is the instance the player controls share; toggleOverlay
        // reads its controlsVisible.
        viewModel = ViewModelProvider(requireActivity()).get(PlayerControlsViewModel::class.java)
        AppComponents.getInstance().warmUp()
        notificationHelper = AppComponents.getInstance().getAnalytics()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root: View = inflater.inflate(LayoutIds.autoplay_try_this_fragment_ui, container, false)
        root.apply {
            contentLayout = findViewById(Ids.try_this_fragment_id)
            recyclerView = findViewById(Ids.try_this_recyclerview)
            closeButton = findViewById(Ids.try_this_close)

            setUpRecyclerView()
            contentLayout?.visibility = View.VISIBLE
            closeButton?.setOnClickListener { toggleOverlay() }
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ViewUtils.cancelTouchEvents(view)
    }

    private val viewHolderListener = object: BaseViewHolder.OnItemSelectedListener<TryThisViewHolder> {
        override fun onItemSelect(itemViewHolder: TryThisViewHolder?) {
            val item: EditorialItem = itemViewHolder?.itemView?.tag as EditorialItem
            item.apply {
                showItemNotification(this, notificationBuilder)
                updateNotification(notificationBuilder, this.title)

                // Programs pass contentId as both ids; other items pass null as the second.
                if (this.isProgram){
                    NavigationUtils(requireActivity()).playVideo(this.contentId, this.contentId, notificationBuilder)
                }else{
                    NavigationUtils(requireActivity()).playVideo(this.contentId, null, notificationBuilder)
                }
            }
        }

        override fun onItemLongSelect(itemViewHolder: TryThisViewHolder?): Boolean {
            return false
        }

    }
}

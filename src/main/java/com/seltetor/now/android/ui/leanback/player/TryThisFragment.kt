/*
 * Shows a dialog over the TV player with a horizontal row of editorial items taken from the player
 * activity's auto-play view model. The host must be a TvPlayerActivity. onAttach stores it, and
 * onCreateView takes its view model and analytics tracker and binds the layout to that view model.
 * onViewCreated finds the list, builds the adapter from a single read of tryThisLiveData, and
 * pushes the first item into the view model. Focusing an item pushes it to the view model and
 * scales it in. Selecting an item opens its show page and sends two tracking calls that share one
 * parameter builder. Any dismissal tells the activity that auto-play was cancelled.
 */
package com.seltetor.now.android.ui.leanback.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.AnimRes
import com.seltetor.now.android.ui.CenterLinearLayoutManager
import com.seltetor.now.android.ui.dialog.BaseDialogFragment
import com.seltetor.now.android.ui.editorial.EditorialAdapter
import com.seltetor.now.android.ui.editorial.EditorialViewHolder
import com.seltetor.now.android.ui.leanback.IdRes
import com.seltetor.now.android.ui.leanback.LayoutRes
import com.seltetor.now.android.ui.leanback.binding.TryThisBinding
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel

/**
 * A dialog over the TV player that lists editorial items to try.
 */

class TryThisFragment : BaseDialogFragment() {

    private lateinit var binding: TryThisBinding
    private lateinit var autoPlayNextEpisodeViewModel: AutoPlayNextEpisodeViewModel
    /**
     * Set in onAttach. onCreateView and the listeners read it, so they rely on the fragment being
     * attached first.
     */
    private lateinit var tvPlayerActivity: TvPlayerActivity
    private lateinit var trackingRepository: AnalyticsListener
    /**
     * One builder instance is reused for every selection, and the tracking methods set fields on
     * it in place.
     */
    private val notificationOverlay = AnalyticsListener.RequestParamsBuilder().apply {
        setId("Notification Overlay")
    }


    /**
     * Assigned in onViewCreated before setupRecyclerView, whose apply block is skipped while this
     * is null.
     */
    private var tryThisList: RecyclerView? = null

    private var tryThisAdapter: EditorialAdapter? = null


    private val itemListener = object : BaseViewHolder.OnItemSelectedListener<EditorialViewHolder?> {

        override fun onItemLongSelect(holder: EditorialViewHolder?): Boolean {
            // Returning false leaves long presses unconsumed.
            return false
        }

        override fun onItemSelect(holder: EditorialViewHolder?) {
            // The item comes from the tag on the holder's view.
            val editorialItem = holder?.itemView?.tag as EditorialItem
            // The view model is updated before the show page opens, so the bound details show the
            // chosen item.
            autoPlayNextEpisodeViewModel.updateFromEditorial(editorialItem)
            tvPlayerActivity.openTryThisShowPage(editorialItem.contentId, editorialItem.type)
            // The builder is passed to tracking here before trackTryThisOverlay sets its name and
            // url.
            trackEpisodeSelected(editorialItem, notificationOverlay)
            trackTryThisOverlay(notificationOverlay, editorialItem.title)
        }
    }

    /**
     * Lazy, so it is created the first time setupRecyclerView hands it to the adapter.
     */
    private val focusListener: OnItemFocusChangeListener<EditorialViewHolder?> by lazy {
        OnItemFocusChangeListener { holder, view, hasFocus ->
            if (hasFocus) {
                val item = holder?.itemView?.tag as EditorialItem
                autoPlayNextEpisodeViewModel.updateFromEditorial(item)
                animateScaleIn(view)
            } else {
                animateScaleOut(view)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast makes attaching to any other kind of activity throw a ClassCastException.
        tvPlayerActivity = context as TvPlayerActivity
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass view is discarded, and the data-bound root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        autoPlayNextEpisodeViewModel = tvPlayerActivity.autoPlayViewModel
        trackingRepository = tvPlayerActivity.analyticsTracker
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.fragment_try_this,
            container,
            false
        )

        // Needed so LiveData exposed by the bound view model updates the views with the view
        // lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = autoPlayNextEpisodeViewModel
        return binding.root
    }

    private fun animateScaleIn(view: View?) {
        val startAnimation = AnimationUtils.loadAnimation(context, AnimRes.scale_in_tv)
        view?.startAnimation(startAnimation)
        view?.alpha = 1.0f
        // fillAfter keeps the view at the animation's final scale instead of snapping back.
        startAnimation.fillAfter = true
    }

    private fun animateScaleOut(view: View?) {
        val stopAnimation = AnimationUtils.loadAnimation(
            context,
            AnimRes.scale_out_tv
        )
        view?.startAnimation(stopAnimation)
        view?.alpha = 0.7f
        stopAnimation.fillAfter = true
    }

    @SuppressLint("WrongConstant")
    private fun setupRecyclerView() {
        val pool = RecyclerView.RecycledViewPool()
        // Caps the pooled views of view type 0 at 20.
        pool.setMaxRecycledViews(0, 20)
        val layoutManager = CenterLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // This is a snapshot of the current value. The adapter is built from it once, and later
        // changes to the LiveData do not reach it.
        val nextEpisodePair: Pair<String?, List<EditorialItem>?>? =
            autoPlayNextEpisodeViewModel.tryThisLiveData.value
        val nextEpisodes = nextEpisodePair?.second

        tryThisAdapter = EditorialAdapter(nextEpisodes)

        tryThisList?.apply {
            // Keeps up to five off-screen item views ready without rebinding.
            setItemViewCacheSize(5)
            setRecycledViewPool(pool)
            setLayoutManager(layoutManager)
            setAdapter(tryThisAdapter)
            tryThisAdapter?.setViewHolderSelectedListener(itemListener)
            tryThisAdapter?.setFocusChangeListener(focusListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tryThisList = view.findViewById(IdRes.try_this_rv)
        val title: TextView = view.findViewById(IdRes.tvTittle)
        val ageRestriction: TextView = view.findViewById(IdRes.tvAgeRestriction)
        val synopsis: TextView = view.findViewById(IdRes.tvSynopsis)

        val data = autoPlayNextEpisodeViewModel.tryThisLiveData
        val nextEpisodePair: Pair<String?, List<EditorialItem>?>? = data?.value
        val nextEpisodes = nextEpisodePair?.second

        setupRecyclerView()
        // Seeds the bound details with the first item before any focus change. With a null or
        // empty list, nothing is seeded.
        if (nextEpisodes != null && nextEpisodes.isNotEmpty()) {
            val firstEpisode = nextEpisodes[0]
            autoPlayNextEpisodeViewModel.updateFromEditorial(firstEpisode)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the one that follows a selection.
        tvPlayerActivity.onAutoPlayCancelled()
    }

    /**
     * Sets name, url and id on the builder when it is not null, then reports the click with fixed
     * labels. The builder itself is not passed to that report.
     */
    fun trackTryThisOverlay(paramsBuilder: AnalyticsListener.RequestParamsBuilder?, itemTitle: String) {
        paramsBuilder?.setName("Try This")
        paramsBuilder?.setUrl("Watch")
        paramsBuilder?.setId("Notification Overlay")
        trackingRepository.onNotificationOverlayButtonClicked(itemTitle, "Info", "Try This")
    }

    fun trackEpisodeSelected(
        editorialItem: EditorialItem,
        paramsBuilder: AnalyticsListener.RequestParamsBuilder?
    ) {
        // Reports the selection with the builder as it is at this moment.
        trackingRepository.onEditorialSelected(editorialItem, paramsBuilder)
        paramsBuilder?.setName("Try This")
        paramsBuilder?.setId("Notification Overlay")
    }


    companion object {


        /**
         * Takes no arguments. All data comes from the host activity after attachment.
         */
        fun create(): TryThisFragment {
            return TryThisFragment()
        }
    }
}

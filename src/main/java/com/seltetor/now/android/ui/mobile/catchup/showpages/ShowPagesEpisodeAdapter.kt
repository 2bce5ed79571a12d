/*
 * Shows catch-up episodes as rows, at most one of which is expanded to reveal more detail. Each
 * bind refreshes, in turn, the row's download icon, text, poster, expand state, click listeners
 * and watch progress bar. All episode data and actions go through the functions passed to the
 * constructor, so the only state the adapter keeps is selectedPosition and expandedPosition.
 * Expanding a row rebinds both the previously expanded row and the tapped one, so the old one
 * collapses. Download taps call onDownloadIconClick, and the download button's own listener
 * redraws the row from the result.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.seltetor.now.android.pojos.VideoItem
import com.seltetor.now.android.player.text.VideoTextFormatter
import com.seltetor.now.android.repository.realm.data.Download
import com.seltetor.now.android.ui.mobile.Drawables
import com.seltetor.now.android.ui.mobile.bindings.EpisodesListItemBinding
import kotlin.math.roundToInt

/**
 * videoItemList is indexed directly by adapter position. getWatchProgress supplies the value
 * written to the progress bar, and onDownloadIconClick returns the resulting download or null.
 */
class ShowPagesEpisodeAdapter(
    private val videoItemList: List<VideoItem>,
    private val shareEpisodeContent: (VideoItem) -> Unit,
    private val getWatchProgress: (VideoItem) -> Int,
    calculateWatchProgress: (VideoItem) -> Int,
    private val getDownloadState: (VideoItem) -> Download?,
    private val isVideoDownloadable: (Download?, VideoItem) -> Boolean,
    private val onDownloadIconClick: (VideoItem, Int) -> Download?,
    private val showPagesEpisodeWatchClick: (VideoItem, Int) -> Unit
) : RecyclerView.Adapter<ShowPagesEpisodeAdapter.ShowPagesEpisodeViewHolder>() {

    /**
     * Index of the row the user chose to expand, or -1 when none; onBindViewHolder compares each
     * position with it.
     */
    private var selectedPosition = -1
    /**
     * Position most recently bound as expanded. updateExpandState sets it so the next expand tap
     * can rebind that row and collapse it.
     */
    private var expandedPosition = -1

    class ShowPagesEpisodeViewHolder(val binding: EpisodesListItemBinding) : RecyclerView.ViewHolder(binding.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPagesEpisodeViewHolder {
        val binding = EpisodesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShowPagesEpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ShowPagesEpisodeViewHolder, position: Int) {
        val item = videoItemList[position]
        bindItem(holder, item, position == selectedPosition)
    }

    override fun getItemCount() = videoItemList.size

    /**
     * The expand, play and share listeners capture the position at bind time. The download
     * listeners read the holder's position only when tapped.
     */
    private fun bindItem(holder: ShowPagesEpisodeViewHolder, item: VideoItem, isSelected: Boolean) {

        updateDownloadState(holder, item)
        bindItemDetails(holder, isSelected, item)
        loadPlayImage(holder, item)
        updateExpandState(holder, isSelected, holder.absoluteAdapterPosition)
        setItemExpandClickListener(holder, isSelected, holder.absoluteAdapterPosition)
        setPlayButtonClickListener(holder, holder.absoluteAdapterPosition)
        setDownloadButtonClickListener(holder)
        setDownloadStateClickListener(holder)
        setShareClickListener(holder, holder.absoluteAdapterPosition)
        bindWatchProgress(holder, item)
    }

    private fun bindWatchProgress(holder: ShowPagesEpisodeViewHolder, item: VideoItem) {
        val watchProgress = getWatchProgress(item)
        updateWatchProgress(holder, watchProgress)
    }

    /**
     * Example: a progress of 0 hides the bar. A progress inside the completion range shows the
     * watched tag and fills the bar to 100. Any other value is shown as is.
     */
    private fun updateWatchProgress(holder: ShowPagesEpisodeViewHolder, watchProgress: Int) {
        // progress inside this range counts as fully watched
        val completionThreshold = CompletionRangeHolder.getRange()

        // Both ends of the range are inclusive.
        if (watchProgress >= completionThreshold.first && watchProgress <= completionThreshold.last) {
            holder.binding.watchedTag.visibility = View.VISIBLE
            holder.binding.showPagesEpisodeWatchProgressBar.progress = 100
        } else {
            holder.binding.watchedTag.visibility = View.GONE
            holder.binding.showPagesEpisodeWatchProgressBar.progress = watchProgress
        }

        if (watchProgress <= 0) {
            holder.binding.showPagesEpisodeWatchProgressBar.visibility = View.GONE
        } else {
            holder.binding.showPagesEpisodeWatchProgressBar.visibility = View.VISIBLE
        }
    }

    private fun bindItemDetails(holder: ShowPagesEpisodeViewHolder, isSelected: Boolean, item: VideoItem) {
        holder.binding.rootView.isActivated = isSelected
        holder.binding.title.text = item.getDisplayItemDetailedTitle()
        holder.binding.description.text = item.synopsis
        holder.binding.subheading.text =
            VideoTextFormatter.formatVideoDetails(holder.binding.rootView.context, item)
        holder.binding.airingDate.text =
            VideoTextFormatter.buildAvailabilityText(holder.binding.rootView.context, item)
    }

    private fun setShareClickListener(holder: ShowPagesEpisodeViewHolder, index: Int) {
        val onShareClick = View.OnClickListener {
            shareEpisodeContent(videoItemList[index])
        }
        holder.binding.shareButton.setOnClickListener(onShareClick)
    }

    /**
     * Glide shows tv_guide_black while loading, dstv_catch_up_16by9 when loading fails, and the
     * same image when playImageUrl is null.
     */
    private fun loadPlayImage(holder: ShowPagesEpisodeViewHolder, item: VideoItem) {
        Glide.with(holder.binding.rootView.context)
            .load(item.playImageUrl)
            .placeholder(Drawables.tv_guide_black)
            .error(Drawables.dstv_catch_up_16by9)
            .fallback(Drawables.dstv_catch_up_16by9)
            .into(holder.binding.poster)
    }

    /**
     * One listener serves the play button, the expanded play button and the poster. Before calling
     * back, it copies the bar's progress into the item. An episode inside the completion range is
     * therefore passed on with watchProgress 100.
     */
    private fun setPlayButtonClickListener(holder: ShowPagesEpisodeViewHolder, index: Int) {
        val onPlayButtonClick = View.OnClickListener {
            val videoItem = videoItemList[index]
            with(videoItem){
                watchProgress = holder.binding.showPagesEpisodeWatchProgressBar.progress
                showPagesEpisodeWatchClick(this, index)
            }
        }
        holder.binding.playButton.setOnClickListener(onPlayButtonClick)
        holder.binding.expandedPlayButton.setOnClickListener(onPlayButtonClick)
        holder.binding.poster.setOnClickListener(onPlayButtonClick)
    }

    /**
     * isSelected is captured at bind time: tapping the expanded row sets selectedPosition to -1,
     * and tapping any other row sets it to that row. Example: row 2 is expanded and row 5 is
     * tapped. selectedPosition becomes 5, row 2 is rebound collapsed, and row 5 is rebound
     * expanded, which sets expandedPosition to 5.
     */
    private fun setItemExpandClickListener(holder: ShowPagesEpisodeViewHolder, isSelected: Boolean, adapterPosition: Int) {
        val onExpandClick = View.OnClickListener {
            selectedPosition = if (isSelected) -1 else adapterPosition
            notifyItemChanged(expandedPosition)
            notifyItemChanged(adapterPosition)
        }
        holder.binding.rootView.setOnClickListener(onExpandClick)
    }

    /**
     * Records this row as the expanded one. The expand arrow turns over 200 ms, to 180 degrees
     * when open and back to 0 when closed.
     */
    private fun updateExpandState(holder: ShowPagesEpisodeViewHolder, isSelected: Boolean, adapterPosition: Int) {
        if (isSelected) {
            expandedPosition = adapterPosition
            holder.binding.expandableContainer.visibility = View.VISIBLE
            holder.binding.expandButton.animate().setDuration(200).rotation(180f)
        } else {
            holder.binding.expandableContainer.visibility = View.GONE
            holder.binding.expandButton.animate().setDuration(200).rotation(0f)
        }
    }

    /**
     * Pause, resume, the progress bar and the queue image share one listener. It passes the
     * holder's current position, and the download it returns is not used here.
     */
    private fun setDownloadStateClickListener(holder: ShowPagesEpisodeViewHolder) {
        val onDownloadStateClick = View.OnClickListener {
            onDownloadIconClick(videoItemList[holder.absoluteAdapterPosition], holder.absoluteAdapterPosition)
        }
        holder.binding.pauseImage.setOnClickListener(onDownloadStateClick)
        holder.binding.resumeImage.setOnClickListener(onDownloadStateClick)
        holder.binding.downloadProgressBar.setOnClickListener(onDownloadStateClick)
        holder.binding.downloadQueueImage.setOnClickListener(onDownloadStateClick)
    }

    /**
     * Unlike the state listener, this one uses the callback's result. A non-null download keeps
     * the button and hides the spinner; null hides the button and shows the spinner instead.
     */
    private fun setDownloadButtonClickListener(holder: ShowPagesEpisodeViewHolder) {
        val toggleFavoriteClick = View.OnClickListener {
            val download = onDownloadIconClick(videoItemList[holder.absoluteAdapterPosition], holder.absoluteAdapterPosition)
            holder.binding.downloadButton.visibility = if (download != null) View.VISIBLE else View.GONE
            updateDownloadIndicator(holder, download)
        }
        holder.binding.downloadButton.setOnClickListener(toggleFavoriteClick)
    }

    private fun updateDownloadIndicator(holder: ShowPagesEpisodeViewHolder, download: Download?) {
        if (download != null) {
            holder.binding.downloadCircularProgress.visibility = View.GONE
        } else {
            holder.binding.downloadCircularProgress.visibility = View.VISIBLE
        }
    }

    /**
     * The button is enabled first because a recycled row may still be disabled from
     * showNonDownloadableState. isVideoDownloadable is called with a null download: a true result
     * shows the disabled icon, otherwise getDownloadState decides.
     */
    private fun updateDownloadState(holder: ShowPagesEpisodeViewHolder, item: VideoItem) {
        val download = null
        holder.binding.downloadButton.isEnabled = true

        when {
            isVideoDownloadable(download, item) -> showNonDownloadableState(holder)
            else -> {
                val download = getDownloadState(item)
                if (download != null) {
                    // downloadState and licenseState are the stored download's numeric status codes
                    when (download.downloadState) {
                        0 -> showDownloadQueuedState(holder)

                        2 -> {
                            showDownloadingState(holder)
                            // roundToInt rounds halves up, so a progress of 42.5 fills the bar to
                            // 43.
                            holder.binding.downloadProgressBar.progress = download.downloadProgress.roundToInt()
                        }

                        1 -> {
                            showPausedState(holder)
                            holder.binding.downloadProgressBar.progress = download.downloadProgress.roundToInt()
                        }

                        // License codes 0, 1 and 2 show the completed icon; 3 shows the failed
                        // icon.
                        5 ->
                            when (download.licenseState) {
                                0, 1, 2 ->
                                    showDownloadCompletedState(holder)
                                3 ->
                                    showDownloadFailedState(holder)
                            }

                        6 -> showDownloadErrorState(holder)

                        4 -> showDownloadFailedState(holder)

                        else -> showDownloadAvailableState(holder)
                    }
                } else {
                    showDownloadAvailableState(holder)
                }
            }
        }
    }

    /**
     * Each show method sets all six download views, so a recycled row keeps nothing from its
     * earlier state. Only this one disables the button.
     */
    private fun showNonDownloadableState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.VISIBLE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.GONE
        holder.binding.downloadButton.setImageResource(Drawables.ic_non_downloadable)
        holder.binding.downloadButton.isEnabled = false
    }

    /**
     * Shows the pause image with the progress bar; updateDownloadState sets the bar's progress
     * after this call.
     */
    private fun showPausedState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.GONE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.VISIBLE
        holder.binding.downloadProgressBar.visibility = View.VISIBLE
        holder.binding.downloadQueueImage.visibility = View.GONE
    }

    private fun showDownloadQueuedState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.GONE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.VISIBLE
    }

    /**
     * Same as the paused layout, except the resume image is visible instead of the pause image.
     */
    private fun showDownloadingState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.GONE
        holder.binding.resumeImage.visibility = View.VISIBLE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.VISIBLE
        holder.binding.downloadQueueImage.visibility = View.GONE
    }

    private fun showDownloadFailedState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.VISIBLE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.GONE
        holder.binding.downloadButton.setImageResource(Drawables.ic_icon_download_failed)
    }

    private fun showDownloadCompletedState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.VISIBLE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.GONE
        holder.binding.downloadButton.setImageResource(Drawables.ic_download_completed)
    }

    /**
     * Uses the same failed icon as showDownloadFailedState; only the downloadState code that leads
     * here differs.
     */
    private fun showDownloadErrorState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.VISIBLE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.GONE
        holder.binding.downloadButton.setImageResource(Drawables.ic_icon_download_failed)
    }

    /**
     * Used for downloadState codes with no case of their own and when getDownloadState returns
     * null.
     */
    private fun showDownloadAvailableState(holder: ShowPagesEpisodeViewHolder) {
        holder.binding.downloadCircularProgress.visibility = View.GONE
        holder.binding.downloadButton.visibility = View.VISIBLE
        holder.binding.resumeImage.visibility = View.GONE
        holder.binding.pauseImage.visibility = View.GONE
        holder.binding.downloadProgressBar.visibility = View.GONE
        holder.binding.downloadQueueImage.visibility = View.GONE
        holder.binding.downloadButton.setImageResource(Drawables.ic_download)
    }
}

/*
 * Shows paged channel grid items as posters with titles and reports taps to a listener. Items
 * arrive through the paging base adapter, which diffs them with ChannelGridDiffCallback. Each bind
 * takes a poster URL from the item's video, or from its program when there is no video. Holders
 * record the layout's default title visibility and corner radius, so recycled views can switch
 * between a poster look and a title-only look.
 */
package com.seltetor.now.android.ui.mobile.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.ext.loadRoundedImage
import com.makeramen.roundedimageview.RoundedImageView

class ChannelItemsPagingAdapter(
    private val context: Context,
    private val layoutResId: Int
) : PagingDataAdapter<ChannelGridItem, ChannelItemsPagingAdapter.ChannelItemViewHolder>(ChannelGridDiffCallback) {

    private val loadingViewType = 1
    var defaultViewType = 0
        private set

    protected var itemListener: ChannelItemListener? = null
        private set

    fun setChannelItemListener(channelItemListener: ChannelItemListener) {
        itemListener = channelItemListener
    }

    override fun onBindViewHolder(holder: ChannelItemViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, and such a holder is
        // left as it was.
        getItem(position)?.let { item ->
            val label = holder.itemView.findViewById<TextView>(Ids.tvTitle)
            label.text = item.catalogueName
            val preview = holder.itemView.findViewById<RoundedImageView>(Ids.imgPreview)
            // The fallback image is set first so a recycled holder never shows the previous item's
            // poster while the new one loads.
            preview.setImageResource(com.seltetor.now.android.ui.mobile.Drawables.dstv_loading_fallback_placeholder)

            // The video's poster wins whenever a video exists; an item with both a video and a
            // program shows the video's medium poster.
            val imageUrl = if (item.video == null) {
                item.program?.images?.poster?.medium
            } else {
                item.video?.images?.poster?.medium
            }
            // With no URL the title is forced visible and the corners are squared, so the tile
            // reads as text on the fallback image.
            if (imageUrl == null) {
                label.visibility = View.VISIBLE
                preview.cornerRadius = 0f
            } else {
                // Restoring the inflated defaults undoes a title-only look left by an earlier bind
                // of this holder.
                label.visibility = holder.defaultTitleVisibility
                preview.cornerRadius = holder.defaultCornerRadius
                // If loading fails, the title is shown and the fallback image is put back, while
                // the poster-look corner radius stays.
                preview.loadRoundedImage(
                    context = context,
                    imageUrl = imageUrl,
                    placeholder = com.seltetor.now.android.ui.mobile.Drawables.poster_loading,
                    failed = { label.visibility = View.VISIBLE; preview.setImageResource(com.seltetor.now.android.ui.mobile.Drawables.dstv_loading_fallback_placeholder) })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            layoutResId,
            parent,
            false
        )
        return ChannelItemViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount) loadingViewType else defaultViewType
    }


    inner class ChannelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        // Values from the inflated layout, restored when a recycled holder binds an item with a poster.
        val defaultTitleVisibility: Int = itemView.findViewById<TextView>(Ids.tvTitle).visibility
        val defaultCornerRadius: Float = itemView.findViewById<RoundedImageView>(Ids.imgPreview).cornerRadius

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // layoutPosition is the position as currently drawn, so the reported item matches the
            // tile the user tapped.
            val item = getItem(layoutPosition)
            if (item != null) {
                // With a listener set, onVideoClick returns Unit, so the elvis branch is skipped
                // and only items without a video reach onProgramClick.
                item.video?.run {
                    itemListener?.onVideoClick(item, layoutPosition)
                } ?: itemListener?.onProgramClick(item, layoutPosition)
            }
        }
    }

    /**
     * Interface to handle clicks on a channel grid item
     */
    interface ChannelItemListener {
        /**
         * Called when an item that has a video is clicked
         *
         * @param channelItem The [ChannelGridItem]
         * @param position    Selected item position
         */
        fun onVideoClick(channelItem: ChannelGridItem, position: Int)

        /**
         * Called when an item without a video is clicked
         *
         * @param channelItem      The [ChannelGridItem]
         * @param selectedPosition The selected position
         */
        fun onProgramClick(channelItem: ChannelGridItem, selectedPosition: Int)
    }
}

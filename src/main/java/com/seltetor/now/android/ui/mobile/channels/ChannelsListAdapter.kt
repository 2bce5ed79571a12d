/*
 * Shows a plain list of channels, each as its logo or, when no logo loads, its title, and marks
 * one row as selected. The list is replaced whole through setItems, and the selected index is read
 * and written through the PositionListener methods. Taps are passed to a ChannelsListener with the
 * clicked channel and its row.
 */
package com.seltetor.now.android.ui.mobile.channels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.core.callback.PositionListener
import com.seltetor.now.android.model.channelGroup.ChannelItem
import com.seltetor.now.android.repository.realm.data.EditorialImage
import com.seltetor.now.android.ui.ext.loadImage
import com.seltetor.now.android.ui.mobile.Drawables
import com.seltetor.now.android.ui.mobile.Ids

class ChannelsListAdapter(
    private val context: Context,
    private val layoutResId: Int,
    items: List<ChannelItem?>? = null
) : RecyclerView.Adapter<ChannelsListAdapter.ChannelViewHolder>(), PositionListener {

    var channelItems: List<ChannelItem?>? = items
        private set

    /**
     * Index of the highlighted row; setPosition does not notify the adapter, so the highlight
     * moves only when rows are rebound.
     */
    private var position = 0

    override fun getPosition(): Int = position

    override fun setPosition(position: Int) {
        this.position = position
    }

    protected var channelsListener: ChannelsListener? = null
        private set

    fun setListener(channelsListener: ChannelsListener) {
        this.channelsListener = channelsListener
    }

    fun setItems(channelItems: List<ChannelItem?>) {
        this.channelItems = channelItems
        // Every row is rebound because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    /**
     * Wraps the href of the channel's first image in an EditorialImage; a null or empty image list
     * gives null.
     */
    private fun toEditorialImage(item: ChannelItem): EditorialImage? {
        return item.takeIf { !it.images.isNullOrEmpty() }?.let {
            EditorialImage().apply {
                defaultUrl = item.images?.get(0)?.href
            }
        }
    }

    override fun getItemCount(): Int {
        return channelItems?.size ?: 0
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // A null entry in the list binds nothing, leaving the recycled view's old content in
        // place.
        channelItems?.get(position)?.let { item ->
            holder.itemView.isSelected = position == this.position

            val text = holder.itemView.findViewById<TextView>(Ids.tvTitle)
            // The title is shown and the image hidden until a load succeeds, so a recycled row
            // never shows the previous channel's logo.
            text.visibility = View.VISIBLE
            text.text = item.title.toString()

            val imgView = holder.itemView.findViewById<ImageView>(Ids.imgPreview)
            imgView.visibility = View.GONE

            val image = toEditorialImage(item)
            val imageUrl = image?.defaultUrl ?: ""
            // On success the logo replaces the title; on failure the title stays and the image is
            // hidden again.
            imgView.loadImage(
                context,
                imageUrl,
                Drawables.dstv_loading_fallback_placeholder,
                success = { text.visibility = View.GONE; imgView.visibility = View.VISIBLE },
                failed = { text.visibility = View.VISIBLE; imgView.visibility = View.GONE })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ChannelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            layoutResId,
            parent,
            false
        )
        return ChannelViewHolder(itemView)
    }


    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Rows whose entry is null ignore taps; otherwise the listener gets the tapped view,
            // the channel and its current row.
            channelItems?.get(layoutPosition)?.let { item -> channelsListener?.onChannelClick(view, item, layoutPosition) }
        }
    }

    /**
     * Interface to handle clicks on a channel item
     */
    interface ChannelsListener {

        /**
         * Called when a channel is clicked
         *
         * @param view             The view
         * @param selectedChannel  The selected [ChannelItem]
         * @param selectedPosition The selected position
         */
        fun onChannelClick(view: View, selectedChannel: ChannelItem, selectedPosition: Int)
    }
}

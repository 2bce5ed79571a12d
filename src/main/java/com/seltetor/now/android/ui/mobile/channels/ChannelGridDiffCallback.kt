/*
 * Tells DiffUtil that two grid items are the same entry when their ids match, and unchanged only
 * when the whole items are equal.
 */
package com.seltetor.now.android.ui.mobile.channels

import androidx.recyclerview.widget.DiffUtil
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem

object ChannelGridDiffCallback : DiffUtil.ItemCallback<ChannelGridItem>() {
    override fun areItemsTheSame(oldItem: ChannelGridItem, newItem: ChannelGridItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: ChannelGridItem, newItem: ChannelGridItem): Boolean {
        return oldItem == newItem
    }

}

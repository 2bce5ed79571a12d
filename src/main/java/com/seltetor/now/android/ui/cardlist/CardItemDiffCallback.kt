/*
 * Tells DiffUtil how to compare card items: two items are the same entry when their ids match, and
 * unchanged only when they are fully equal.
 */
package com.seltetor.now.android.ui.cardlist

import androidx.recyclerview.widget.DiffUtil
import com.seltetor.now.android.model.pageBuilder.CardItem

object CardItemDiffCallback : DiffUtil.ItemCallback<CardItem>() {

    override fun areContentsTheSame(
        oldItem: CardItem,
        newItem: CardItem
    ): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(
        oldItem: CardItem,
        newItem: CardItem
    ): Boolean {
        return oldItem.id == newItem.id
    }
}

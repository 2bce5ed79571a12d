/*
 * Lets DiffUtil match CardList rows by id, and treat a matched row as unchanged only when both
 * objects compare equal.
 */
package com.seltetor.now.android.ui.cardlist

import androidx.recyclerview.widget.DiffUtil
import com.seltetor.now.android.model.pageBuilder.CardList

object CardListDiffCallback : DiffUtil.ItemCallback<CardList>() {

    override fun areItemsTheSame(oldItem: CardList, newItem: CardList): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: CardList, newItem: CardList): Boolean =
        oldItem == newItem
}

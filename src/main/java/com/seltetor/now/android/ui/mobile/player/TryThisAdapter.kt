/*
 * Shows editorial items as thumbnails in a ListAdapter, seeded once from the constructor list.
 * Each view holder is built with whatever selection listener is set at that moment. The owner must
 * therefore call setViewHolderSelectedListener before the first layout creates holders. The
 * adapter also implements the selection interface itself and forwards only taps that come from a
 * TryThisViewHolder.
 */
package com.seltetor.now.android.ui.mobile.player

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.LayoutIds

class TryThisAdapter(items: List<EditorialItem>) :
    ListAdapter<EditorialItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<EditorialItem>() {
            /**
             * Contents compare with equals, so a changed field on an item with the same contentId
             * leads to a rebind of that row rather than a move.
             */
            override fun areContentsTheSame(oldEditorial: EditorialItem, newEditorial: EditorialItem): Boolean {
                return oldEditorial == newEditorial
            }

            override fun areItemsTheSame(oldEditorial: EditorialItem, newEditorial: EditorialItem): Boolean {
                return oldEditorial.contentId == newEditorial.contentId
            }
    }), BaseViewHolder.OnItemSelectedListener<RecyclerView.ViewHolder> {
    private var viewHolderSelectedListener: BaseViewHolder.OnItemSelectedListener<TryThisViewHolder>? = null

    init {
        // The list is submitted at construction, so it is in place before the adapter is attached.
        submitList(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val editorialItem: EditorialItem = getItem(position)
        if (holder is TryThisViewHolder) {
            (holder as TryThisViewHolder).bind(editorialItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is only one view type, so every row uses this layout whatever viewType is.
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.autoplay_try_this_item_ui, parent, false)
        return TryThisViewHolder(view, viewHolderSelectedListener)
    }

    override fun onItemLongSelect(itemViewHolder: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    override fun onItemSelect(itemViewHolder: RecyclerView.ViewHolder?) {
        if (itemViewHolder is TryThisViewHolder) {
            viewHolderSelectedListener?.onItemSelect(itemViewHolder)
        }
    }

    fun setViewHolderSelectedListener(viewHolderSelectedListener: BaseViewHolder.OnItemSelectedListener<TryThisViewHolder>) {
        this.viewHolderSelectedListener = viewHolderSelectedListener
    }
}

/*
 * Shows a fixed list of editorial items in a RecyclerView, one channel_group_item row per item,
 * each bound through an EditorialViewHolder. The list is submitted once when the adapter is built.
 * DiffUtil matches rows by title and rebinds a row only when the items are no longer equal. Row
 * selections go to the listener set with setSelectedListener.
 */
package com.seltetor.now.android.ui.mobile.editorials

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.R

class ChannelGroupAdapter(items: List<EditorialItem>) :
    ListAdapter<EditorialItem, RecyclerView.ViewHolder>(object :
        DiffUtil.ItemCallback<EditorialItem>() {
        override fun areContentsTheSame(
            editorialItem: EditorialItem,
            newEditorialItem: EditorialItem,
        ): Boolean {
            return editorialItem == newEditorialItem
        }

        /**
         * Two items with the same title count as the same row even if their other fields differ;
         * areContentsTheSame then decides whether that row is rebound.
         */
        override fun areItemsTheSame(
            editorialItem: EditorialItem,
            newEditorialItem: EditorialItem,
        ): Boolean {
            return editorialItem.title == newEditorialItem.title
        }
    }), OnItemSelectedListener<RecyclerView.ViewHolder> {
    private var selectedListener: OnItemSelectedListener<EditorialViewHolder>? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is EditorialViewHolder) {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.channel_group_item, parent, false)
        // Each holder keeps the listener that is set when it is created, so call
        // setSelectedListener before rows are created; rows created earlier keep a null listener.
        return EditorialViewHolder(view, selectedListener)
    }

    fun setSelectedListener(viewHolderOnSelectedListener: OnItemSelectedListener<EditorialViewHolder>) {
        selectedListener = viewHolderOnSelectedListener
    }

    override fun onItemSelect(item: RecyclerView.ViewHolder) {
        if (item is EditorialViewHolder) {
            selectedListener?.onItemSelect(item)
        }
    }

    override fun onItemLongSelect(item: RecyclerView.ViewHolder): Boolean {
        return false
    }

    init {
        submitList(items)
    }
}

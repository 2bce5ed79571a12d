/*
 * A ListAdapter that shows EditorialItem rows in a single layout, with the first list submitted
 * from the constructor. The adapter also implements the select and focus listener interfaces, and
 * it passes events on only when the holder is an EditorialViewHolder. The listeners are handed to
 * each holder when it is created. The setters must therefore run before holders are made, because
 * earlier holders keep whatever listeners, possibly null, were set then.
 */
package com.seltetor.now.android.ui.editorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener
import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.LayoutIds

class EditorialAdapter(
    list: List<EditorialItem>?
) : ListAdapter<EditorialItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<EditorialItem>() {
    /**
     * Items are matched with equals, but contents are compared by title alone. Matching items
     * whose other fields change while the title stays the same are not rebound.
     */
    override fun areItemsTheSame(editorialItem: EditorialItem, newEditorialItem: EditorialItem): Boolean {
        return editorialItem == newEditorialItem
    }

    override fun areContentsTheSame(editorialItem: EditorialItem, newEditorialItem: EditorialItem): Boolean {
        return editorialItem.title == newEditorialItem.title
    }
}), OnItemSelectedListener<RecyclerView.ViewHolder?>, OnItemFocusChangeListener<RecyclerView.ViewHolder?> {
    private var viewHolderSelectedListener: OnItemSelectedListener<EditorialViewHolder?>? = null
    private var focusChangeListener: OnItemFocusChangeListener<EditorialViewHolder?>? = null

    // Submits the list on creation. A null list is treated by ListAdapter as empty.
    init {
        submitList(list)
    }

    // Only EditorialViewHolder instances are forwarded; other holder types are ignored.
    override fun onItemSelect(holder: RecyclerView.ViewHolder?) {
        if (holder is EditorialViewHolder) {
            viewHolderSelectedListener?.onItemSelect(holder)
        }
    }

    // Always returns false, so long presses are never reported as handled here.
    override fun onItemLongSelect(holder: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    override fun onFocusChanged(holder: RecyclerView.ViewHolder?, view: View?, hasFocus: Boolean) {
        if (holder is EditorialViewHolder) {
            focusChangeListener?.onFocusChanged(holder, view, hasFocus)
        }
    }

    // Only EditorialViewHolder rows are bound. onCreateViewHolder always creates that type, so in
    // practice every row is bound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItem = getItem(position)
        if (holder is EditorialViewHolder) {
            holder.bind(currentItem)
        }
    }

    // The viewType is ignored because the adapter has only one layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EditorialViewHolder(
            parent.context,
            LayoutInflater.from(parent.context).inflate(LayoutIds.editorial_item_layout, parent, false),
            viewHolderSelectedListener,
            focusChangeListener
        )
    }

    // Affects only holders created after this call.
    fun setViewHolderSelectedListener(viewHolderOnSelectedListener: OnItemSelectedListener<EditorialViewHolder?>) {
        viewHolderSelectedListener = viewHolderOnSelectedListener
    }

    fun setFocusChangeListener(listener: OnItemFocusChangeListener<EditorialViewHolder?>?) {
        focusChangeListener = listener
    }
}

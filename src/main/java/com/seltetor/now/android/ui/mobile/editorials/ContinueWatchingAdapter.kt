/*
 * Feeds paged editorial items into a RecyclerView as continue-watching rows, each a
 * ContinueWatchingViewHolder inflated from continue_watching_item. The four type predicates passed
 * in go to every holder, which uses them to choose the title and the ids. When a bound item has no
 * continue-watching metadata yet, onItemVisible gets the item and its position so the caller can
 * fetch that metadata. Selection and overflow clicks reach the listeners set through the two
 * setters.
 */
package com.seltetor.now.android.ui.mobile.editorials

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener
import com.seltetor.now.android.listholders.BaseViewHolder.OnOverflowClickListener
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.R

class ContinueWatchingAdapter(
    private val onItemVisible: (item: EditorialItem, position: Int) -> Unit,
    private val isProgram: (item: EditorialItem) -> Boolean,
    private val isVideo: (item: EditorialItem) -> Boolean,
    private val isEpisode: (item: EditorialItem) -> Boolean,
    private val isSports: (item: EditorialItem) -> Boolean,
) :
    PagingDataAdapter<EditorialItem, RecyclerView.ViewHolder>(object :
        DiffUtil.ItemCallback<EditorialItem>() {
        override fun areContentsTheSame(
            editorialItem: EditorialItem,
            newEditorialItem: EditorialItem,
        ): Boolean {
            return editorialItem == newEditorialItem
        }

        /**
         * A row keeps its identity only if both the title and the resume progress match. A
         * progress change therefore counts as one item removed and another added, not an update in
         * place. For example, the same title at 40 and then at 55 percent is treated as two
         * different items.
         */
        override fun areItemsTheSame(
            editorialItem: EditorialItem,
            newEditorialItem: EditorialItem,
        ): Boolean {
            return (editorialItem.title == newEditorialItem.title &&
                    editorialItem.continueWatchingItem
                        .getResumeProgressPercentage() == newEditorialItem.continueWatchingItem
                .getResumeProgressPercentage())
        }
    }), OnItemSelectedListener<RecyclerView.ViewHolder?>, OnOverflowClickListener<RecyclerView.ViewHolder?> {
    private var selectedListener: OnItemSelectedListener<ContinueWatchingViewHolder>? = null
    private var overflowClickListener: OnOverflowClickListener<ContinueWatchingViewHolder>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem signals access to Paging, so binding a row near the end of the loaded items
        // triggers a page load. It returns null for placeholders, and those rows are left unbound.
        val item = getItem(position)
        if (holder is ContinueWatchingViewHolder && item != null) {
            holder.bind(item)
            // This fires on every bind while the metadata is missing, so a row bound twice before
            // its metadata arrives calls onItemVisible twice.
            if (item.continueWatchingMetaData == null) {
                onItemVisible.invoke(item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val defaultView = LayoutInflater.from(parent.context)
            .inflate(R.layout.continue_watching_item, parent, false)
        // Listeners are captured here, so setting them later does not reach holders that already
        // exist.
        return ContinueWatchingViewHolder(
            defaultView,
            selectedListener,
            overflowClickListener,
            isProgram,
            isVideo,
            isEpisode,
            isSports
        )
    }

    override fun onItemSelect(item: RecyclerView.ViewHolder?) {
        if (item is ContinueWatchingViewHolder) {
            selectedListener?.onItemSelect(item)
        }
    }

    override fun onItemLongSelect(item: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    override fun onOverflowClick(item: RecyclerView.ViewHolder?) {
        if (item is ContinueWatchingViewHolder) {
            overflowClickListener?.onOverflowClick(item)
        }
    }

    fun setOverflowClickListener(onOverflowClickListener: OnOverflowClickListener<ContinueWatchingViewHolder>?) {
        overflowClickListener = onOverflowClickListener
    }

    fun setSelectedListener(onSelectedListener: OnItemSelectedListener<ContinueWatchingViewHolder>?) {
        selectedListener = onSelectedListener
    }
}

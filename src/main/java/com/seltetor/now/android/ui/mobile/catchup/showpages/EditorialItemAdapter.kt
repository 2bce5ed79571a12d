/*
 * Binds the items of one editorial group. Each row loads its image with Glide, and a click reports
 * the item together with the group name fixed at construction.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.Drawables
import com.seltetor.now.android.ui.mobile.bindings.MoreLikeThisListItemBinding

class EditorialItemAdapter(
    private val moreListItem: List<EditorialItem>,
    recyclerView: RecyclerView,
    private var editorialGroupItemClick: (item: EditorialItem, editorialName: String) -> Unit,
    private val editorialName: String
) : RecyclerView.Adapter<EditorialItemAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int = moreListItem.size

    private fun bindClickListener(itemViewHolder: ItemViewHolder) {
        // The position is read when the click happens, so the reported item matches the holder's
        // current place even if items have moved since binding.
        itemViewHolder.binding.root.setOnClickListener {
            editorialGroupItemClick(
                moreListItem[itemViewHolder.absoluteAdapterPosition],
                editorialName
            )
        }
    }

    /**
     * The image and the click listener are set again on each bind, so a recycled holder never
     * keeps another item's image request or position.
     */
    private fun bindItem(holder: ItemViewHolder, item: EditorialItem) {
        loadThumbnail(holder, item)
        bindClickListener(holder)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindItem(holder, moreListItem[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = MoreLikeThisListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ItemViewHolder(binding)
    }

    class ItemViewHolder(val binding: MoreLikeThisListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    private fun loadThumbnail(holder: ItemViewHolder, item: EditorialItem) {

        /**
         * Glide shows the placeholder while loading, the error drawable when loading fails, and
         * the fallback when the image URL is null.
         */
        Glide.with(holder.binding.root.context)
            .load(item.imageUrl)
            .placeholder(Drawables.tv_guide_black)
            .error(Drawables.dstv_channel_placeholder)
            .fallback(Drawables.dstv_catch_up_16by9)
            .into(holder.binding.poster)
    }
}

/*
 * Row view for one editorial item. It registers itself as the click listener for the whole row,
 * and on bind it tags the row with the item and loads the item's image with Glide.
 */
package com.seltetor.now.android.ui.mobile.player

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.seltetor.now.android.config.GlideAccessor
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.mobile.Drawables
import com.seltetor.now.android.ui.mobile.Ids

class TryThisViewHolder(itemView: View, listener: BaseViewHolder.OnItemSelectedListener<TryThisViewHolder>?): BaseViewHolder<TryThisViewHolder>(itemView, listener) {

    private val thumbnailView: ImageView
    private val requestOptions: RequestOptions

    init {
        thumbnailView = itemView.findViewById(Ids.try_this_item_image)
        itemView.setOnClickListener(this)
        // Built once per holder: centre crop, a loading placeholder, and the catch-up poster image
        // when the load fails or the url is null.
        requestOptions = RequestOptions().centerCrop().placeholder(Drawables.poster_loading).error(Drawables.dstv_catch_up_poster_placeholder).fallback(Drawables.dstv_catch_up_poster_placeholder)
    }

    fun bind(editorialItem: EditorialItem) {
        // TryThisFragment reads this tag to know which item was tapped.
        itemView.tag = editorialItem
        val context: Context = itemView.context
        if (editorialItem.isVideo) {
            editorialItem.contentId
        }
        if (editorialItem.isProgram) {
            editorialItem.contentId
        }
        GlideAccessor.getForContext(context).load(editorialItem.imageUrl).apply(requestOptions).into(thumbnailView)
        thumbnailView.setClipToOutline(true)
    }
}

/*
 * Binds an EditorialItem into an image tile using Glide. While loading, a placeholder drawable is
 * shown, and a fallback drawable is used when the load fails or the URL is null. The holder
 * registers itself as the view's click and focus listener. Those callbacks are inherited from
 * BaseViewHolder, which receives the listeners passed to the constructor. The first adapter
 * position is drawn at full opacity and every other position is dimmed.
 */
package com.seltetor.now.android.ui.editorial

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.seltetor.now.android.config.GlideAccessor
import com.seltetor.now.android.listholders.BaseViewHolder
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener
import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.android.ui.DrawableIds
import com.seltetor.now.android.ui.IdRes

class EditorialViewHolder(
    context: Context, view: View, selectedListener: OnItemSelectedListener<EditorialViewHolder?>?,
    focusChangeListener: OnItemFocusChangeListener<EditorialViewHolder?>?
) :
    BaseViewHolder<EditorialViewHolder?>(view, selectedListener, focusChangeListener) {
    private val imageView: ImageView = view.findViewById(IdRes.imgitemIcon)

    init {
        view.setOnClickListener(this)
        view.setOnFocusChangeListener(this)
    }

    /**
     * Built once per holder and reused on every bind. Glide shows the error drawable when a load
     * fails and the fallback drawable when the model is null.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .centerCrop()
        .placeholder(DrawableIds.poster_loading)
        .error(DrawableIds.dstv_catch_up_poster_placeholder)
        .fallback(DrawableIds.dstv_catch_up_poster_placeholder)

    fun bind(editorialItem: EditorialItem) {
        // Stores the item in the view tag so that code holding only the view can reach it.
        itemView.tag = editorialItem
        val context: Context = itemView.context
        if (editorialItem.isVideo) {
            editorialItem.title
        }
        if (editorialItem.isProgram) {
            editorialItem.title
        }
        // Each new load into imageView takes the place of the previous request for that view, so a
        // recycled tile gets the new item's image.
        GlideAccessor.getForContext(context).load(editorialItem.imageUrl).apply(requestOptions).into(imageView)
        imageView.clipToOutline = true
        // The alpha is set only during bind. A row that moves into or out of position 0 without
        // being rebound keeps its old alpha.
        if (bindingAdapterPosition == 0) {
            imageView.alpha = 1.0f
        } else {
            imageView.alpha = 0.7f
        }
    }

}

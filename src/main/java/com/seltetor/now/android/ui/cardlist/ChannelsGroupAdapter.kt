/*
 * Binds channel group cards in one row of cards. Each item shows its title, and a logo loaded from
 * the first image link whose rel contains "logo" replaces that title. Taps arrive through the
 * CardAdapter base's onCardItemClicked and go to a listener set with setClickListener, along with
 * the item fetched again by position. Items with no image links instead notify the base's
 * card-visible listener, using this adapter's row index.
 */
package com.seltetor.now.android.ui.cardlist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.cards.CardAction
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.ui.DrawableIds
import com.seltetor.now.android.ui.IdRes
import com.seltetor.now.android.ui.LayoutIds
import com.seltetor.now.android.ui.ext.loadImage

class ChannelsGroupAdapter(
    private val context: Context,
    private val index: Int
) : CardAdapter(index, LayoutIds.channel_group_item) {

    private var clickListener: ChannelsGroupClickListener? = null

    override fun onCardItemClicked(item: CardItem, cardRow: Int, position: Int) {
        // The passed item is ignored and the item at position is used. Nothing is reported when no
        // item exists there or no listener has been set.
        getItem(position)?.let { clickListener?.onChannelsGroupClick(it, cardRow, position) }
    }

    fun setClickListener(clickListener: ChannelsGroupClickListener) {
        this.clickListener = clickListener
    }

    interface ChannelsGroupClickListener {
        fun onChannelsGroupClick(item: CardItem, cardRow: Int, position: Int)
    }

    override fun onBindViewHolder(baseItemViewHolder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let { item ->
            val tvTitle = baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvTitle)
            tvTitle.text = item.title.toString()

            val imgPreview = baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgPreview)
            // Views are recycled, so the old image is cleared and the title made visible before
            // this item is applied. Without this, a previous item's logo or hidden title could
            // carry over to this one.
            imgPreview.setImageDrawable(null)
            tvTitle.visibility = View.VISIBLE

            val imageLinks = item.imageLinks
            if (imageLinks != null) {
                val logoLink =
                    imageLinks.find { it.rel.contains("logo") }

                // A loaded logo replaces the title text
                logoLink?.href?.let {
                    imgPreview.loadImage(
                        context = context,
                        uri = it,
                        placeHolder = DrawableIds.dstv_loading_fallback_placeholder
                    )

                    // The title is hidden only when a logo href exists; with no logo link or a
                    // null href it stays visible.
                    tvTitle.visibility = View.GONE
                }
            } else {
                // Without image links, report the card as visible when it has a card info link
                item.links?.getOrNull(CardAction.CardInfo.code)?.let { link ->

                    if (link.href != null) {
                        // index is the row this adapter was built with, passed on as the card row.
                        getCardItemVisibleListener()?.onCardItemVisible(item, index, position)
                    }
                }
            }

        }
    }
}

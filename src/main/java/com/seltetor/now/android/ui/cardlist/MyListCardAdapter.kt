/*
 * Binds cards for the "My List" section. A regular row shows the card title. If an image link
 * whose rel contains "poster" or "logo" exists, that image is loaded and the title is hidden. Taps
 * on regular rows become ItemKeys for the CardClickListener, and taps on the see-all row call
 * onSectionAction("My List"). Visibility is reported only for cards with no imageLinks whose links
 * list has an entry with a non-null href at CardAction.CardInfo.code.
 */
package com.seltetor.now.android.ui.cardlist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.cards.CardAction
import com.seltetor.now.android.listholders.ItemKeys
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.model.pageBuilder.Link
import com.seltetor.now.android.ui.DrawableIds
import com.seltetor.now.android.ui.IdRes
import com.seltetor.now.android.ui.LayoutIds
import com.seltetor.now.android.ui.ext.loadImage

/**
 * sectionId is the same id given to CardAdapter. It is reused when reporting visible cards.
 */
class MyListCardAdapter constructor(
    private val context: Context,
    private val sectionId: Int
) : CardAdapter(sectionId, LayoutIds.card_item_layout) {
    /**
     * Stays null until setCardClickListener is called, and any tap before then is ignored by the
     * safe calls.
     */
    private var clickListener: CardClickListener? = null

    fun setCardClickListener(cardItemClickedListener: CardClickListener) {
        this.clickListener = cardItemClickedListener
    }

    /**
     * The item is looked up again by cardIndex instead of using cardItem. Type "videos" fills
     * contentId and "programs" fills seriesId. Any other type still sends ItemKeys, with neither
     * field set.
     */
    override fun onCardItemClicked(cardItem: CardItem, sectionId: Int, cardIndex: Int) {
        val item: CardItem? = getItem(cardIndex)
        if (item != null) {
            val keys: ItemKeys = ItemKeys()
            if (item.type == "videos") {
                keys.contentId = item.id
            } else {
                if (item.type == "programs") {
                    keys.seriesId = item.id
                }
            }
            clickListener?.onCardActionSelected(keys)
        }
    }

    /**
     * A see-all holder gets its tag and click listener here. A regular holder is filled only when
     * its item is loaded, so a null placeholder leaves the view as it was.
     */
    override fun onBindViewHolder(baseItemViewHolder: RecyclerView.ViewHolder, position: Int) {
        val cardItem: CardItem? = getItem(position)
        if (baseItemViewHolder !is CardAdapter.CardViewHolder) {
            if (baseItemViewHolder is CardAdapter.SeeAllViewHolder) {
                baseItemViewHolder.bindItem(cardItem)
                baseItemViewHolder.getItemView().setOnClickListener {
                    clickListener?.onSectionAction("My List")
                }
            }
        } else if (cardItem != null) {
            val titleTextView: TextView = baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvTitle)
            val title: String = cardItem.title.toString()
            titleTextView.text = title
            // The title is made visible again on every bind because a recycled view may have had
            // it hidden below.
            titleTextView.visibility = View.VISIBLE
            val preview: ImageView = baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgPreview)
            // Clears the image first so that a recycled view does not show the previous card's
            // picture while the new load runs.
            preview.setImageDrawable(null)
            val imageLinks = cardItem.imageLinks
            if (imageLinks != null) {
                // The first match wins. For example, with rels ["backdrop", "poster-large",
                // "logo"], the "poster-large" link is used.
                val recommendedImageLinks: Link?
                recommendedImageLinks = imageLinks.firstOrNull { it: Link ->
                    it.rel.contains("poster") || it.rel.contains("logo")
                }
                val imageUrl: String? = recommendedImageLinks?.href
                if (imageUrl != null) {
                    preview.loadImage(context,
                        imageUrl,
                        DrawableIds.dstv_loading_fallback_placeholder)
                    // The title is hidden only when an image URL was found. If imageLinks exists
                    // but no link matches, the title stays visible.
                    titleTextView.visibility = View.GONE
                }
            } else {
                // This branch runs only when imageLinks is null, so cards that have images never
                // report visibility.
                val links: ArrayList<Link>? = cardItem.links
                if (links != null) {
                    // A list without an entry at index CardInfo.code reports nothing.
                    val link: Link? = links.getOrNull(CardAction.CardInfo.code)
                    if (link != null && link.href != null) {
                        getCardItemVisibleListener()?.onCardItemVisible(cardItem,
                            sectionId,
                            position)
                    }
                }
            }
        }
    }

    interface CardClickListener {
        fun onSectionAction(cardListTitle: String?)

        fun onCardActionSelected(itemKeys: ItemKeys?)
    }

}

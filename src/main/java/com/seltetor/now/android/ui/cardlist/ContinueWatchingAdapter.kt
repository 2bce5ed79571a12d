/*
 * Binds continue-watching cards. Each item gets a title chosen by its itemType, a poster image, a
 * more button and a resume progress bar. Card taps come through the CardAdapter base's
 * onCardItemClicked, and more-button taps come through onMoreButtonClick. Both go to one
 * ContinueWatchingClickListener, which either of two setters replaces. Items without image links
 * but with a card info href notify both the base's card-visible listener and a separate
 * ContinueWatchingVisibleListener.
 */
package com.seltetor.now.android.ui.cardlist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.cards.CardAction
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.ui.DrawableIds
import com.seltetor.now.android.ui.IdRes
import com.seltetor.now.android.ui.LayoutIds
import com.seltetor.now.android.ui.StringRes
import com.seltetor.now.android.ui.ext.loadImage

class ContinueWatchingAdapter(
    private val context: Context,
    private val index: Int
) : CardAdapter(index, LayoutIds.continue_watching_card_item_layout) {

    private var clickListener: ContinueWatchingClickListener? = null

    private var visibleListener: ContinueWatchingVisibleListener? = null

    interface ContinueWatchingClickListener {
        fun onItemClicked(item: CardItem, cardRow: Int, position: Int)
        fun onMoreClicked(
            item: CardItem,
            view: View,
            cardRow: Int,
            position: Int
        )
    }

    private fun onMoreButtonClick(item: CardItem, position: Int, view: View) {
        // The adapter's own index is passed as the card row, so every more click reports the row
        // this adapter was built for.
        notifyMoreClicked(item, view, index, position)
    }

    private fun notifyMoreClicked(
        item: CardItem,
        view: View,
        cardRow: Int,
        position: Int
    ) {
        // Does nothing when no click listener has been set.
        if (clickListener != null)
            clickListener!!.onMoreClicked(item, view, cardRow, position)
    }

    interface ContinueWatchingVisibleListener {
        fun onItemVisible(item: CardItem)
    }

    override fun onCardItemClicked(item: CardItem, cardRow: Int, position: Int) {
        getItem(position)?.let { clickListener?.onItemClicked(it, cardRow, position) }
    }

    fun setContinueWatchingItemClickedListener(clickListener: ContinueWatchingClickListener) {
        this.clickListener = clickListener
    }

    fun setContinueWatchingItemVisibleListener(visibleListener: ContinueWatchingVisibleListener) {
        this.visibleListener = visibleListener
    }

    /**
     * Sets the same field as setContinueWatchingItemClickedListener, so whichever of the two is
     * called last is the one notified.
     */
    fun setOnItemClickedListener(listener: ContinueWatchingClickListener) {
        this.clickListener = listener
    }

    override fun onBindViewHolder(baseItemViewHolder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let { item ->
            val tvTitle = baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvTitle)

            // For example, an Episode with seasonNumber 2 and episodeNumber 5 passes 2 and 5 to
            // the continue_watching_episode_title format. A Movie passes its remaining minutes to
            // continue_watching_movie_title, a Highlight shows its episode title, and any other
            // type falls back to title.
            when(item.itemType) {
                "Episode" -> { tvTitle.text = context.getString(
                    StringRes.continue_watching_episode_title,
                        item.seasonNumber, item.episodeNumber)
                }
                "Highlight" -> { tvTitle.text = item.episodeTitle.toString() }
                "Movie" -> { tvTitle.text = context.getString(
                        StringRes.continue_watching_movie_title,
                        item.resumeRemainingMins)
                }
                else -> { tvTitle.text = item.title.toString() }
            }


            val imgPreview = baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgPreview)
            // The placeholder is set first so that a recycled view never shows the previous item's
            // poster. It stays when there is no poster link or the link has no href.
            imgPreview.setImageResource(DrawableIds.dstv_loading_fallback_placeholder)

            val imageLinks = item.imageLinks
            if (imageLinks != null) {
                val posterLink =
                    imageLinks.find { it.rel.contains("poster") }

                posterLink?.href?.let {
                    imgPreview.loadImage(
                        context = context,
                        uri = it,
                        placeHolder = DrawableIds.dstv_loading_fallback_placeholder
                    )
                }
            } else {
                // Without image links, report the card as visible when it has a card info link
                item.links?.getOrNull(CardAction.CardInfo.code)?.let { link ->

                    if (link.href != null) {
                        // Both visibility listeners fire together on every bind of such an item,
                        // so the same item can be reported again when it is rebound.
                        getCardItemVisibleListener()?.onCardItemVisible(item, index, position)
                        visibleListener?.onItemVisible(item)
                    }
                }
            }

            // The listener is replaced on each bind and captures this bind's item and position, so
            // a recycled view reports the item it currently shows.
            baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgBtnMore).setOnClickListener {
                onMoreButtonClick(item, position, it)
            }

            val pbProgress =
                baseItemViewHolder.itemView.findViewById<ProgressBar>(IdRes.pbProgress)
            // The resume percentage is applied as-is, with the change animated.
            pbProgress.setProgress(item.resumeProgressPercentage, true)
        }
    }
}

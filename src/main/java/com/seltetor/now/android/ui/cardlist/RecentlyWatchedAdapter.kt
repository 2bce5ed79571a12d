/*
 * Binds recently watched cards. Each card shows one CardItem's event image, title, time range,
 * channel logo, channel number and progress bar. The time range is built from the event's start
 * and end strings through the getTime function passed in, and the results are inserted into the
 * live_tv_channel_time format. Card taps come through the CardAdapter base's onCardItemClicked and
 * go to a RecentlyWatchedClickListener. Items without a channel thumbnail notify the base's
 * card-visible listener.
 */
package com.seltetor.now.android.ui.cardlist

import android.content.Context
import android.text.TextUtils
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

/**
 * getTime turns an event date-time string into display text. An empty result from either end
 * blanks the whole time range.
 */
class RecentlyWatchedAdapter(
    private val context: Context,
    private val index: Int,
    private var getTime: (String) -> String
) : CardAdapter(index, LayoutIds.recently_watched_item_layout) {

    private var clickListener: RecentlyWatchedClickListener? = null

    interface RecentlyWatchedClickListener {
        fun onRecentlyWatchedItemClicked(item: CardItem, cardRow: Int, position: Int)
    }

    override fun onCardItemClicked(item: CardItem, cardRow: Int, position: Int) {
        // The item is looked up again by position. Nothing is reported if no item exists there or
        // no listener is set.
        getItem(position)?.let { clickListener?.onRecentlyWatchedItemClicked(it, cardRow, position) }
    }

    fun setRecentlyWatchedItemClickedListener(clickListener: RecentlyWatchedClickListener) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(baseItemViewHolder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let { item ->
            val imgChannelEventImage =
                baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgChannelEventImage)

            val channelThumbnailUri = item.channelThumbnailUri
            // A thumbnail is loaded with the event placeholder. Without one, the placeholder is
            // set directly so that a recycled view does not keep an old image.
            if (channelThumbnailUri != null) {
                imgChannelEventImage.loadImage(
                    context = context,
                    uri = channelThumbnailUri,
                    placeHolder = DrawableIds.ic_event_placeholder
                )
            } else {
                imgChannelEventImage.setImageResource(DrawableIds.ic_event_placeholder)
                // Without a thumbnail, report the card as visible when it has a card info link
                item.links?.getOrNull(CardAction.CardInfo.code)?.let { link ->

                    if (link.href != null) {
                        getCardItemVisibleListener()?.onCardItemVisible(item, index, position)
                    }
                }
            }

            val tvTitle =
                baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvChannelItemEventTitle)
            tvTitle.text = item.eventTitle

            val tvChannelItemEventTime =
                baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvChannelItemEventTime)

            // A null date-time skips getTime and stays null, which TextUtils.isEmpty treats as
            // empty. For example, a start of "18:00" with a null end clears the text.
            val startDate = item.eventStartDateTime?.let(getTime)
            val endDate = item.eventEndDateTime?.let(getTime)
            // The time text is written only when both ends format to non-empty text; otherwise
            // this view is cleared.
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                tvChannelItemEventTime.text = context.getString(
                    StringRes.live_tv_channel_time,
                    startDate,
                    endDate
                )
            } else {
                tvChannelItemEventTime.text = ""
            }

            val channelItemLogo = baseItemViewHolder.itemView.findViewById<ImageView>(IdRes.imgChannelItemLogo)

            // Clearing the logo when there is no URL keeps a recycled view from showing another
            // channel's logo.
            if (item.channelLogoUrl == null) channelItemLogo.setImageDrawable(null)
            item.channelLogoUrl?.let {
                channelItemLogo.loadImage(
                    context = context,
                    uri = it,
                    placeHolder = 0
                )
            }

            val tvChannelChannelNo =
                baseItemViewHolder.itemView.findViewById<TextView>(IdRes.tvChannelChannelNo)
            tvChannelChannelNo.text = item.channelNumber

            val pbProgress =
                baseItemViewHolder.itemView.findViewById<ProgressBar>(IdRes.pbProgress)
            // eventProgress is applied as-is, with the change animated.
            pbProgress.setProgress(item.eventProgress, true)
        }
    }
}

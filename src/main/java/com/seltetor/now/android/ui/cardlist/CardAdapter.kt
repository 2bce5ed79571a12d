/*
 * A paging adapter base that splits CardItem rows into two view types. An item whose itemType
 * equals "SeeAll" gets a fixed see-all layout, and every other item, including null placeholders,
 * gets the layout passed to the constructor. Subclasses do the binding in onBindViewHolder.
 * CardViewHolder sends row taps to onCardItemClicked along with the section id and the tapped
 * position. The visibility listener is only stored here, and subclasses read it through
 * getCardItemVisibleListener.
 */
package com.seltetor.now.android.ui.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.ui.LayoutIds

abstract class CardAdapter constructor(
    private val sectionId: Int, private val itemLayoutRes: Int
) : PagingDataAdapter<CardItem, RecyclerView.ViewHolder>(CardItemDiffCallback) {

    /**
     * Does nothing by default. Subclasses override it to react to the taps that CardViewHolder
     * forwards.
     */
    open fun onCardItemClicked(cardItem: CardItem, sectionId: Int, cardIndex: Int) {

    }

    /**
     * These view type ids are returned by getItemViewType and compared again in
     * onCreateViewHolder, so the two must stay in step.
     */
    private var itemViewType = 0
    private val seeAllViewType = 1

    private var cardItemVisibleListener: CardVisibleListener? = null

    fun setCardItemVisibleListener(cardItemVisibleListener: CardVisibleListener?) {
        this.cardItemVisibleListener = cardItemVisibleListener
    }

    protected fun getCardItemVisibleListener(): CardVisibleListener? {
        return cardItemVisibleListener
    }

    /**
     * A null item, such as a paging placeholder that is not loaded yet, falls through to the
     * regular item type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val layout: String? = item?.itemType
        return if (layout != null && layout == "SeeAll") seeAllViewType else itemViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == seeAllViewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.card_item_watchlist_see_all, parent, false)
            return SeeAllViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return CardViewHolder(view)
    }

    /**
     * Stores the item in the view tag and sets no click handling of its own. The subclass attaches
     * a listener through getItemView.
     */
    inner class SeeAllViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(item: CardItem?) {
            this.itemView.tag = item
        }

        fun getItemView(): View {
            return this.itemView
        }

    }

    inner class CardViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        /**
         * The position is read when the tap happens, not when the row was bound, and it is also
         * passed on as cardIndex. If getItem returns null, the tap is dropped.
         */
        override fun onClick(view: View) {
            val item: CardItem? = getItem(this.layoutPosition)
            if (item != null) {
                onCardItemClicked(item,
                    sectionId, this.layoutPosition)
            }
        }
    }

    interface CardVisibleListener {
        fun onCardItemVisible(cardItem: CardItem, sectionId: Int, cardIndex: Int)
    }

}

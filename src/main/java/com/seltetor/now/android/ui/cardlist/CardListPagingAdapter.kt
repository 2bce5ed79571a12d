/*
 * Binds a paged vertical list of CardList rows, each showing its own horizontally paged cards.
 * Binding a row picks a CardAdapter by the row's type, adds a retry footer, feeds the adapter from
 * a Pager over the row's in-memory items, and watches its refresh state to switch between the
 * cards and a message. Header and chevron clicks go to an optional ChevronClickListener. The
 * fragment supplies the context, the coroutine scope and every card listener by cast, so it must
 * implement the interfaces its row types need.
 */
package com.seltetor.now.android.ui.cardlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingDataAdapter
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.model.pageBuilder.CardItem
import com.seltetor.now.android.model.pageBuilder.CardList
import com.seltetor.now.android.ui.R
import com.seltetor.now.android.viewmodels.paging.cards.CardItemPagingSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * getTime reaches only the RecentlyWatchedAdapter built for "channels" rows.
 */
class CardListPagingAdapter(
    private val fragment: Fragment,
    private val getTime: (String) -> String
) : PagingDataAdapter<CardList, CardListPagingAdapter.ViewHolder>(CardListDiffCallback) {

    /**
     * Told after a row's cards are wired up, with that row's CardList.
     */
    interface ListBindListener {
        fun onListBound(cardList: CardList)
    }

    /**
     * onChannelTitleClick serves "vod_with_more_items" rows with the list title;
     * onChannelGroupClick serves the "Channel Groups" row with its first card's id and title.
     */
    interface ChevronClickListener {
        fun onChannelTitleClick(listTitle: String)
        fun onChannelGroupClick(channelGroupId: String, title: String)
    }

    /**
     * requireContext throws if the fragment is not attached, so the adapter must be built after
     * attachment.
     */
    private val context: Context = fragment.requireContext()
    private var listListener: ListBindListener? = null
    /**
     * Every bind appends the adapter it creates, so a row bound three times leaves three entries.
     */
    val rowAdapters: ArrayList<CardAdapter> = ArrayList()
    private var chevronClickListener: ChevronClickListener? = null

    /**
     * Until this is called, header and chevron clicks reach no one, as the handlers use safe
     * calls.
     */
    fun setChevronClickListener(chevronClickListener: ChevronClickListener) {
        this.chevronClickListener = chevronClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.editorial_list_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { cardList ->
            if (cardList.items.isEmpty()) {
                holder.titleView.visibility = View.GONE
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = cardList.title
            }
            // Holders are recycled, so handlers and chevron visibility left by the previously
            // bound row are reset before this row sets its own.
            holder.titleView.setOnClickListener(null)
            holder.chevronView.setOnClickListener(null)
            holder.chevronView.visibility = View.GONE
            val title = cardList.title
            // A null title keeps the chevron hidden and gives the title no handler.
            if (title != null) {
                // Matched on the exact title text, not the type; the chevron shows even when no
                // handler can be set below.
                if (title == "Channel Groups") {
                    holder.chevronView.visibility = View.VISIBLE
                    if (!cardList.items.isEmpty()) {
                        val cardItem = cardList.items[0]
                        val channelGroupId = cardItem.id
                        val channelTitle = cardItem.title
                        // If the first card's id or title is null, neither the title nor the
                        // chevron gets a handler.
                        if (channelGroupId != null && channelTitle != null) {
                            holder.titleView.setOnClickListener {
                                onGroupTitleClick(this, channelGroupId, channelTitle, it)
                            }
                            holder.chevronView.setOnClickListener {
                                onGroupChevronClick(this, channelGroupId, channelTitle, it)
                            }
                        }
                    }
                } else if ((cardList.type != null) && (cardList.type == "vod_with_more_items")) {
                    // The "see all" card is appended only once per list
                    if (!cardList.items.contains(CardItem.getSeeAllCardItem())) {
                        // This changes the row's own item list, the same list the paging source
                        // below reads, so the see-all card becomes the row's last card; the
                        // contains check stops rebinding from adding it twice.
                        cardList.items.add(CardItem.getSeeAllCardItem())
                    }
                    holder.chevronView.visibility = View.VISIBLE
                    holder.chevronView.setOnClickListener {
                        onSeeAllChevronClick(this, title, it)
                    }
                    holder.titleView.setOnClickListener {
                        onSeeAllTitleClick(this, title, it)
                    }
                } else {
                    // Rows that are neither group nor see-all lists get no header action.
                    holder.titleView.setClickable(false)
                    holder.chevronView.visibility = View.GONE
                }
            }

            val list = cardList.items
            // A fresh adapter is made on every bind, with the row's position as its index.
            createAdapter(cardList, position).also { rowAdapter ->
                rowAdapter.setCardItemVisibleListener(fragment as CardAdapter.CardVisibleListener?)
                holder.itemsView.apply {
                    layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
                    setHasFixedSize(false)
                    // The footer retries through rowAdapter, so a failed page load in this row is
                    // retried in place.
                    adapter = rowAdapter.withLoadStateFooter(
                        footer = CardListLoadStateAdapter(rowAdapter)
                    )
                }

                // Pages are cut from the in-memory list with a page size of 5.
                val pager = Pager(
                    config = PagingConfig(pageSize = 5),
                    pagingSourceFactory = {
                        CardItemPagingSource(list)
                    }
                )

                // Paging data is cached in this holder's collector scope. collectLatest cancels
                // an earlier submitData when new PagingData arrives.
                holder.pagingJob?.cancel()
                // The job runs in the fragment's lifecycleScope, so it stops when that lifecycle
                // ends; cachedIn(this) ties the paging cache to this job.
                holder.pagingJob = fragment.lifecycleScope.launch {
                    val flow = pager.flow.cachedIn(this)
                    flow.collectLatest {
                        rowAdapter.submitData(it)
                    }
                }

                // Load-state watching runs in its own job on the holder, also cancelled on rebind.
                initChildRecyclerView(rowAdapter, holder)
                rowAdapters += rowAdapter

                listListener?.onListBound(cardList)
            }
        }
    }

    private fun onGroupTitleClick(
        adapter: CardListPagingAdapter,
        channelGroupId: String,
        channelTitle: String,
        view: View
    ) {
        // Title and chevron of a group row reach the same callback with the same arguments.
        adapter.chevronClickListener?.onChannelGroupClick(channelGroupId, channelTitle)
    }

    private fun onGroupChevronClick(
        adapter: CardListPagingAdapter,
        channelGroupId: String,
        channelTitle: String,
        view: View
    ) {
        adapter.chevronClickListener?.onChannelGroupClick(channelGroupId, channelTitle)
    }

    private fun onSeeAllChevronClick(
        adapter: CardListPagingAdapter,
        listTitle: String,
        view: View
    ) {
        // Both see-all controls report only the list title.
        adapter.chevronClickListener?.onChannelTitleClick(listTitle)
    }

    private fun onSeeAllTitleClick(
        adapter: CardListPagingAdapter,
        listTitle: String,
        view: View
    ) {
        adapter.chevronClickListener?.onChannelTitleClick(listTitle)
    }

    private fun initChildRecyclerView(rowAdapter: CardAdapter, holder: ViewHolder) {
        holder.loadStateJob?.cancel()
        holder.loadStateJob = fragment.lifecycleScope.launch {
            // Only the refresh state chooses what the row shows; append or prepend failures after
            // a settled refresh leave the cards visible for the footer to handle.
            rowAdapter.loadStateFlow.collectLatest { loadState ->
                when (val refresh = loadState.refresh) {
                    is LoadState.Loading -> {
                        holder.noItemsView.visibility = View.GONE
                        holder.itemsView.visibility = View.GONE
                    }

                    is LoadState.Error -> {
                        // An append or prepend error is preferred for the message; refresh is
                        // itself an Error here, so the chain never yields null.
                        val error = loadState.append as? LoadState.Error
                            ?: loadState.prepend as? LoadState.Error
                            ?: loadState.refresh as? LoadState.Error
                        error?.let {
                            // A null or empty message falls back to generic_error, so an exception
                            // with message "" shows the generic text.
                            holder.noItemsView.text = it.error.message.takeIf {
                                !it.isNullOrEmpty()
                            } ?: context.getString(R.string.generic_error)

                            holder.noItemsView.visibility = View.VISIBLE
                            holder.itemsView.visibility = View.GONE
                        }
                    }

                    is LoadState.NotLoading -> {
                        holder.noItemsView.visibility = View.GONE
                        holder.itemsView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun createAdapter(cardList: CardList, index: Int): CardAdapter {
        // A null or unknown type, including "vod_with_more_items", gets a MyListCardAdapter.
        return when (cardList.type) {
            "channel_groups" -> ChannelsGroupAdapter(
                context,
                index
            ).also { adapter ->
                adapter.setClickListener(fragment as ChannelsGroupAdapter.ChannelsGroupClickListener)
            }

            "vod_with_progress" -> ContinueWatchingAdapter(
                context,
                index
            ).also { adapter ->
                adapter.setContinueWatchingItemVisibleListener(fragment as ContinueWatchingAdapter.ContinueWatchingVisibleListener)
                // One ContinueWatchingClickListener cast is registered through two setters.
                adapter.setContinueWatchingItemClickedListener(fragment as ContinueWatchingAdapter.ContinueWatchingClickListener)
                adapter.setOnItemClickedListener(fragment as ContinueWatchingAdapter.ContinueWatchingClickListener)
            }

            "channels" -> RecentlyWatchedAdapter(
                context,
                index,
                getTime
            ).also { adapter ->
                adapter.setRecentlyWatchedItemClickedListener(fragment as RecentlyWatchedAdapter.RecentlyWatchedClickListener)
            }

            else -> MyListCardAdapter(
                context,
                index
            ).also { adapter ->
                adapter.setCardClickListener(fragment as MyListCardAdapter.CardClickListener)
            }
        }
    }

    /**
     * Views are looked up once per holder; the two jobs are kept so the next bind can cancel them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView = itemView.findViewById<TextView>(R.id.tvItemTitle)
            private set
        var itemsView = itemView.findViewById<RecyclerView>(R.id.rvCategoryItems)
            private set
        var noItemsView = itemView.findViewById<TextView>(R.id.tvNoItems)
            private set
        var chevronView = itemView.findViewById<ImageButton>(R.id.chevron)
            private set
        var pagingJob: Job? = null
        var loadStateJob: Job? = null
    }
}

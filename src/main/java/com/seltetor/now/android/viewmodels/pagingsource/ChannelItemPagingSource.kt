package com.seltetor.now.android.viewmodels.pagingsource

import android.app.Application
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.seltetor.now.android.model.channelGroup.ChannelItem
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem
import com.seltetor.now.android.viewmodels.ChannelsViewModel
import com.seltetor.now.android.viewmodels.ResourceIds

class ChannelItemPagingSource(
    private val application: Application,
    private val channelsViewModel: ChannelsViewModel

) : PagingSource<Int, ChannelGridItem>() {
    /**
     * Returning null makes a refresh start again from page 0 instead of near the last visible
     * position.
     */
    override fun getRefreshKey(state: PagingState<Int, ChannelGridItem>): Int? {
        return null
    }

    private val DEFAULT_PAGE_SIZE = 30
    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, ChannelGridItem> {
        return try {
            val channelItem = channelsViewModel.selectedChannelLiveData.value as ChannelItem?
            val currentPage = params.key ?: 0
            // Only the first link is used. With no selected item or no links, url stays empty and
            // fetchChannels still runs.
            val link = channelItem?.links?.get(0)?.href
            var url: String = ""
            if (link != null) {
                url = link + ";page=$currentPage;pageSize=$DEFAULT_PAGE_SIZE"
            }
            val linearChannels = channelsViewModel.getChannelItems(
                vodId = url,
                page = currentPage,
                pageSize = DEFAULT_PAGE_SIZE
            )
            var totalPages: Int = 1
            if (linearChannels != null) {
                // Pages loaded so far, plus one more when this page came back full, so a full
                // page 9 gives 11.
                totalPages = currentPage + 1 + if (linearChannels.size >= DEFAULT_PAGE_SIZE) 1 else 0
            }
            var prevKey = if (currentPage < 1) null else currentPage - 1
            var nextKey: Int? = null
            if (linearChannels != null) {
                // A next page is offered only when this page came back full (at least 30 items)
                // and is below the last page. For example, 30 items on page 0 give totalPages 2, so
                // page 0 gets nextKey 1.
                if (!linearChannels.isNullOrEmpty() && linearChannels.size >= DEFAULT_PAGE_SIZE && currentPage < totalPages - 1) {
                    nextKey = currentPage + 1
                }
            }
            when {

                // A null or empty result becomes an error naming the channel. When the channel has
                // no title, a generic resource string is used instead.
                linearChannels.isNullOrEmpty() -> {
                    var selectedChannelName =
                        channelItem?.title ?: application.getString(ResourceIds.the_selected_item)
                    val errorMessage =
                        application.getString(ResourceIds.channel_items_error, selectedChannelName)

                    LoadResult.Error(NullPointerException(errorMessage))
                }
                else -> {
                    LoadResult.Page(
                        data = linearChannels,
                        prevKey = prevKey,
                        nextKey = nextKey
                    )
                }
            }
        } catch (e: Exception) {
            // Handle errors in this block and return LoadResult.Error for
            // expected errors (such as a network failure).
            LoadResult.Error(e)
        }
    }
}

/*
 * Pages a list of card items held in memory, with five items to a page and page numbers as keys.
 */
package com.seltetor.now.android.viewmodels.paging.cards

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.seltetor.now.android.model.pageBuilder.CardItem

class CardItemPagingSource(private var cardItems: List<CardItem>) :
    PagingSource<Int, CardItem>() {

    // Splits the list into pages of 5 items and returns the requested page
    private fun paginate(
        list: List<CardItem>,
        page: Int
    ): List<CardItem> {

        // Groups items by index divided by 5. With 12 items, the pages are 0 (items 0 to 4), 1
        // (items 5 to 9) and 2 (items 10 and 11). A page with no group, including page 0 of an
        // empty list, throws, and load returns that as an error.
        return list.withIndex().groupBy { it.index / 5 }
            .map { it.value.map { indexedCategory -> indexedCategory.value } }[page]
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CardItem> {
        return try {
            val page = params.key ?: 0
            if (cardItems == null) {
                LoadResult.Error(NullPointerException("No items received"))
            } else {
                var data =
                    paginate(cardItems, page)
                // Rounds up: 12 items give 2 + 1 = 3 pages.
                var totalPage = cardItems.size / 5 + (if (cardItems.size % 5 > 0) 1 else 0)
                val prevKey = if (page < 1) null else page - 1
                // With 3 pages, page 2 gets a null nextKey, which ends forward loading.
                val nextKey = if (page < totalPage - 1) page + 1 else null
                LoadResult.Page(data, prevKey = prevKey, nextKey = nextKey)
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, CardItem>): Int? {
        // A refresh always starts again from the first page.
        return 0
    }
}

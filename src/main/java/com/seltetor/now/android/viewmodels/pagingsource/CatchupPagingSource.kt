/*
 * Serves a fixed in-memory list of editorial items to Paging in pages of five, keyed by page
 * number. Load slices the list through groupItems and derives the neighbour keys from the page
 * count, and a refresh always restarts at page 0.
 */
package com.seltetor.now.android.viewmodels.pagingsource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.seltetor.now.android.repository.realm.data.EditorialItem

class CatchupPagingSource(
    private val items: List<EditorialItem>
) : PagingSource<Int, EditorialItem>() {
    override fun getRefreshKey(state: PagingState<Int, EditorialItem>): Int? {
        return 0
    }

    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, EditorialItem> {
        return try {
            val currentPage = params.key ?: 0

            if (items == null) {
                LoadResult.Error(NullPointerException("Unknown error"))
            } else {


                val list = groupItems(items, currentPage)

                val prevKey = if (currentPage < 1) null else currentPage - 1
                // This is the ceiling of size over five, so 12 items give 2 + 1 = 3 pages, and
                // page 2 holds items 10 and 11 with nextKey null.
                val totalPages = items.size / 5 + if (items.size % 5 > 0) 1 else 0
                val nextKey = if (currentPage < totalPages - 1) {
                    currentPage + 1
                } else {
                    null
                }
                LoadResult.Page(
                    data = list,
                    prevKey = prevKey,
                    nextKey = nextKey
                )
            }
        } catch (e: Exception) {
            // Handle errors in this block and return LoadResult.Error for
            // expected errors (such as a network failure).
            LoadResult.Error(e)
        }

    }

    private fun groupItems(
        items: List<EditorialItem>,
        page: Int,
    ): List<EditorialItem> {
        return items
            .withIndex()
            .groupBy {
                it.index / 5
            }
            .map {
                // Asking for a page past the last chunk, including page 0 of an empty list, throws
                // here, and load turns that into LoadResult.Error.
                it.value.map { it.value }
            }[page]
    }
}

/*
 * Pages a nullable list of card lists, with five entries to a page and page numbers as keys. A
 * null list yields an error result instead of a page.
 */
package com.seltetor.now.android.viewmodels.paging.cards

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.seltetor.now.android.model.pageBuilder.CardList

class CardListPagingSource(private val cardLists: List<CardList>?) :
    PagingSource<Int, CardList>() {


    // Splits the list into pages of 5 items and returns the requested page
    private fun paginate(
        list: List<CardList>,
        page: Int
    ): List<CardList> {

        // Groups entries by index divided by 5. With 10 entries, the pages are 0 (entries 0 to 4)
        // and 1 (entries 5 to 9). A page number with no group throws, and load catches that and
        // returns it as an error.
        return list.withIndex().groupBy { it.index / 5 }
            .map { it.value.map { indexedCategory -> indexedCategory.value } }[page]
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CardList> {
        return try {
            val page = params.key ?: 0
            if (cardLists == null) {
                LoadResult.Error(NullPointerException("No items received"))
            } else {
                var data =
                    paginate(cardLists, page)
                // Rounds up: 10 entries give 2 + 0 = 2 pages, and 11 would give 3.
                var totalPage = cardLists.size / 5 + (if (cardLists.size % 5 > 0) 1 else 0)
                // Page 0 has no previous key, so loading backwards stops there.
                val prevKey = if (page < 1) null else page - 1
                // With 2 pages, page 1 gets a null nextKey and page 0 gets 1.
                val nextKey = if (page < totalPage - 1) page + 1 else null
                LoadResult.Page(data, prevKey = prevKey, nextKey = nextKey)
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, CardList>): Int? {
        // A refresh ignores the current scroll position and reloads from page 0.
        return 0
    }
}

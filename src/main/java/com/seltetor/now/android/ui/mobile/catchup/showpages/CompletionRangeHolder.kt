package com.seltetor.now.android.ui.mobile.catchup.showpages

/**
 * The watch-progress percentages an episode row shows as fully watched: from the share at which
 * a bookmark counts as watched (BookMark.isWatched, 92%) up to 100, both ends inclusive.
 */
object CompletionRangeHolder {
    fun getRange(): IntRange = 92..100
}

package com.seltetor.now.android.ui.mobile.scroll

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smoothly scrolls to [position], doing nothing when it is outside the adapter's range.
 */
fun RecyclerView.smoothScrollToItem(position: Int) {
    // Without an adapter nothing scrolls.
    adapter?.let {
        if (position < 0 || position >= it.itemCount) return
        val smoothScroller = LinearSmoothScroller(context).apply {
            targetPosition = position
        }
        // Without a layout manager the scroller is built but never started.
        layoutManager?.startSmoothScroll(smoothScroller)
    }
}

/*
 * A linear layout manager whose smooth scrolls run at a rate set through scrollSpeed. The value is
 * divided by the screen density to give milliseconds per pixel, so a larger value means a slower
 * scroll. For example, 25 at 320 dpi gives 0.078125 ms per pixel.
 */
package com.seltetor.now.android.ui.customviews

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.common.Constants

class SmoothScrollLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val scrollContext: Context = context
    /**
     * Read each time a scroller computes its speed, so a change made by AutoAdjustRecyclerView
     * applies to the next smooth scroll.
     */
    var scrollSpeed: Float = Constants.SCROLL_SPEED_NORMAL.toFloat()

    override fun smoothScrollToPosition(
        view: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        // A new scroller is built for every call, and each one reads the current scrollSpeed.
        val linearSmoothScroller = object : LinearSmoothScroller(scrollContext) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return scrollSpeed / displayMetrics.densityDpi
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }
}

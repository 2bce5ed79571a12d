/*
 * Turns raw touches on a RecyclerView into row tap and long-press callbacks on an
 * ItemActionListener. Every intercepted event is fed to a GestureDetector. A tap-up reports
 * onItemClick for the row under the finger, and a long press reports onItemLongClick, while the
 * listener itself never claims the touch stream.
 */
package com.seltetor.now.deviceinfo.presentation

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: ItemActionListener) :
    RecyclerView.OnItemTouchListener {
    private var gestureDetector: GestureDetector
    class GestureListener(
        private val recyclerView: RecyclerView,
        private val listener: ItemTouchListener
    ) : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true makes the detector's onTouchEvent report the tap-up, which
         * onInterceptTouchEvent turns into a click.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // A press that lands between rows or below the last row finds no child and reports
            // nothing.
            val child: View? = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                listener.clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    }

    init {
        this.gestureDetector = GestureDetector(context, GestureListener(recyclerView, this))
    }
    override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
        val child: View? = recyclerView.findChildViewUnder(e.x, e.y)
        // Every touch reaches the detector; only taps over a row report a click.
        if (gestureDetector.onTouchEvent(e) && child != null) {
            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child))
        }
        // Always false, so RecyclerView keeps handling scrolls and its children still receive
        // their own touches.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}

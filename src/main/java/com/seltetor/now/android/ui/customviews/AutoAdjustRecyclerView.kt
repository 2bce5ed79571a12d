/*
 * A RecyclerView that keeps a single row marked as selected while moving to a new position.
 * selectItem reads the previous position from the adapter, which must implement PositionListener.
 * The layout manager must be a SmoothScrollLinearLayoutManager, or the casts throw. When the
 * target row is already laid out, the view smooth-scrolls at normal speed and selects the row at
 * once. Otherwise it jumps quickly and selects the row after the next layout pass. In both cases
 * the new position is stored back into the adapter.
 */
package com.seltetor.now.android.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.core.callback.PositionListener
import com.seltetor.now.android.ui.ext.doOnGlobalLayout

class AutoAdjustRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var selectedView: View? = null

    fun selectItem(position: Int) {
        val view = findViewHolderForAdapterPosition(position)?.itemView
        val positionListener = adapter as PositionListener
        val currentPosition = positionListener.getPosition()

        // Scroll one item past the target, in the direction of travel
        var scrollPosition = position
        // For example, with a current position of 5, target 4 scrolls to 3 and target 6 scrolls to
        // 7. A target equal to the current position goes one step forward.
        if (position < currentPosition) {
            scrollPosition -= 1
        } else {
            scrollPosition += 1
        }

        val itemCount = adapter?.itemCount ?: 0

        // At either end the extra step would leave the list, so the scroll targets the item
        // itself. For example, target 0 moving back gives -1, which resets to 0.
        if (scrollPosition < 0 || scrollPosition >= itemCount) {
            scrollPosition = position
        }
        // A non-null view means the target holder is attached right now, so it can be selected
        // without waiting.
        if (view != null) {
            (layoutManager as SmoothScrollLinearLayoutManager).scrollSpeed = Constants.SCROLL_SPEED_NORMAL.toFloat()
            smoothScrollToPosition(scrollPosition)
            // selectedView may be unset after a jump, so the row at the stored position is
            // cleared as well.
            selectedView?.isSelected = false
            findViewHolderForAdapterPosition(currentPosition)?.itemView?.isSelected = false
            val currentView = findViewHolderForAdapterPosition(position)?.itemView
            currentView?.isSelected = true
            positionListener.setPosition(position)
            selectedView = currentView
        } else {
            (layoutManager as SmoothScrollLinearLayoutManager).scrollSpeed = Constants.SCROLL_SPEED_FAST.toFloat()
            selectedView?.isSelected = false
            findViewHolderForAdapterPosition(currentPosition)?.itemView?.isSelected = false
            scrollToPosition(scrollPosition)
            // The target holder does not exist until scrollToPosition has laid it out, so
            // selection waits for the layout. setPosition below runs before that layout happens.
            doOnGlobalLayout {
                val currentView = findViewHolderForAdapterPosition(position)?.itemView
                currentView?.isSelected = true
                selectedView = currentView
            }
            positionListener.setPosition(position)
        }
    }
}

/*
 * Extends LinearLayoutManager for rows that lay out extra off-screen space, can stop focus from
 * leaving past the first or last item, and can center a short list. Focus blocking applies only to
 * directions registered through addBlockedFocusDirections, and centering happens only after a
 * layout pass in which every item is on screen.
 */
package com.seltetor.now.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class PreCachingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Fixed at 600 and returned by getExtraLayoutSpace. Nothing else changes it.
     */
    private int extraLayoutSpace = 600;
    /**
     * Empty by default, which leaves focus search entirely to the base class.
     */
    private Set<Integer> blockedFocusDirections = new HashSet<>();

    public PreCachingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PreCachingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void scrollToPosition(int position) {
        // Only delegates; adds no behavior.
        super.scrollToPosition(position);
    }

    /**
     * Add directions that should be blocked to keep focus inside the row, e.g. FOCUS_LEFT, FOCUS_RIGHT
     */
    public void addBlockedFocusDirections(int... directions) {
        for (int dir : directions) {
            this.blockedFocusDirections.add(dir);
        }
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        if (this.blockedFocusDirections.isEmpty()) {
            return super.onInterceptFocusSearch(focused, direction);
        }

        // Blocks only at the edges: right from the last item and left from the first return the
        // focused view, which keeps focus in place. Example: with 5 items, FOCUS_RIGHT from
        // position 4 stays put, while from position 3 it continues normally.
        int currentPosition = getPosition(focused);
        int countItem = this.getItemCount();

        if (currentPosition == (countItem - 1) && direction == View.FOCUS_RIGHT && this.blockedFocusDirections.contains(View.FOCUS_RIGHT)) {
            return focused;
        }

        if (currentPosition == 0 && direction == View.FOCUS_LEFT && this.blockedFocusDirections.contains(View.FOCUS_LEFT)) {
            return focused;
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    /**
     * The NO_GRAVITY default keeps the plain start alignment.
     */
    private int gravity = android.view.Gravity.NO_GRAVITY;

    /**
     * With Gravity.CENTER, a list shorter than the view is laid out in the middle along the
     * scroll axis; any other value keeps the start alignment.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Skips centering when fewer children are laid out than there are items, since then the
        // list fills the view or scrolls.
        if (gravity != android.view.Gravity.CENTER || getChildCount() == 0 || getChildCount() < getItemCount()) {
            return;
        }
        View first = getChildAt(0);
        View last = getChildAt(getChildCount() - 1);
        if (getOrientation() == VERTICAL) {
            // Free space is the inner height minus the span from the first child's decorated top
            // to the last child's decorated bottom.
            int free = getHeight() - getPaddingTop() - getPaddingBottom() - (getDecoratedBottom(last) - getDecoratedTop(first));
            if (free > 0) {
                // Example: height 1000, no padding, children spanning 0 to 400 give free 600, so
                // all shift by 300 to span 300 to 700.
                offsetChildrenVertical(getPaddingTop() + free / 2 - getDecoratedTop(first));
            }
        } else {
            int free = getWidth() - getPaddingLeft() - getPaddingRight() - (getDecoratedRight(last) - getDecoratedLeft(first));
            if (free > 0) {
                // Same offset rule along the width for horizontal lists.
                offsetChildrenHorizontal(getPaddingLeft() + free / 2 - getDecoratedLeft(first));
            }
        }
    }
}

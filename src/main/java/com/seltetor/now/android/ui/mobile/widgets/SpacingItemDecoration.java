/*
 * Adds spacing to RecyclerView items laid out as a horizontal list, a vertical list or a grid. The
 * layout type is either given to the constructor or detected from the layout manager on first use.
 * getItemOffsets looks up each child's adapter position and the total item count, and applySpacing
 * sets only the edges that layout needs.
 */
package com.seltetor.now.android.ui.mobile.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    public static final int GRID = 2;
    /**
     * AUTO_DETECT is replaced by a concrete type the first time offsets are computed, and that
     * type is kept for every later call.
     */
    public static final int AUTO_DETECT = -1;
    private int layoutType;

    public SpacingItemDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    private int detectLayoutType(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return GRID;
        } else if (layoutManager.canScrollHorizontally()) {
            return HORIZONTAL_LIST;
        } else {
            return VERTICAL_LIST;
        }
    }

    private void applySpacing(Rect outRect, RecyclerView.LayoutManager layoutManager, int pos, int itemCount) {
        if (layoutType == AUTO_DETECT) layoutType = detectLayoutType(layoutManager);
        switch (layoutType) {
            case HORIZONTAL_LIST:
                // Lists get spacing only after the last item, so with five items only position 4
                // gets the offset. Every other item's edge is set to 0.
                outRect.right = pos == itemCount - 1 ? spacing : 0;
                break;
            case VERTICAL_LIST:
                outRect.bottom = pos == itemCount - 1 ? spacing : 0;
                break;
            case GRID:
                // If GRID was requested but the manager is not a GridLayoutManager, the rect is
                // left untouched.
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int cols = gridLayoutManager.getSpanCount();
                    // a partially filled last row still counts as a row
                    int rows = (itemCount + cols - 1) / cols;
                    // Every cell gets left and top spacing. Right spacing goes only to the last
                    // column: with 3 columns, positions 2 and 5 qualify. Bottom spacing goes only
                    // to the last row: with 7 items the rows number (7+2)/3 = 3, so only position
                    // 6 qualifies.
                    outRect.left = spacing;
                    outRect.right = pos % cols == cols - 1 ? spacing : 0;
                    outRect.top = spacing;
                    outRect.bottom = pos / cols == rows - 1 ? spacing : 0;
                }
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int pos = viewHolder.getAdapterPosition();
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        applySpacing(outRect, layoutManager, pos, itemCount);
    }
}

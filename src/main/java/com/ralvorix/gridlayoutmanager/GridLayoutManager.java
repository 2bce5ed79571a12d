/*
 * Lays out RecyclerView children as a two-dimensional grid of strips: each group from the
 * GridIndex becomes one strip (a row when vertical, a column otherwise) of stripSize pixels, and
 * each cell in it is placed along the strip by its start and size, converted from dp. Attached
 * strips sit in a deque ordered by consecutive index, and each strip keeps its views in a deque
 * ordered by cell position, so lookups and trimming work by distance from the first element.
 * onLayoutChildren clamps the scroll offsets and rebuilds everything through fillStrips; the
 * scroll methods clamp the delta, recycle what left the viewport, shift the remaining views and
 * fill the newly exposed edge. setCellIndex must be called before layout, and each bound view's
 * tag must hold its Cell.
 */
package com.ralvorix.gridlayoutmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixels per dp, captured once from the DisplayMetrics; toPx and setCrossSize scale by it.
     */
    private final float density;

    /**
     * True lays strips out as rows stacked along Y with cells running along X; false swaps the two
     * axes in every method.
     */
    private boolean vertical = true;
    /**
     * Set by setCrossSize(-1); updateLayoutExtent then derives crossExtent from the furthest
     * last-cell end over all groups.
     */
    private boolean autoCrossSize = false;
    /**
     * Pixel length across strips, group count times stripSize, set in updateLayoutExtent.
     */
    int totalExtent;
    /**
     * Pixel length along strips, used as the scroll range on that axis.
     */
    private int crossExtent = 2000;
    /**
     * Strip thickness in pixels; setStripSize converts a dp value into it.
     */
    private int stripSize = 72;
    /**
     * Scroll offsets in pixels from the content origin; the scroll and layout methods keep them at
     * zero or above.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Number of strips that can be at least partly visible, derived in updateLayoutExtent.
     */
    int visibleStripCount;
    /**
     * When set, the next onLayoutChildren zeroes both offsets before clamping them.
     */
    private boolean pendingReset;

    private OnOffsetChangedListener offsetListener = null;

    private GridIndex<?> cellIndex = null;

    private int[] spanBuffer = new int[2];
    /**
     * Attached strips in consecutive index order: fillEnd appends last+1, fillStart prepends
     * first-1, and recycling removes only from the ends, which lets findStrip index by difference.
     */
    private ArrayDeque<Strip> strips = new ArrayDeque<>();
    private SparseIntArray spanCache = new SparseIntArray();

    /**
     * One attached group: its pixel span across strips and its attached views in cell-position
     * order without gaps, which getViewAt depends on.
     */
    private class Strip {
        ArrayDeque<View> views = new ArrayDeque<>();
        private int index;
        private int startPx;
        private int endPx;

        public Strip(int index) {
            resetToIndex(index);
        }

        /**
         * Sizes, attaches and positions one view; direction 0 pushes it to the front of views, any
         * other value to the back. Example when vertical: start 100 dp at density 2 gives 200 px,
         * minus offsetX 50 puts the left edge at 150; strip 3 at 72 px with offsetY 100 puts the
         * top at 216 - 100 = 116.
         */
        private void addCell(View view, Cell cell, int strip, int position, int direction) {
            int cellSize = toPx(cell.getSize());
            LayoutParams lp = ((LayoutParams) view.getLayoutParams());
            lp.width = vertical ? cellSize : stripSize;
            lp.height = vertical ? stripSize : cellSize;
            // Recorded so the fill and lookup methods can resume from, and check, the view's place
            // in the grid.
            lp.cellPosition = position;
            lp.stripIndex = strip;
            addView(view);
            if (direction == 0) views.addFirst(view);
            else views.addLast(view);

            int offsetPrimary = vertical ? offsetX : offsetY;
            int offsetSecondary = vertical ? offsetY : offsetX;

            int posPrimary = toPx(cell.getStart()) - offsetPrimary;
            int posSecondary = startPx - offsetSecondary;

            int endPrimary = posPrimary + cellSize;
            int endSecondary = posSecondary + stripSize;

            // Measured with zero used space, so the width and height just written into lp drive
            // the measurement.
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, vertical ? posPrimary : posSecondary, vertical ? posSecondary : posPrimary, vertical ? endPrimary : endSecondary, vertical ? endSecondary : endPrimary);
        }

        /**
         * Appends views after the last attached one until a cell starts past the visible end or
         * the group runs out; with no views it scans from position 0, skipping cells that end
         * before the offset. The early stop assumes cells in a group are ordered by start.
         */
        private void fillForward(RecyclerView.Recycler recycler, RecyclerView.State state) {
            View lastView = views.peekLast();
            int innerExtent = vertical ? getInnerWidth() : getInnerHeight();
            int offset = vertical ? offsetX : offsetY;
            int startPosition = 0;
            if (lastView != null) {
                Cell lastCell = (Cell) lastView.getTag();
                // The last view already reaches past the visible end, so nothing more fits.
                if (toPx(lastCell.getEnd()) > innerExtent + offset) {
                    return;
                }
                LayoutParams lp = (LayoutParams) lastView.getLayoutParams();
                // Guards the assumption that a strip's views all belong to its own group.
                if (lp.stripIndex != index) {
                    throw new IllegalArgumentException("Cell data inconsistent with current strip");
                }
                startPosition = lp.cellPosition + 1;
            }

            int groupSize = cellIndex.getGroupSize(index);
            for (int position = startPosition; position < groupSize; position++) {
                Cell cell = cellIndex.getCell(index, position);
                if (toPx(cell.getEnd()) < offset) continue;
                if (toPx(cell.getStart()) > innerExtent + offset) {
                    return;
                }
                // Adapter positions are flat, so the group and position pair is converted through
                // the index.
                View holder = recycler.getViewForPosition(cellIndex.toFlatIndex(index, position));
                addCell(holder, cell, index, position, -1);
            }
        }

        /**
         * Prepends views before the first attached one until a cell ends before the scroll offset;
         * it does nothing on an empty strip, so callers use fillForward there.
         */
        private void fillBackward(RecyclerView.Recycler recycler, RecyclerView.State state) {
            View firstView = views.peekFirst();
            if (firstView == null) return;
            int innerExtent = vertical ? getInnerWidth() : getInnerHeight();
            int offset = vertical ? offsetX : offsetY;

            Cell firstCell = (Cell) firstView.getTag();
            // The first view already starts before the visible start, so the leading edge is
            // covered.
            if (toPx(firstCell.getStart()) < offset) return;

            LayoutParams lp = (LayoutParams) firstView.getLayoutParams();
            if (lp.stripIndex != index) {
                throw new IllegalArgumentException("Cell data inconsistent with current strip");
            }
            for (int position = lp.cellPosition - 1; position >= 0; position--) {
                Cell cell = cellIndex.getCell(index, position);
                if (toPx(cell.getEnd()) < offset) break;
                View holder = recycler.getViewForPosition(cellIndex.toFlatIndex(index, position));
                addCell(holder, cell, index, position, 0);
            }
        }

        public int getCellCount() {
            return views.size();
        }

        /**
         * Position is the index within the group; it is taken relative to the first view's
         * cellPosition and walked through the deque, so a position before the first attached view
         * gives a negative count, the loop never runs and null is returned.
         */
        public View getViewAt(int position) {
            View firstView = views.peekFirst();
            if (firstView == null) return null;
            LayoutParams lp = ((LayoutParams) firstView.getLayoutParams());
            int cellPos = position - lp.cellPosition;
            if (cellPos < getCellCount()) {
                Iterator<View> it = views.iterator();
                for (int i = 0; i <= cellPos; i++) {
                    View v = it.next();
                    if (i == cellPos) return v;
                }
            }
            return null;
        }

        public void recycleAll(RecyclerView.Recycler recycler) {
            for (View view : views) {
                removeAndRecycleView(view, recycler);
            }
            views.clear();
        }

        /**
         * Drops views from the front while their cell ends before the offset and from the back
         * while their cell starts past the visible end, stopping on each side at the first view
         * still in range.
         */
        public void recycleOutOfBounds(RecyclerView.Recycler recycler, RecyclerView.State state) {
            int innerExtent = vertical ? getInnerWidth() : getInnerHeight();
            int offset = vertical ? offsetX : offsetY;
            View firstView = views.peekFirst();
            while (firstView != null) {
                Cell cell = (Cell) firstView.getTag();
                if (toPx(cell.getEnd()) < offset) {
                    removeAndRecycleView(firstView, recycler);
                    views.removeFirst();
                    firstView = views.peekFirst();
                } else break;
            }
            View lastView = views.peekLast();
            while (lastView != null) {
                Cell cell = (Cell) lastView.getTag();
                if (toPx(cell.getStart()) > innerExtent + offset) {
                    removeAndRecycleView(lastView, recycler);
                    views.removeLast();
                    lastView = views.peekLast();
                } else break;
            }
        }

        /**
         * The span is in content coordinates, before scrolling: index 3 with stripSize 72 covers
         * 216 to 288.
         */
        public void resetToIndex(int i) {
            this.index = i;
            startPx = i * stripSize;
            endPx = startPx + stripSize;
        }
    }

    /**
     * Strip objects freed by recycleOffscreenStrips, reused by fillEnd instead of allocating;
     * fillStart always allocates.
     */
    private Queue<Strip> stripPool = new ArrayDeque<>();

    /**
     * fillEnd must run first: on an empty deque previousStripAtStart returns -1, so only fillEnd
     * can seed it at the offset. New strips start empty, and every strip then fills forward and
     * backward in place.
     */
    private void fillStrips(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fillEnd();
        fillStart();
        for (Strip strip : strips) {
            strip.fillForward(recycler, state);
            strip.fillBackward(recycler, state);
        }
    }

    /**
     * Appends strips until the last one's end reaches the visible end or the groups run out.
     * Example: offsetY 100, inner height 500, stripSize 72 and an empty deque seed index 1 (start
     * 72) and add through index 8, whose end 648 is the first to reach 600.
     */
    private void fillEnd() {
        int innerExtent = vertical ? getInnerHeight() : getInnerWidth();
        int offset = vertical ? offsetY : offsetX;
        int groupCount = cellIndex.getGroupCount();
        Strip lastStrip = strips.peekLast();
        while (lastStrip == null || lastStrip.endPx < innerExtent + offset) {
            int nextStripIndex = nextStripAtEnd();
            if (nextStripIndex < groupCount) {
                Strip strip = stripPool.poll();
                if (strip == null) {
                    strip = new Strip(nextStripIndex);
                } else {
                    strip.resetToIndex(nextStripIndex);
                }
                strips.addLast(strip);
                lastStrip = strips.peekLast();
            } else break;
        }
    }

    private void fillStart() {
        int offset = vertical ? offsetY : offsetX;
        Strip firstStrip = strips.peekFirst();
        // Prepends strips while the first one starts after the offset, stopping below index 0.
        while (firstStrip == null || firstStrip.startPx > offset) {
            int prevStripIndex = previousStripAtStart();
            if (prevStripIndex >= 0) {
                Strip prev = new Strip(prevStripIndex);
                strips.addFirst(prev);
                firstStrip = strips.peekFirst();
            } else break;
        }
    }

    private int nextStripAtEnd() {
        int offset = vertical ? offsetY : offsetX;
        if (strips.size() == 0) {
            // First strip covering the offset: offset 100 with stripSize 72 gives index 1.
            return Math.abs(offset) / stripSize;
        } else {
            return strips.getLast().index + 1;
        }
    }

    private int previousStripAtStart() {
        if (strips.size() == 0) {
            return -1;
        } else {
            return strips.getFirst().index - 1;
        }
    }

    private int getInnerHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private int getInnerWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.75 gives
     * 17.5 + 0.5, so 18.
     */
    private int toPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    private Strip findStrip(int index) {
        if (strips == null) return null;
        Strip firstStrip = strips.peekFirst();
        if (firstStrip == null) return null;
        // Relies on the consecutive indices in strips; a negative stripPos skips the loop and
        // returns null.
        int stripPos = index - firstStrip.index;
        if (stripPos < strips.size()) {
            Iterator<Strip> it = strips.iterator();
            for (int i = 0; i <= stripPos; i++) {
                Strip strip = it.next();
                if (i == stripPos) return strip;
            }
        }
        return null;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing scrolls without a cell index; otherwise the return value is the clamped distance
        // actually applied.
        if (cellIndex == null) return 0;
        int dxConstrained = dx, extent = vertical ? crossExtent : totalExtent;
        // Forward scroll is capped at the room left: crossExtent 2000, inner width 1080 and
        // offsetX 900 leave 20, so dx 50 consumes 20; content narrower than the view gives
        // negative room, which clamps to 0. Backward scroll stops at offset 0.
        if (dx > 0) {
            int remainingDistance = extent - getInnerWidth() - offsetX;
            dxConstrained = Math.max(remainingDistance, 0);
            dxConstrained = Math.min(dx, dxConstrained);
        } else {
            dxConstrained = Math.max(dx, -offsetX);
        }
        offsetX += dxConstrained;

        // Recycling runs before offsetChildrenHorizontal and filling after, so cells are trimmed against the new offset
        // before new ones attach. When vertical this axis runs along strips, so cells are trimmed
        // per strip; otherwise whole strips come and go.
        if (vertical) {
            for (Strip strip : strips) {
                strip.recycleOutOfBounds(recycler, state);
            }
            offsetChildrenHorizontal(-dxConstrained);
        } else {
            recycleOffscreenStrips(recycler);
            offsetChildrenHorizontal(-dxConstrained);
        }

        if (vertical) {
            // Forward scrolling only exposes cells after each strip's last view, so fillForward
            // suffices; backward uses fillBackward, except on strips left empty by trimming, where
            // fillBackward would return at once.
            for (Strip strip : strips) {
                if (dx > 0) strip.fillForward(recycler, state);
                else if (strip.views.size() != 0) strip.fillBackward(recycler, state);
                else strip.fillForward(recycler, state);
            }
        } else {
            // Scrolling across strips can expose whole strips at either end, so fillStrips adds
            // them and fills each one.
            fillStrips(recycler, state);
        }

        // Reports the new offsets after the views are in place.
        if (offsetListener != null) offsetListener.onOffsetChanged(offsetX, offsetY);
        return dxConstrained;
    }

    /**
     * Mirrors scrollHorizontallyBy for dy and offsetY, with the axis roles swapped.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (cellIndex == null) return 0;
        int dyConstrained = dy, extent = vertical ? totalExtent : crossExtent;
        if (dy > 0) {
            // Same clamp as the horizontal case: extent 1000, inner height 600 and offsetY 380
            // leave 20 px of forward room.
            int remainingDistance = extent - (getInnerHeight() + offsetY);
            dyConstrained = Math.max(remainingDistance, 0);
            dyConstrained = Math.min(dy, dyConstrained);
        } else {
            dyConstrained = Math.max(dy, -offsetY);
        }
        offsetY += dyConstrained;

        if (vertical) {
            recycleOffscreenStrips(recycler);
            offsetChildrenVertical(-dyConstrained);
        } else {
            for (Strip strip : strips) {
                strip.recycleOutOfBounds(recycler, state);
            }
            offsetChildrenVertical(-dyConstrained);
        }

        if (vertical) {
            fillStrips(recycler, state);
        } else {
            for (Strip strip : strips) {
                if (dy > 0) strip.fillForward(recycler, state);
                else if (strip.views.size() != 0) strip.fillBackward(recycler, state);
                else strip.fillForward(recycler, state);
            }
        }

        if (offsetListener != null) offsetListener.onOffsetChanged(offsetX, offsetY);
        return dyConstrained;
    }

    /**
     * Removes whole strips lying entirely before the offset or entirely past the visible end,
     * recycling their views and parking the Strip objects in stripPool; the strict comparisons
     * keep a strip whose edge touches the viewport edge.
     */
    private void recycleOffscreenStrips(RecyclerView.Recycler recycler) {
        int offset = vertical ? offsetY : offsetX;
        int innerExtent = vertical ? getInnerHeight() : getInnerWidth();
        Strip firstStrip = strips.peekFirst();
        while (firstStrip != null) {
            if (firstStrip.endPx < offset) {
                strips.removeFirst();
                firstStrip.recycleAll(recycler);
                stripPool.add(firstStrip);
                firstStrip = strips.peekFirst();
            } else break;
        }
        Strip lastStrip = strips.peekLast();
        while (lastStrip != null) {
            if (lastStrip.startPx > innerExtent + offset) {
                strips.removeLast();
                lastStrip.recycleAll(recycler);
                stripPool.add(lastStrip);
                lastStrip = strips.peekLast();
            } else break;
        }
    }

    @Override
    public View findViewByPosition(int position) {
        // spanBuffer[0] receives the position within the strip, spanBuffer[1] the strip index
        cellIndex.splitPosition(position, spanBuffer);
        int cellPosition = spanBuffer[0];
        Strip strip = findStrip(spanBuffer[1]);
        // Null when the position's strip or cell is not currently attached.
        if (strip == null) return null;
        return strip.getViewAt(cellPosition);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Detaches every view and forgets the attached strips and span cache; the strip pool is
        // kept.
        removeAllViews();
        strips.clear();
        spanCache.clear();
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both axes scroll, since strips run along one axis and stack along the other.
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Only this subclass carries stripIndex and cellPosition, which the Strip methods cast to
        // read.
        return lp instanceof LayoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new LayoutParams(lp);
        }
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // Scroll-bar metrics report the visible inner size, the current offset and the axis's
        // content extent.
        return getInnerWidth();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return vertical ? crossExtent : totalExtent;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getInnerHeight();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return offsetY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return vertical ? totalExtent : crossExtent;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With nothing to show, all views are recycled and the strip deque is emptied.
        if (getItemCount() == 0 || cellIndex == null) {
            removeAndRecycleAllViews(recycler);
            strips.clear();
            return;
        }

        // Runs first because the clamps below depend on totalExtent and crossExtent.
        updateLayoutExtent();

        if (pendingReset) {
            offsetX = offsetY = 0;
            pendingReset = false;
        }

        int extentY = vertical ? totalExtent : crossExtent;
        int extentX = vertical ? crossExtent : totalExtent;

        // Keeps offsets within 0..extent minus inner size; content smaller than the view, such as
        // extent 1000 with inner height 1200, gives an upper bound of -200, and max pulls the
        // offset to 0.
        offsetY = Math.max(Math.min(offsetY, extentY - getInnerHeight()), 0);
        offsetX = Math.max(Math.min(offsetX, extentX - getInnerWidth()), 0);

        // Each layout rebuilds from scratch; the cleared strips are not returned to stripPool.
        removeAndRecycleAllViews(recycler);
        strips.clear();
        fillStrips(recycler, state);

        if (offsetListener != null) offsetListener.onOffsetChanged(offsetX, offsetY);
    }

    private void updateLayoutExtent() {
        int extentSec = vertical ? getInnerHeight() : getInnerWidth();
        // Inner height 500 with stripSize 72 gives 500 / 72 = 6, plus one, plus one more for the
        // remainder 68, so 8, then capped at the group count.
        visibleStripCount = extentSec / stripSize + 1;
        if (extentSec % stripSize > 0) visibleStripCount++;
        int groupCount = cellIndex.getGroupCount();
        if (visibleStripCount > groupCount) visibleStripCount = groupCount;
        // Example: 20 groups at 72 px give 1440.
        totalExtent = groupCount * stripSize;
        if (autoCrossSize) {
            crossExtent = 0;
            // Takes each group's last cell as its furthest-reaching one and skips empty groups; if
            // every group is empty crossExtent stays 0.
            for (int i = 0; i < groupCount; i++) {
                int groupSize = cellIndex.getGroupSize(i);
                if (groupSize == 0) continue;
                Cell cell = cellIndex.getCell(i, groupSize - 1);
                crossExtent = Math.max(crossExtent, toPx(cell.getEnd()));
            }
        }
    }

    /**
     * Layout and scrolling return early while this is null.
     */
    public void setCellIndex(GridIndex<?> index) {
        cellIndex = index;
    }

    public void setOffsetListener(OnOffsetChangedListener listener) {
        offsetListener = listener;
    }

    public void setCrossSize(int size) {
        // -1 selects automatic sizing; any other value is a fixed dp length converted to pixels
        // the same way toPx does.
        autoCrossSize = size == -1;
        crossExtent = (int) (size * density + 0.5f);
    }

    public void setStripSize(int size) {
        // Example: 48 dp at density 1.5 gives 72 + 0.5, truncated to 72 px.
        stripSize = toPx(size);
    }

    /**
     * Carries each view's strip index and position within the strip, written by addCell.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public int stripIndex;
        public int cellPosition;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public GridLayoutManager(DisplayMetrics metrics) {
        density = metrics.density;
    }

    /**
     * Called after each scroll and layout pass with both current offsets in pixels.
     */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(int offsetX, int offsetY);
    }
}

/*
 * LinearLayout that keeps its ExpandableNavigationItem objects in add order beside their views,
 * and turns off child clipping so translated item views can draw outside their bounds.
 */
package com.seltetor.now.android.ui.leanback.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationLayout extends LinearLayout {

    private List<ExpandableNavigationItem> items = new ArrayList<>();

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    public void addItem(ExpandableNavigationItem item) {
        items.add(item);
        addView(item.getView());
    }

    public boolean isFirstItemCollapsed() {
        return items.size() > 0 && !items.get(0).isExpanded();
    }

    public ExpandableNavigationItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Returns the first expanded index, or -1 when none is expanded.
     */
    private int getExpandedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isExpanded()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs only when the list is non-empty and item 0 is collapsed, so an expanded item found here
     * has index 1 or more and index-1 is valid. It moves expansion one step toward the front: with
     * items 0 to 2 and item 2 expanded, 2 collapses and 1 expands; with none expanded, the last
     * item expands.
     */
    public void collapse() {
        if (!isFirstItemCollapsed()) {
            return;
        }

        int expandedIndex = getExpandedIndex();
        if (expandedIndex == -1) {
            items.get(items.size() - 1).expand();
        } else {
            items.get(expandedIndex).collapse();
            items.get(expandedIndex - 1).expand();
        }
    }

    public void expandItem(int index) {
        getItem(index).expand();
    }

    public boolean isItemExpanded(int index) {
        return getItem(index).isExpanded();
    }
}

package com.seltetor.now.deviceinfo.presentation;

import android.view.View;

/**
 * Item click callbacks. The position is the item's index in the list, not a view id.
 */
public interface ItemActionListener {
    /**
     * Called when an item is clicked.
     *
     * @param view  the view that was clicked
     * @param position the position of the item in the list
     */
    void onItemClick(View view, int position);

    /**
     * Called when an item is long-clicked.
     *
     * @param view  the view that was long-clicked
     * @param position the position of the item in the list
     */
    void onItemLongClick(View view, int position);
}

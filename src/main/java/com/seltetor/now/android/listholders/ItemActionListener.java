/*
 * Callback for click and long-click on a holder; the long-click method returns whether the press
 * was consumed.
 */
package com.seltetor.now.android.listholders;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple listener for item actions
 */

public interface ItemActionListener <T extends RecyclerView.ViewHolder> {

    void onItemClick(T holder);

    boolean onItemLongClick(T holder);
}

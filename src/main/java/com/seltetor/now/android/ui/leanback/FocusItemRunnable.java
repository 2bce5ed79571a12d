/*
 * Moves focus to the list row at a given adapter position when run. If that row has no view holder
 * at that moment, for example because it is off screen or not yet laid out, nothing happens.
 */
package com.seltetor.now.android.ui.leanback;

import androidx.recyclerview.widget.RecyclerView;

class FocusItemRunnable implements Runnable {

    final RecyclerView recyclerView;
    final int position;

    FocusItemRunnable(FilterOptionDialogFragment fragment, RecyclerView recyclerView, int position) {
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedViewHolder != null) {
            selectedViewHolder.itemView.requestFocus();
        }
    }
}

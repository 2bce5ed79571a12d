/*
 * Shows its text view while the adapter holds no items and hides it otherwise. The check reruns
 * after full changes, insertions and removals, which are the notifications here that can change
 * the item count. The observer must be registered on the adapter to receive them.
 */
package com.seltetor.now.android.ui.selection;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An AdapterDataObserver that updates a text view that should be shown
 * if the list is empty, hidden otherwise
 */
public class EmptyStateObserver extends RecyclerView.AdapterDataObserver {

    TextView textView;
    RecyclerView.Adapter adapter;

    public EmptyStateObserver(TextView textView, RecyclerView.Adapter adapter) {
        this.textView = textView;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateEmptyState();
    }

    void updateEmptyState() {
        // GONE rather than INVISIBLE releases the text view's space to the list while items exist.
        textView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}

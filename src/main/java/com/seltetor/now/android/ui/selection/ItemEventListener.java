package com.seltetor.now.android.ui.selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for the focus and click events of a list's items.
 */
public interface ItemEventListener<T extends RecyclerView.ViewHolder> extends ItemSelectionListener<T> {

    void onItemFocused(T holder, Object item);

    void onItemClicked(T holder, Object item);

    @Override
    default void onFocused(T holder, Object data) {
        onItemFocused(holder, data);
    }

    @Override
    default void onClicked(T holder, Object data) {
        onItemClicked(holder, data);
    }
}

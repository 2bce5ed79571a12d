package com.seltetor.now.android.ui.selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for menu-like lists: focus on an item reports it as focused, a click selects it.
 */
public interface SelectionListener<T extends RecyclerView.ViewHolder> extends ItemSelectionListener<T> {

    void onMenuFocused(T holder, Object payload);

    void onMenuSelected(T holder, Object payload);

    @Override
    default void onFocused(T holder, Object data) {
        onMenuFocused(holder, data);
    }

    @Override
    default void onClicked(T holder, Object data) {
        onMenuSelected(holder, data);
    }
}

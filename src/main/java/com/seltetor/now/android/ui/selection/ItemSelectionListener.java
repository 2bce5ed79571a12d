package com.seltetor.now.android.ui.selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener that can be passed to {@link ItemCallbacks}
 */
public interface ItemSelectionListener<T extends RecyclerView.ViewHolder> {

    /**
     * Called before any selection change that the same focus event causes.
     */
    void onFocused(T holder, Object data);

    void onClicked(T holder, Object data);
}

package com.seltetor.now.android.ui.selection;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;
/**
 * Utility class that handles keeping track of focused and selected events
 * from the recycler view item views.
 * <p>Note: This class relies on the use of {@link RecyclerView.ViewHolder#getAdapterPosition()}
 * so make sure that the {@link RecyclerView.ViewHolder}s are not stale when calling
 * its callbacks</p>.
 */
public class ItemCallbacks<T extends RecyclerView.ViewHolder> {

    private ListAdapter adapter;
    private ItemSelectionListener<T> listener;
    /**
     * -1 means nothing is selected; notifications are always skipped for -1.
     */
    private int selectedIndex = -1;
    private boolean selectOnFocus;
    private RecyclerView recyclerView;

    ItemCallbacks(ListAdapter adapter, ItemSelectionListener<T> listener, boolean selectOnFocus) {
        this.adapter = adapter;
        this.listener = listener;
        this.selectOnFocus = selectOnFocus;
    }

    /**
     * Does the work needed when selecting a certain position.
     * <p>The adapter is notified of a change to the old and the new selected position
     * through {@link ListAdapter#notifyItemChanged(int)}</p>
     * <p>While the RecyclerView is computing a layout the notifications are posted,
     * as {@code notifyItemChanged} cannot be called at that time</p>
     *
     * @param newSelectedIndex the new selected index
     */
    private void updateSelection(int newSelectedIndex) {
        int oldSelectedIndex = selectedIndex;

        // Reselecting the current index sends no notifications.
        if (oldSelectedIndex == newSelectedIndex) return;

        Timber.v("notifySelectionChange: %s", newSelectedIndex);
        // The field is updated before any notification, including deferred ones, so rebinds
        // already see the new index.
        selectedIndex = newSelectedIndex;
        if (recyclerView != null && recyclerView.isComputingLayout()) {// computing layout
            Timber.v("Computing layout... need to delay notifyItemChanged");
            // The lambda captures the old and new indices, so a later selection change does not
            // alter which rows this post refreshes.
            recyclerView.post(() -> {
                if (oldSelectedIndex != -1) adapter.notifyItemChanged(oldSelectedIndex);
                if (newSelectedIndex != -1) adapter.notifyItemChanged(newSelectedIndex);
            });
        } else {
            if (oldSelectedIndex != -1) adapter.notifyItemChanged(oldSelectedIndex);
            if (selectedIndex != -1) adapter.notifyItemChanged(selectedIndex);
        }
    }

    public ItemSelectionListener<T> getListener() {
        return listener;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    public void onFocus(final T viewHolder, Object data) {
        if (listener != null) listener.onFocused(viewHolder, data);
        // In focus mode focus moves the selection and clicks only report. A stale holder yields
        // -1, which clears the selection.
        if (selectOnFocus) updateSelection(viewHolder.getAdapterPosition());
    }

    public void onClick(final T viewHolder, Object data) {
        if (listener != null) listener.onClicked(viewHolder, data);
        if (!selectOnFocus) updateSelection(viewHolder.getAdapterPosition());
    }

    void selectItem(int index, Object params) {
        // Only the upper bound is checked here.
        if (index >= adapter.getItemCount())
            throw new IndexOutOfBoundsException("Selected index: " + index + ", adapter size: " + adapter.getItemCount());
        // recyclerView is set only through setRecyclerView; before that this call throws.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            Timber.e("setSelectedIndex: viewHolder does not exist yet. Make sure you post this method, so that adapter has time to create ViewHolder");
        } else {
            // This goes through the click path, so the listener is told, but the selection moves
            // only when selectOnFocus is false.
            onClick((T) viewHolder, params);
        }
    }

    public void setListener(ItemSelectionListener<T> listener) {
        this.listener = listener;
    }

    void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    void setSelectOnFocus(boolean selectOnFocus) {
        this.selectOnFocus = selectOnFocus;
    }

    void setSelectedIndex(int position) {
        // -1 is accepted and clears the selection.
        if (position >= adapter.getItemCount() || position < -1)
            throw new IndexOutOfBoundsException("Selected index: " + position + ", adapter size: " + adapter.getItemCount());
        updateSelection(position);
    }


}

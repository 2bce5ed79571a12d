package com.seltetor.now.android.ui.selection;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter with built in support for single selection
 */
public abstract class DiffListAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    private ItemCallbacks<VH> itemCallbacks;

    protected DiffListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        // The adapter starts with no listener and in click mode.
        itemCallbacks = new ItemCallbacks(this, null, false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // ItemCallbacks needs the RecyclerView to look up holders in selectItem and to defer
        // notifications during layout.
        itemCallbacks.setRecyclerView(recyclerView);
    }

    protected ItemCallbacks<VH> getItemCallbacks() {
        return itemCallbacks;
    }

    /**
     * Gets the adapter position that is currently selected
     *
     * @return the current selected index, -1 if none set yet
     */
    public int getSelectedIndex() {
        return itemCallbacks.getSelectedIndex();
    }

    /**
     * Method that allows you change the item selection index and notify adapter
     *
     * @param position the adapter and layout position. They should be the same
     *                 unless there were operations that change order e.g. remove
     * @throws IndexOutOfBoundsException If position is out of bounds
     */
    public void selectItem(final int position, Object data) {
        // This acts like a user click: the listener is called, and the index changes only in CLICK
        // mode.
        itemCallbacks.selectItem(position, data);
    }

    public void setSelectionListener(ItemSelectionListener<VH> listener) {
        itemCallbacks.setListener(listener);
    }

    /**
     * @param index the current selected index
     * @throws IndexOutOfBoundsException if <code>index</code> is out of bounds,
     *                                   unless its -1 which represents the selection being cleared
     */
    public void setSelectedIndex(int index) {
        // Unlike selectItem, this never calls the listener and ignores the selection mode.
        itemCallbacks.setSelectedIndex(index);
    }

    public void setSelectionMode(SelectionMode mode) {
        // CLICK moves the selection on clicks, FOCUS moves it on focus.
        switch (mode) {
            case CLICK:
                itemCallbacks.setSelectOnFocus(false);
                break;
            case FOCUS:
                itemCallbacks.setSelectOnFocus(true);
                break;
        }
    }

    public enum SelectionMode {
        CLICK,
        FOCUS
    }

}

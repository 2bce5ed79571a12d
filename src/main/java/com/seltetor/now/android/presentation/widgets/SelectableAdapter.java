/*
 * Base list adapter that tracks one selected row and one focused row. Each created view holder
 * gets four internal listeners. A click reported through either click listener moves the selection
 * and then calls the matching outside listener. The two focus listeners record the focused
 * position and whether the primary or the secondary focus path reported it. setSelectedPosition
 * redraws the old and new rows, posting the redraw when the RecyclerView is busy laying out.
 */
package com.seltetor.now.android.presentation.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.listholders.ListenerViewHolder;

public abstract class SelectableAdapter<T, VH extends ListenerViewHolder<VH>>
        extends ListAdapter<T, VH> {
    private RecyclerView recyclerView;
    /**
     * Adapter positions; -1 means no row is selected or focused.
     */
    private int selectedPosition = -1;
    private int focusedPosition = -1;
    /**
     * Records which focus listener last reported a gain; hasPrimaryFocus and hasSecondaryFocus
     * combine it with focusedPosition.
     */
    private boolean primaryFocus = true;

    private ItemActionListener<VH> selectListener = null;
    private ItemActionListener<VH> longSelectListener = null;
    private ItemActionListener<VH> internalSelectListener = new ItemActionListener<VH>() {
        @Override
        public boolean onItemLongClick(VH item) {
            timber.log.Timber.d("onLongSelected: %s", item.getAdapterPosition());
            if (selectListener != null) {
                return selectListener.onItemLongClick(item);
            }
            return false;
        }

        @Override
        public void onItemClick(VH item) {
            timber.log.Timber.d("onSelected: %s", item.getAdapterPosition());
            // Selection moves before the outside listener runs, so the listener already sees the
            // new value from getSelectedPosition.
            setSelectedPosition(item.getAdapterPosition());
            if (selectListener != null) {
                selectListener.onItemClick(item);
            }
        }
    };

    private ItemActionListener<VH> internalLongSelectListener = new ItemActionListener<VH>() {
        @Override
        public boolean onItemLongClick(VH item) {
            timber.log.Timber.d("onLongSelected: %s", item.getAdapterPosition());
            if (longSelectListener != null) {
                return longSelectListener.onItemLongClick(item);
            }
            return false;
        }

        @Override
        public void onItemClick(VH item) {
            timber.log.Timber.d("onSelected: %s", item.getAdapterPosition());
            setSelectedPosition(item.getAdapterPosition());
            if (longSelectListener != null) {
                longSelectListener.onItemClick(item);
            }
        }
    };

    private OnItemFocusChangeListener<VH> focusListener = null;
    private OnItemFocusChangeListener<VH> secondaryFocusListener = null;
    private OnItemFocusChangeListener<VH> internalFocusListener = new OnItemFocusChangeListener<VH>() {
        @Override
        public void onFocusChanged(VH viewHolder, final View v, boolean focused) {
            timber.log.Timber.d("onFocusChanged, position: %s, hasFocus: %s, old focus position: %s",
                    viewHolder.getAdapterPosition(),
                    focused,
                    focusedPosition);

            int newFocus = viewHolder.getAdapterPosition();

            // A focus loss resets the position to -1 whatever row reported it, but leaves
            // primaryFocus as it was; with no focused row, both focus queries return false.
            if (focused) {
                focusedPosition = newFocus;
                primaryFocus = true;
            } else {
                focusedPosition = -1;
            }
            if (focusListener != null) {
                focusListener.onFocusChanged(viewHolder, v, focused);
            }
        }
    };

    private OnItemFocusChangeListener<VH> internalSecondaryFocusListener = new OnItemFocusChangeListener<VH>() {
        @Override
        public void onFocusChanged(VH viewHolder, final View v, boolean focused) {
            timber.log.Timber.d("onFocusChanged, position: %s, hasFocus: %s, old focus position: %s",
                    viewHolder.getAdapterPosition(),
                    focused,
                    focusedPosition);

            int newFocus = viewHolder.getAdapterPosition();

            if (focused) {
                focusedPosition = newFocus;
                // E.g. a secondary focus gain at position 3 leaves focusedPosition 3 and
                // primaryFocus false, so hasSecondaryFocus returns true and hasPrimaryFocus
                // returns false.
                primaryFocus = false;
            } else {
                focusedPosition = -1;
            }
            if (secondaryFocusListener != null) {
                secondaryFocusListener.onFocusChanged(viewHolder, v, focused);
            }

        }
    };

    /**
     * NO_POSITION is -1, so the initial "no selection" value never triggers a notify. Without an
     * attached recyclerView (null before attach and after detach) the notify runs inline.
     */
    private void notifyItemChangedIfNeeded(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (recyclerView == null || !recyclerView.isComputingLayout()) {
            this.notifyItemChanged(position);
        } else {
            // When isComputingLayout() reports true, the notify is posted to run later instead of being called
            // inline.
            recyclerView.post(() -> this.notifyItemChanged(position));
        }
    }

    protected SelectableAdapter(androidx.recyclerview.widget.DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /**
     * True only while a row is focused and the primary listener reported that focus.
     */
    public boolean hasPrimaryFocus() {
        return focusedPosition != -1 && primaryFocus;
    }

    public boolean hasSecondaryFocus() {
        return focusedPosition != -1 && !primaryFocus;
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The subclass builds the holder, and the adapter then wires its own listeners, so outside
        // listeners are reached only through the setters below.
        VH vh = createItemViewHolder(parent, viewType);
        vh.setFocusListener(internalFocusListener);
        vh.setItemListener(internalSelectListener);

        vh.setSecondaryFocusListener(internalSecondaryFocusListener);
        vh.setClickListener(internalLongSelectListener);

        return vh;
    }

    /**
     * Subclasses can return false to make setSelectedPosition, and so every click's selection
     * change, do nothing.
     */
    protected boolean isSelectionEnabled() {
        return true;
    }

    public void setFocusListener(OnItemFocusChangeListener<VH> listener) {
        focusListener = listener;
    }

    public void setSecondaryFocusListener(OnItemFocusChangeListener<VH> listener) {
        secondaryFocusListener = listener;
    }

    public void setSelectListener(ItemActionListener<VH> selectListener) {
        this.selectListener = selectListener;
    }

    public void setLongSelectListener(ItemActionListener<VH> longSelectListener) {
        this.longSelectListener = longSelectListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (!isSelectionEnabled()) {
            return;
        }
        // Setting the same position again triggers no redraw.
        if (this.selectedPosition == selectedPosition) {
            return;
        }

        int oldSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // Both rows are redrawn so the old one loses its selected look and the new one gains it;
        // e.g. moving from 2 to 5 notifies 2 then 5, and setting -1 from 2 notifies only 2.
        notifyItemChangedIfNeeded(oldSelected);
        notifyItemChangedIfNeeded(selectedPosition);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the superclass call, so later notifies run inline instead of being posted
        // to a detached view.
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

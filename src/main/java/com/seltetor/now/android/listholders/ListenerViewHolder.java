package com.seltetor.now.android.listholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener;

/**
 * Utility class for creating ViewHoldera that can be passed click listeners and be used in RecyclerView adapters
 */
public class ListenerViewHolder<T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {

    /**
     * itemListener drives this holder's own onClick and onLongClick. clickListener is reached only
     * through getClickHandler, so a child view can report to a different listener than the root.
     */
    private ItemActionListener<T> itemListener;
    private OnItemFocusChangeListener<T> focusListener;

    private ItemActionListener<T> clickListener;
    private OnItemFocusChangeListener<T> secondaryFocusListener;

    public ListenerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * This handler is a separate object so it can be attached to any child view. It still reports
     * the holder, not the view, and clicks do nothing until setClickListener is called.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick((T) ListenerViewHolder.this);
            }
        }
    };

    public View.OnClickListener getClickHandler() {
        return clickHandler;
    }

    /**
     * This handler notifies only secondaryFocusListener. The holder's own onFocusChange notifies
     * focusListener, so two views can be tracked apart.
     */
    private View.OnFocusChangeListener focusHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (secondaryFocusListener != null) {
                secondaryFocusListener.onFocusChanged((T) ListenerViewHolder.this, v, hasFocus);
            }
        }
    };

    public View.OnFocusChangeListener getFocusHandler() {
        return focusHandler;
    }

    /**
     * @param focusListener listener to handle focus changed to the item of the current view holder.
     */
    public void setFocusListener(OnItemFocusChangeListener<T> focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * @param secondaryFocusListener listener to handle focus changed to the item of the current view holder.
     */
    public void setSecondaryFocusListener(OnItemFocusChangeListener<T> secondaryFocusListener) {
        this.secondaryFocusListener = secondaryFocusListener;
    }

    /**
     * @param itemListener listener to handle events occurring on the item of the current view holder.
     */
    public void setItemListener(ItemActionListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * @param itemListener listener to handle events occurring on the item of the current view holder.
     */
    public void setClickListener(ItemActionListener<T> itemListener) {
        this.clickListener = itemListener;
    }

    /**
     * The cast to T is unchecked, so T must be the concrete subclass of this holder.
     */
    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            itemListener.onItemClick((T) this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusListener != null) {
            focusListener.onFocusChanged((T) this, v, hasFocus);
        }
    }

    /**
     * Returning false when no listener is set leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (itemListener != null) {
            return itemListener.onItemLongClick((T) this);
        }
        return false;
    }
}

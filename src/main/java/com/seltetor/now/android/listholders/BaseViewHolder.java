/*
 * Base RecyclerView holder that forwards click, long-click and focus events from its item views to
 * listeners given at construction, passing itself cast to the subclass type T. Subclasses register
 * the holder as the View listener on their root, so the overridden callbacks below are the single
 * dispatch point. Which listeners are present depends on which constructor was used.
 */
package com.seltetor.now.android.listholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener;

import app.resources.shared.values.AppStrings;

public class BaseViewHolder <T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {

    public interface OnItemSelectedListener<T> {
        void onItemSelect(T holder);

        boolean onItemLongSelect(T holder);
    }

    public interface OnOverflowClickListener<T> {
        void onOverflowClick(T  holder);
    }

    private OnItemSelectedListener<T> onSelectedListener;
    private OnOverflowClickListener<T> overFlowClickListener;
    private OnItemFocusChangeListener<T> onFocusChangeListener;

    public BaseViewHolder(View itemView, OnItemSelectedListener<T> listener) {
        super(itemView);
        this.onSelectedListener = listener;
    }

    public BaseViewHolder(View itemView, OnItemSelectedListener<T> listener, OnOverflowClickListener<T> clickListener) {
        super(itemView);
        this.onSelectedListener = listener;
        this.overFlowClickListener = clickListener;
    }

    public BaseViewHolder(View root, OnItemSelectedListener<T> listener, OnItemFocusChangeListener<T> onFocusChangeListener) {
        super(root);
        this.onSelectedListener = listener;
        this.onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched only when a selection listener exists. A view tagged
        // AppStrings.pop_up_menu goes to the overflow listener instead of onItemSelect, and the
        // early return keeps both from firing for one click.
        if (onSelectedListener != null) {
            if(v.getTag() != null && v.getTag().equals(AppStrings.pop_up_menu)){
                overFlowClickListener.onOverflowClick((T) this);
                return;
            }
            onSelectedListener.onItemSelect((T) this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChanged((T) this, v, hasFocus);
        }
    }

    /**
     * Returning true consumes the long press; with no selection listener it returns false so the
     * platform treats the press as unhandled.
     */
    @Override
    public boolean onLongClick(View v) {
        if (onSelectedListener != null) {
            return onSelectedListener.onItemLongSelect((T) this);
        }
        return false;
    }
}

/*
 * Callback a view holder uses to report that one of its views gained or lost focus.
 */
package com.seltetor.now.android.presentation.widgets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemFocusChangeListener<VH extends RecyclerView.ViewHolder> {
    void onFocusChanged(VH viewHolder, final View v, boolean hasFocus);
}

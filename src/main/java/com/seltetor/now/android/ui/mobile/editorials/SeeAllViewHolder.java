package com.seltetor.now.android.ui.mobile.editorials;

import android.view.View;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

/**
 * A see-all row with no content of its own: bind only tags the view with its item, and a click on
 * the row reaches the listener given to the superclass.
 */
public class SeeAllViewHolder extends BaseViewHolder<SeeAllViewHolder> {

    public SeeAllViewHolder(View itemView, OnItemSelectedListener<SeeAllViewHolder> listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);
    }

    public void bind(EditorialItem item) {
        itemView.setTag(item);
    }
}

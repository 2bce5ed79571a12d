/*
 * Holds a season label view plus a public season field for callers, and registers itself so clicks
 * reach the selection listener through the base class.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.TextView;

import com.seltetor.now.android.pojos.SeasonItem;

import app.resources.shared.values.AppIds;

public class SeasonViewHolder extends BaseViewHolder<SeasonViewHolder> {
    public TextView seasonText;
    public SeasonItem season;

    public SeasonViewHolder(View root, OnItemSelectedListener<SeasonViewHolder> listener) {
        super(root, listener);
        this.seasonText = (TextView) root.findViewById(AppIds.season_textview);
        root.setOnClickListener(this);
    }

}

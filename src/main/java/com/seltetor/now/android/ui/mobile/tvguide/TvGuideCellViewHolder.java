/*
 * Caches the container, title, time and info icon views of one guide cell for TvGuideAdapter to
 * fill, and makes itself the click handler of the whole item, while the selection listener goes to
 * BaseViewHolder.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetor.now.android.listholders.BaseViewHolder;

import app.ui.res.tvguide.AppIds;

public class TvGuideCellViewHolder extends BaseViewHolder<TvGuideCellViewHolder> {
    public ViewGroup cellContainer;
    public TextView titleView, timeView;
    public ImageView infoIcon;

    public TvGuideCellViewHolder(View itemView, OnItemSelectedListener<TvGuideCellViewHolder> itemSelectedListener) {
        super(itemView, itemSelectedListener);
        cellContainer = (ViewGroup) itemView.findViewById(AppIds.CellHolder);
        titleView = (TextView) itemView.findViewById(AppIds.cellTitle);
        timeView = (TextView) itemView.findViewById(AppIds.cellTime);
        infoIcon = (ImageView) itemView.findViewById(AppIds.tv_guide_info_icon_image);
        itemView.setOnClickListener(this);
    }
}

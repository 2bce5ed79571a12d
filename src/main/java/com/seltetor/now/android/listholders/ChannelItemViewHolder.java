/*
 * Holds a channel grid cell's logo and number views plus public channel fields for callers to
 * fill. This constructor wires only long presses to the base dispatch, so the holder reports
 * onItemLongSelect but is not registered for clicks.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetor.now.android.pojos.ChannelItem;

import app.resources.shared.values.AppIds;

public class ChannelItemViewHolder extends BaseViewHolder<ChannelItemViewHolder> {

    public String channelId;
    public ImageView logoImage;
    public TextView numberText;
    public ChannelItem channel;

    public ChannelItemViewHolder(View root, OnItemSelectedListener<ChannelItemViewHolder> listener) {
        super(root, listener);
        logoImage = (ImageView) root.findViewById(AppIds.gridChannelCellImg);
        numberText = (TextView) root.findViewById(AppIds.gridChannelCellNum);
        root.setOnLongClickListener(this);
    }
}

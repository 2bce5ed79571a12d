/*
 * Row holder for the channel list. It looks up the logo, number and underline views once and
 * registers itself as the row's click handler, while the adapter writes the bound item and its
 * logo URL into the public fields.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.ChannelItem;

import app.shared.ui.res.AppIds;

public class ChannelViewHolder extends BaseViewHolder<ChannelViewHolder> {

    /**
     * Last logo URL bound here, which the list adapter compares to decide on a crossfade.
     */
    public String logoUrl;
    public ImageView logoView;
    public TextView numberView;
    public View rootView;

    public ChannelItem item;
    public View underline;

    public ChannelViewHolder(View itemView, OnItemSelectedListener<ChannelViewHolder> clickListener) {
        super(itemView, clickListener);
        rootView = itemView;
        logoView = itemView.findViewById(AppIds.listViewChannelImage);
        numberView = itemView.findViewById(AppIds.listViewChannelNumber);
        underline = itemView.findViewById(AppIds.channel_item_underline);

        itemView.setOnClickListener(this);
    }
}

/*
 * Feeds channel cells into a grid, and ListAdapter diffs each submitted list with
 * ChannelDiffCallback. Each bound cell shows the channel number, with
 * ViewUtils.setVisibilityByCount deciding its visibility from that number, and a logo loaded
 * through Glide. The holder remembers the last URL it loaded, so rebinding a recycled cell to the
 * same logo skips the request.
 */
package com.seltetor.now.android.channels.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.ChannelItemViewHolder;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.utils.ViewUtils;

import app.shared.ui.res.AppLayouts;

public class ChannelGridAdapter extends ListAdapter<ChannelItem, ChannelItemViewHolder> {
    /**
     * Package-private and read only in onCreateViewHolder, so assigning it later reaches only
     * holders created afterwards.
     */
    BaseViewHolder.OnItemSelectedListener<ChannelItemViewHolder> clickListener;

    public ChannelGridAdapter() {
        super(new ChannelDiffCallback());
    }

    @Override
    public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppLayouts.list_item_tv_guide_grid_channel_cell, parent, false);

        return new ChannelItemViewHolder(itemView, clickListener);
    }

    public String getChannelId(int position){
        // Only the upper bound is checked: position 5 in a 5-item list throws
        // IllegalArgumentException.
        if (position >= getItemCount())
            throw new IllegalArgumentException("wtf are you doing? O_o");
        ChannelItem channel =  getItem(position);
        return channel.getId();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelItemViewHolder holder, int position) {
        ChannelItem channel =  getItem(position);
        holder.numberText.setText(String.valueOf(channel.getNumber()));

        ViewUtils.setVisibilityByCount(holder.numberText, channel.getNumber());

        String logoUrl = channel.getLogoUrl();
        // holder.channelId stores the logo URL last loaded into this holder, not an id. When a
        // recycled holder gets a channel with the same URL, the Glide call is skipped and the
        // image stays.
        if (!TextUtils.equals(logoUrl, holder.channelId)) {
            Glide.with(holder.logoImage.getContext())
                    .load(logoUrl)
                    .into(holder.logoImage);
            holder.channelId = logoUrl;
        }

        // Keeps the bound item on the holder, which is the object listeners receive.
        holder.channel = channel;
    }
}

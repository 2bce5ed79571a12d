/*
 * Shows a short row of channel shortcuts with a number and a logo, and setChannels replaces the
 * whole list. Logos load through GlideAccessor with a crossfade, but only when the holder's
 * remembered URL differs from the new one, so rebinding a holder to the same logo leaves the image
 * in place. The listener is fixed at construction and handed to every holder.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.utils.ViewUtils;

import app.shared.ui.res.AppIds;
import app.shared.ui.res.AppLayouts;

import java.util.ArrayList;
import java.util.List;

public class QuickChannelAdapter extends RecyclerView.Adapter<QuickChannelAdapter.QuickChannelViewHolder> {
    private List<ChannelItem> channels = new ArrayList<>();
    /**
     * Raw type, final, and passed unchanged to each holder.
     */
    private final BaseViewHolder.OnItemSelectedListener clickListener;

    public QuickChannelAdapter(final BaseViewHolder.OnItemSelectedListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public QuickChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppLayouts.list_item_tv_guide_quick_channel, parent, false);
        return new QuickChannelViewHolder(itemView, clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list from setChannels(null) counts as zero rows.
        return channels != null ? channels.size() : 0;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull QuickChannelViewHolder holder, int position) {
        ChannelItem item = channels.get(position);
        holder.numberView.setText(String.valueOf(item.getNumber()));

        ViewUtils.setVisibilityByCount(holder.numberView, item.getNumber());

        // A holder with no remembered URL always loads. A null new URL never matches, so it loads
        // again on each bind. A holder that last showed URL a and is rebound to a skips the
        // request.
        if (holder.logoUrl == null || !holder.logoUrl.equals(item.getLogoUrl())) {
            GlideAccessor.getForContext(holder.logoView.getContext())
                    .load(item.getLogoUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.logoView);
        }
        holder.item = item;
        // Updated after the check, so the next bind compares against this channel's URL.
        holder.logoUrl = item.getLogoUrl();
    }

    /**
     * Holder for the logo and number views, the bound channel and its last logo URL; it is its own
     * click handler.
     */
    public static class QuickChannelViewHolder extends BaseViewHolder<QuickChannelViewHolder> {
        public String logoUrl;
        public ImageView logoView;
        public TextView numberView;

        public ChannelItem item;

        public QuickChannelViewHolder(View itemView, OnItemSelectedListener<QuickChannelViewHolder> clickListener) {
            super(itemView, clickListener);
            logoView = itemView.findViewById(AppIds.listViewChannelImage);
            numberView = itemView.findViewById(AppIds.listViewChannelNumber);
            itemView.setOnClickListener(this);
        }
    }
}

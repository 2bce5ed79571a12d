/*
 * Tells a DiffUtil-based list whether two channel entries are the same item and whether their
 * visible fields changed, so only changed rows are rebound. Identity is the channel id; the
 * content check covers streamability, number, logo URL and current event.
 */
package com.seltetor.now.android.channels.adapters;

import androidx.annotation.NonNull;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.utils.EventUtils;

public class ChannelDiffCallback extends androidx.recyclerview.widget.DiffUtil.ItemCallback<ChannelItem> {
    @Override
    public boolean areContentsTheSame(@NonNull ChannelItem oldItem, @NonNull ChannelItem newItem) {
        // Only these four fields are compared; the id is left to areItemsTheSame.
        return oldItem.isStreamable() == newItem.isStreamable() &&
                oldItem.getNumber() == newItem.getNumber() &&
                StringUtils.equalsNullSafe(oldItem.getLogoUrl(), newItem.getLogoUrl()) &&
                EventUtils.areEqual(oldItem.getCurrentEvent(), newItem.getCurrentEvent());
    }

    @Override
    public boolean areItemsTheSame(@NonNull ChannelItem oldItem, @NonNull ChannelItem newItem) {
        // getId() must be non-null on the old item, or equals throws.
        return oldItem.getId().equals(newItem.getId());
    }
}

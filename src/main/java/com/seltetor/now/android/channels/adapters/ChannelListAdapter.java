/*
 * Shows a list of channels with a highlighted selection, holding the list directly instead of
 * diffing it. setChannels replaces the list and redraws every row unless hasSameChannels finds an
 * equal list. setSelectedPosition and selectChannelById move the highlight and refresh only the
 * old and new rows. Binding draws the number, the logo and an underline whose drawable marks the
 * selected position. The long-click listener given to the constructor is attached to every row's
 * root view.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.utils.ViewUtils;

import app.shared.ui.res.AppDrawables;
import app.shared.ui.res.AppLayouts;
import app.shared.ui.res.PaletteColors;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelViewHolder> {
    /**
     * Underline drawable for the selected row; blackDrawable below is used for every other row.
     * Both are loaded once in the constructor.
     */
    private Drawable primaryDrawable;
    private Drawable blackDrawable;
    private List<ChannelItem> channels;
    /**
     * Defaults to 0, so row 0 is underlined before any selection is made.
     */
    private int selectedPosition;
    private String selectedId;
    /**
     * Raw type, read only in onCreateViewHolder, so setClickListener must be called before rows
     * are inflated to reach them.
     */
    private BaseViewHolder.OnItemSelectedListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ChannelListAdapter(Context context, View.OnLongClickListener eventAlertClickListener, List<ChannelItem> channelItems) {
        channels = channelItems;
        primaryDrawable = context.getResources().getDrawable(PaletteColors.app_primary_color);
        blackDrawable = context.getResources().getDrawable(AppDrawables.tv_guide_black);
        longClickListener = eventAlertClickListener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppLayouts.list_item_channel_cell_listview, parent, false);
        return new ChannelViewHolder(itemView, clickListener);
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    public void setChannels(List<ChannelItem> channelList) {
        // An equal list makes this a no-op: neither the field nor the view is refreshed.
        if(hasSameChannels(channelList)){
            return;
        }
        this.channels = channelList;
        notifyDataSetChanged();
    }

    public boolean hasSameChannels(List<ChannelItem> channelList){
        if(channelList == null){
            return false;
        }
        // An empty or absent current list never counts as the same, so setting an empty list over
        // an empty one still notifies.
        if(channels == null || channels.size() == 0){
            return false;
        }
        if(channels.size() != channelList.size()){
            return false;
        }
        for(int i = 0; i < channelList.size(); i++){
            // Compares in order with ChannelItem.equals, so the same channels in a different order
            // count as different.
            if(!channels.get(i).equals(channelList.get(i))){
                return false;
            }
        }
        return true;
    }

    public void setClickListener(BaseViewHolder.OnItemSelectedListener<ChannelViewHolder> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        ChannelItem item = channels.get(position);
        holder.numberView.setText(String.valueOf(item.getNumber()));

        ViewUtils.setVisibilityByCount(holder.numberView, item.getNumber());
        holder.rootView.setOnLongClickListener(longClickListener);

        boolean logoChanged = !TextUtils.equals(item.getLogoUrl(), holder.logoUrl);
        RequestBuilder<Drawable> glide = Glide.with(holder.logoView.getContext())
                .load(item.getLogoUrl());
        // The withCrossFade() option is added only when the URL differs from the one this holder last
        // showed.
        if (logoChanged) {
            glide.transition(DrawableTransitionOptions.withCrossFade()).into(holder.logoView);
        } else {
            glide.into(holder.logoView);
        }
        holder.item = item;
        // Remembered so the next bind of this holder can tell whether the logo URL changed.
        holder.logoUrl = item.getLogoUrl();

        holder.underline.setBackground(position == selectedPosition ? primaryDrawable : blackDrawable);
    }

    public void setSelectedPosition(int position) {
        // An empty or absent list forces the no-selection path, whatever position was passed.
        if (channels == null || channels.size() == 0) {
            position = -1;
        }
        int previousSelectedPosition = selectedPosition;

        if (position == -1) {
            // With no selection, selectedId is cleared but the highlight index is set to 0, so row
            // 0 keeps the selected underline.
            selectedPosition = 0;
            selectedId = null;
        } else {
            selectedPosition = position;
            // position must be a valid index into channels; no bounds check is made here.
            selectedId = channels.get(position).getId();
        }

        // Once execution gets here, both indices are zero or more, so both rows are refreshed.
        // When old and new are equal, the same row is notified twice.
        if (previousSelectedPosition >= 0) {
            notifyItemChanged(previousSelectedPosition);
        }

        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns true only when an item with this exact id is found, and selects the first match. A
     * null or empty id, or no list, returns false and leaves the selection unchanged.
     */
    public boolean selectChannelById(String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            return false;
        }
        if (channels == null) {
            return false;
        }
        for (int i = 0; i < channels.size(); i++) {
            // Every item id checked must be non-null, since equals is called on it.
            if (channels.get(i).getId().equals(channelId)) {
                setSelectedPosition(i);
                return true;
            }
        }
        return false;
    }

    public String getSelectedId() {
        return selectedId;
    }
}

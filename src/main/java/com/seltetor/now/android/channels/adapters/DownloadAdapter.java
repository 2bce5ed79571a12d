/*
 * Lists downloads as video posters, binding each row from the DownloadView's download object. The
 * adapter is every holder's listener and forwards taps and long presses to whichever listener is
 * set at that moment, so setClickListener can be called after rows already exist.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.VideoViewHolder;
import com.seltetor.now.android.model.DownloadView;

import app.shared.ui.res.AppLayouts;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<VideoViewHolder> implements BaseViewHolder.OnItemSelectedListener<VideoViewHolder> {
    private BaseViewHolder.OnItemSelectedListener<VideoViewHolder> clickListener;
    private List<DownloadView> items;

    public DownloadAdapter(List<DownloadView> items) {
        setItems(items);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(AppLayouts.kids_list_item_video_poster, parent, false);
        // The holder reports to the adapter, which forwards to the current listener.
        return new VideoViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(items.get(position).getDownloadPOJO());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<DownloadView> items) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null. A
        // non-null list is kept by reference, not copied.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public  void setClickListener(BaseViewHolder.OnItemSelectedListener<VideoViewHolder> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemSelect(VideoViewHolder holder) {
        // With no listener set, a tap is dropped.
        if(clickListener != null)
            clickListener.onItemSelect(holder);
    }

    @Override
    public boolean onItemLongSelect(VideoViewHolder holder) {
        // A long press counts as handled only when a listener is set and that listener returns
        // true.
        return clickListener != null && clickListener.onItemLongSelect(holder);
    }
}

/*
 * Shows editorial items through a ListAdapter whose diff treats items with equal titles as the
 * same entry and uses equals to decide whether a row must be rebound. The initial list is
 * submitted from the constructor. Holders report taps to the adapter, which forwards them to the
 * current listener, and long presses are never reported as handled.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.EditorialChannelViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

import app.shared.ui.res.AppLayouts;

import java.util.List;
import java.util.Objects;

public class EditorialAdapter extends ListAdapter<EditorialItem, EditorialChannelViewHolder> implements BaseViewHolder.OnItemSelectedListener<EditorialChannelViewHolder> {

    private BaseViewHolder.OnItemSelectedListener<EditorialChannelViewHolder> clickListener;

    public EditorialAdapter(List<EditorialItem> editorialItems) {
        super(new androidx.recyclerview.widget.DiffUtil.ItemCallback<EditorialItem>() {
            @Override
            public boolean areContentsTheSame(@NonNull EditorialItem oldItem, @NonNull EditorialItem newItem) {
                // Objects.equals relies on EditorialItem.equals. If that were identity equality,
                // every new instance would count as changed and be rebound.
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(@NonNull EditorialItem oldItem, @NonNull EditorialItem newItem) {
                // The title is the identity key, so getTitle() must be non-null. Two different
                // items that share a title are treated as one entry that moved or changed.
                return oldItem.getTitle().equals(newItem.getTitle());
            }
        });
        // Diffs against an empty list, so every item is inserted; a null list leaves the adapter
        // empty.
        submitList(editorialItems);
    }

    @NonNull
    @Override
    public EditorialChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppLayouts.editorial_channel_item, parent, false);

        // Holders report to the adapter, which forwards to whichever listener is set at click time.
        return new EditorialChannelViewHolder(itemView, this);
    }

    public void setClickListener(BaseViewHolder.OnItemSelectedListener<EditorialChannelViewHolder> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull EditorialChannelViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void onItemSelect(EditorialChannelViewHolder holder) {
        if (clickListener != null)
            clickListener.onItemSelect(holder);
    }

    @Override
    public boolean onItemLongSelect(EditorialChannelViewHolder holder) {
        // Long presses are never consumed, even when a listener is set.
        return false;
    }
}

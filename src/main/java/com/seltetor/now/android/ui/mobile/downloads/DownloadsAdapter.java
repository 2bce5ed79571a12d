/*
 * Feeds a RecyclerView with download rows. Each DownloadView's Download and disabled flag are
 * pushed into the row binding, while the three click listeners are attached once per holder when
 * it is created. Stable ids are on, and each item id is the hash of the server download id.
 * setItems swaps the list and lets DiffUtil work out the changes: rows are matched by server id,
 * and matched rows are rebound only when state, description, progress or byte counts differ.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.repository.realm.data.Download;

import app.mobile.downloads.ui.Layouts;

import java.util.ArrayList;
import java.util.List;

class DownloadsAdapter extends RecyclerView.Adapter<DownloadViewHolder>
{
	/**
	 * Never null: both the constructor and setItems replace a null list with an empty one, so
	 * getItemCount and the diff can call size directly.
	 */
	private List<DownloadView> items;

    private final View.OnClickListener deleteListener;

    private final View.OnClickListener statusListener;

    private final View.OnClickListener actionListener;

    DownloadsAdapter(List<DownloadView> items, Context context,
                     View.OnClickListener deleteListener,
                     View.OnClickListener statusListener, View.OnClickListener actionListener)
    {
        this.items = nonNullList(items);
        this.deleteListener = deleteListener;
        this.statusListener = statusListener;
        this.actionListener = actionListener;
        // Set in the constructor, before the fragment attaches the adapter, because RecyclerView
        // rejects changing this once observers are registered; with it on, getItemId keeps rows
        // matched across data changes.
        this.setHasStableIds(true);
    }

    private List<DownloadView> nonNullList(List<DownloadView> items)
    {
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position)
    {
        final DownloadView view = items.get(position);
        final Download download = view.getDownloadPOJO();
        holder.getBinding().setDownload(download);
        holder.getBinding().setPaused(view.isDisabled());
        // Applies the new values now instead of on the next frame, so a recycled row does not
        // briefly show the previous download.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(Layouts.list_item_download, parent, false);
        DownloadViewHolder holder = new DownloadViewHolder(view);

        // Listeners are set here rather than in onBindViewHolder because every row shares them;
        // the handlers in the fragment read the row's Download from the clicked view's tag.
        holder.getBinding().setOnPrimaryClick(actionListener);
        holder.getBinding().setOnIconClick(deleteListener);
        holder.getBinding().setOnPauseClick(statusListener);

        return holder;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The same server id string always yields the same long, so a download keeps its id when
        // its position in the list changes.
        return items.get(position).getDownloadPOJO().getDownloadServerId().hashCode();
    }

    public void setItems(List<DownloadView> newItems)
    {
        newItems = nonNullList(newItems);

        // The diff is computed against the old list before items is replaced; detectMoves is
        // false, so a reordered download is reported as a removal plus an insertion rather than a
        // move.
        androidx.recyclerview.widget.DiffUtil.DiffResult res = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(items, newItems), false);
        // items must point at the new list before dispatchUpdatesTo, because the notifications it
        // sends can lead to getItemCount and onBindViewHolder, which both read items.
        items = newItems;
        res.dispatchUpdatesTo(this);
    }

    private static class DiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback
    {

        List<DownloadView> newItems;

        List<DownloadView> oldItems;

        private DiffCallback(List<DownloadView> oldItems, List<DownloadView> newItems)
        {
            this.newItems = newItems;
            this.oldItems = oldItems;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            Download old = oldItems.get(oldItemPosition).getDownloadPOJO();
            Download inew = newItems.get(newItemPosition).getDownloadPOJO();

            // A row with the same server id is rebound only when one of these five values differs;
            // a change confined to other Download fields leaves the displayed row untouched.
            return old.getDownloadState() == inew.getDownloadState() &&
                    old.getStateDescription().equals(inew.getStateDescription()) &&
                    old.getProgress() == inew.getProgress() &&
                    old.getDownloadedBytes() == inew.getDownloadedBytes() &&
                    old.getDownloadSize() == inew.getDownloadSize();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            DownloadView old = oldItems.get(oldItemPosition);
            DownloadView inew = newItems.get(newItemPosition);
            // Identity is the server download id, the same value getItemId hashes, so DiffUtil and
            // the stable ids agree on which row is which.
            return old.getDownloadPOJO().getDownloadServerId()
                    .equals(inew.getDownloadPOJO().getDownloadServerId());
        }

        @Override
        public int getNewListSize()
        {
            return newItems.size();
        }

        @Override
        public int getOldListSize()
        {
            return oldItems.size();
        }
    }
}

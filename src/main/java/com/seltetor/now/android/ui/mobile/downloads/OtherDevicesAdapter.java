/*
 * Lists downloads from other devices as header rows and item rows, where each entry pairs a view
 * type with a UserDownload. The pair's first value is used as the view type. Type 0 inflates a
 * header layout held by DownloadDeviceViewHolder, and any other type inflates a row held by
 * OtherDeviceViewHolder; both bind the pair's UserDownload. setItems replaces the whole list and
 * redraws every row.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.model.UserDownload;

import app.mobile.downloads.ui.Layouts;

import java.util.List;

class OtherDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<Pair<Integer, UserDownload>> items;

    OtherDevicesAdapter(List<Pair<Integer, UserDownload>> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        // A null list, whether from the constructor or from clear, counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).first;
    }

    public void clear()
    {
        // No notify call follows, so the rows on screen change only at the next notification, such
        // as one sent by setItems.
        this.items = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Pair<Integer, UserDownload> item = items.get(position);
        // view type 1 is a regular item, anything else is the header
        if (getItemViewType(position) == 1)
        {
            OtherDeviceViewHolder itemHolder = (OtherDeviceViewHolder) holder;
            itemHolder.getBinding().setDownload(item.second);
        }
        else {
            DownloadDeviceViewHolder headerHolder = (DownloadDeviceViewHolder) holder;
            headerHolder.getBinding().setDownload(item.second);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (viewType == 0)
        {
            View upperView = LayoutInflater.from(parent.getContext()).inflate(Layouts.list_item_download_others_header,
                    parent, false);
            holder = new DownloadDeviceViewHolder(upperView);
        } else
        {
            View lowerView = LayoutInflater.from(parent.getContext()).inflate(Layouts.list_item_downloads_other_device,
                    parent, false);
            holder = new OtherDeviceViewHolder(lowerView);
        }

        return holder;
    }

    void setItems(List<Pair<Integer, UserDownload>> items)
    {
        this.items = items;
        // notifyDataSetChanged rebinds every row, with no diffing or item animation.
        notifyDataSetChanged();
    }
}

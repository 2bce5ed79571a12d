/*
 * Holds one inflated download row and the data binding attached to its view; the adapter sets the
 * row's download, paused flag and click handlers through getBinding.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.downloads.binding.UserDownloadItemBinding;

class DownloadViewHolder extends RecyclerView.ViewHolder
{
    UserDownloadItemBinding binding;

    DownloadViewHolder(View itemView)
    {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    public UserDownloadItemBinding getBinding()
    {
        return binding;
    }
}

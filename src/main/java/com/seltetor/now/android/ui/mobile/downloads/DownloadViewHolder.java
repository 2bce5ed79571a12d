package com.seltetor.now.android.ui.mobile.downloads;

import android.view.View;

import androidx.databinding.g_2;
import androidx.recyclerview.widget.RecyclerView;

import app.downloads.binding.UserDownloadItemBinding;

/**
 * Holds the data binding for one download row. It is created once per inflated row view.
 */
class DownloadViewHolder extends RecyclerView.c0
{
    UserDownloadItemBinding binding;

    DownloadViewHolder(View itemView)
    {
        super(itemView);
        binding = g_2.a(itemView);
    }

    public UserDownloadItemBinding getBinding()
    {
        return binding;
    }
}

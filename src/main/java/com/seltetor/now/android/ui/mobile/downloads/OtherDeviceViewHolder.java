/*
 * Holds one row of the other-devices list and its DownloadExpiryBinding, through which
 * OtherDevicesAdapter sets the row's UserDownload.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.downloads.binding.DownloadExpiryBinding;

class OtherDeviceViewHolder extends RecyclerView.ViewHolder{
    private DownloadExpiryBinding binding;

    OtherDeviceViewHolder(View itemView)
    {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    DownloadExpiryBinding getBinding()
    {
        return binding;
    }
}

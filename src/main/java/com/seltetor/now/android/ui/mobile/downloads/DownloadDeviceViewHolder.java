/*
 * Keeps one RecyclerView row whose view is bound once, in the constructor, to a data-binding
 * object that callers fetch through getBinding to fill the row.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.downloads.binding.DownloadDeviceBinding;

public class DownloadDeviceViewHolder extends RecyclerView.ViewHolder {

    private DownloadDeviceBinding binding;

    DownloadDeviceViewHolder(View view) {
        super(view);
        binding = DataBindingUtil.bind(view);
    }

    DownloadDeviceBinding getBinding() {
        return binding;
    }
}

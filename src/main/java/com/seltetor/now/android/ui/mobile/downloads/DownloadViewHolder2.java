package com.seltetor.now.android.ui.mobile.downloads;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.downloads.binding.DownloadDeviceBinding;

public class DownloadViewHolder2 extends RecyclerView.ViewHolder {

    private DownloadDeviceBinding binding;

    /**
     * One binding is made per holder in the constructor and reused on every bind.
     */
    DownloadViewHolder2(View view) {
        super(view);
        binding = DataBindingUtil.bind(view);
    }

    DownloadDeviceBinding getBinding() {
        return binding;
    }
}

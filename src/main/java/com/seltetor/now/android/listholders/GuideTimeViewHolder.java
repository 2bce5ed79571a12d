/*
 * Plain holder for a guide time-axis cell, exposing the time and AM/PM text views. It sets no
 * listeners, so the cells are not clickable through it.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.shared.values.AppIds;

public class GuideTimeViewHolder extends RecyclerView.ViewHolder {

    public TextView timeText;
    public TextView amPmText;

    public GuideTimeViewHolder(View root) {
        super(root);
        timeText = (TextView)root.findViewById(AppIds.timeTextView);
        amPmText = (TextView)root.findViewById(AppIds.tv_guide_time_am_pm);
    }

}

/*
 * Holds the weekday and day-with-month text views of a day cell and registers itself for clicks,
 * which the base class forwards to the selection listener.
 */
package com.seltetor.now.android.listholders;

import android.view.View;
import android.widget.TextView;

import app.resources.shared.values.AppIds;

public class DayViewHolder extends BaseViewHolder<DayViewHolder> {

    public TextView dayOfWeekText;
    public TextView dayWithMonthText;

    public DayViewHolder(View root, OnItemSelectedListener<DayViewHolder> listener) {
        super(root, listener);
        this.dayOfWeekText = (TextView) root.findViewById(AppIds.dayOfWeekTextView);
        this.dayWithMonthText = (TextView) root.findViewById(AppIds.dayWithMonthTextView);

        root.findViewById(AppIds.dayOfWeekDivider);
        root.setOnClickListener(this);
    }

}

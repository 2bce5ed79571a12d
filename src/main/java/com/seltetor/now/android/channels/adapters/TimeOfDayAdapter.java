package com.seltetor.now.android.channels.adapters;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.utils.ViewUtils;

import java.util.Locale;

/**
 * The guide grid's time header: one label per half hour of the day, from 00:00 to 23:30. Each
 * slot is as wide as 30 minutes of the grid (6 dp a minute, 8640 dp a day), so the header and the
 * grid scroll by the same offsets.
 */
public class TimeOfDayAdapter extends RecyclerView.Adapter<TimeOfDayAdapter.TimeViewHolder> {

    private static final int SLOT_MINUTES = 30;
    private static final int DP_PER_MINUTE = 6;

    @Override
    public int getItemCount() {
        return 24 * 60 / SLOT_MINUTES;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        int width = ViewUtils.dpToPx(parent.getContext(), SLOT_MINUTES * DP_PER_MINUTE);
        label.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return new TimeViewHolder(label);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        int minutes = position * SLOT_MINUTES;
        holder.label.setText(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TimeViewHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}

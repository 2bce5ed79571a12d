/*
 * Looks up a reminder row's child views once, when the row is created, so binding can reuse them.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.Ids;

class ReminderViewHolder extends RecyclerView.ViewHolder {

    TextView dateText;
    TextView titleText;
    ImageButton deleteButton;
    TextView timeText;
    TextView synopsisText;
    ImageView thumbnailImage;

    /**
     * The row's root view; ReminderAdapter sets the whole-row click listener on it.
     */
    View view;

    ReminderViewHolder(View view) {
        super(view);
        this.view = view;

        dateText = (TextView) view.findViewById(Ids.reminder_date);
        titleText = (TextView) view.findViewById(Ids.reminder_title);
        deleteButton = (ImageButton) view.findViewById(Ids.reminder_image_button_delete);
        timeText = (TextView) view.findViewById(Ids.text_view_time_reminder);
        synopsisText = (TextView) view.findViewById(Ids.reminder_synopsis);
        // No cast is needed because findViewById is generic here. The result is null if the layout
        // lacks this id, which ReminderAdapter checks.
        thumbnailImage = view.findViewById(Ids.image_view_thumbnail_event);
    }
}

/*
 * Displays reminders in a RecyclerView list and passes row actions to a host listener.
 * setReminders submits a list that ListAdapter diffs against the current one. onCreateViewHolder
 * inflates list_item_reminder rows, and onBindViewHolder fills them with title, start date, lead
 * time, synopsis and a Glide-loaded thumbnail. A delete tap cancels the scheduled reminder and
 * then reports the row position; a row tap reports the event id and the view.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.download.storage.ReminderScheduler;
import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.ReminderManager;

import java.util.List;

public class ReminderAdapter extends ListAdapter<Reminder, ReminderViewHolder> {

    private final DateFormatHelper dateFormatter = new DateFormatHelper();
    private final ReminderScheduler reminderScheduler;
    private final ReminderManager reminderManager;
    private OnReminderActionListener listener;
    private Context context;
    private RequestOptions requestOptions;

    public ReminderAdapter(Context context) {
        // Rows are matched by event id, and areContentsTheSame always returns false, so every
        // matched row is rebound after each submitList.
        super(new DiffUtil.ItemCallback<Reminder>() {
            @Override
            public boolean areContentsTheSame(Reminder oldItem, Reminder newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(Reminder oldItem, Reminder newItem) {
                return StringUtils.equalsNullSafe(oldItem.getEventId(), newItem.getEventId());
            }
        });
        this.context = context;
        reminderScheduler = new ReminderScheduler(context);
        reminderManager = new ReminderManager(context);
        // One vector drawable serves Glide as the placeholder while loading, the error image on
        // failure and the fallback when the URL is null.
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat placeholder = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), Drawables.ic_dstv_logo_mobile, null);
        requestOptions = new RequestOptions().placeholder(placeholder).error(placeholder).fallback(placeholder);
    }

    @Override
    public void onBindViewHolder(final ReminderViewHolder holder, int position) {
        final Reminder reminder = getItem(position);

        holder.titleText.setText(reminder.getEventTitle());
        holder.dateText.setText(dateFormatter.formatDayMonthYearTime(reminder.getEventStartTime()));
        // The lead time is converted to whole minutes before formatting.
        holder.timeText.setText(reminderManager.formatReminderBefore(reminder.getReminderBeforeTime().toMinutes()));
        holder.deleteButton.setOnClickListener(v -> {
            // The position is read at click time, because the bound position goes stale once
            // earlier rows move. A row that is no longer bound (NO_POSITION) ignores the tap.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The reminder is cancelled before the listener hears of it. The listener must be set
            // by now or this tap throws NullPointerException, and the row tap below has the same
            // need.
            reminderScheduler.cancelReminder(reminder);
            listener.onItemRemove(adapterPosition);
        });

        holder.view.setOnClickListener(view -> {
            listener.onReminderClick(reminder.getEventId(), view);
        });

        // Rows are recycled, so a reminder without an event id clears the synopsis and cancels any
        // image load; otherwise the previous row's content would stay visible.
        if (reminder.getEventId() != null) {
            holder.synopsisText.setText(reminder.getLongSynopsis());
            String eventImageThumb = reminder.getEventImageThumb();
            // thumbnailImage is null when the row layout has no such view, so both branches check
            // it.
            if (holder.thumbnailImage != null) {
                Glide.with(context).load(eventImageThumb).apply(requestOptions).into(holder.thumbnailImage);
            }
        } else {
            holder.synopsisText.setText(null);
            if (holder.thumbnailImage != null) {
                Glide.with(context).clear(holder.thumbnailImage);
            }
        }
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed for layout params.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.list_item_reminder, parent, false);

        return new ReminderViewHolder(view);
    }

    public void setListener(OnReminderActionListener listener) {
        this.listener = listener;
    }

    /** Shows these reminders (the list the host keeps and edits). */
    public void setReminders(List<Reminder> reminders) {
        // ListAdapter skips the update when the list passed in is the same instance it already
        // holds.
        submitList(reminders);
    }

    public interface OnReminderActionListener {

        /**
         * positionDeleted is the adapter position read at tap time.
         */
        void onItemRemove(int positionDeleted);

        void onReminderClick(String eventId, View view);
    }
}

/*
 * Shows a strip of eight days starting from the current moment, the first labelled as today and
 * the rest by weekday name, each with its day and month beneath. The adapter is the click listener
 * for its own holders. A click moves the selection, rebinds the two affected rows in bold or light
 * type, then reports the new index to the ChannelPositionListener. The initially selected index
 * comes from the constructor.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.DayViewHolder;
import com.seltetor.now.android.utils.DateFormatHelper;

import design.feature.app.R;

import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;

public class DayOfWeekAdapter extends RecyclerView.Adapter<DayViewHolder> implements BaseViewHolder.OnItemSelectedListener<DayViewHolder> {

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    /**
     * Fixed at eight entries at construction; a position is the offset in days from the moment the
     * adapter was built.
     */
    private ArrayList<ZonedDateTime> days = new ArrayList<>();
    private ChannelPositionListener listener;
    private final DateFormatHelper formatter;
    private String todayLabel;
    private int selectedIndex;

    public DayOfWeekAdapter(Context context, ChannelPositionListener listener, int selectedIndex) {
        this.boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
        this.lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        this.selectedIndex = 0;
        this.formatter = new DateFormatHelper();
        this.todayLabel = context.getString(R.string.today);
        ZonedDateTime startDay = ZonedDateTime.now();
        // Each entry keeps the current time of day shifted by i days, so for example i = 7 is
        // exactly one week from now.
        for (int i = 0; i < 8; i++) {
            days.add(startDay.plusDays(i));
        }
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        ZonedDateTime date = days.get(position);
        // Position 0 is today, so it shows the localized today string instead of a weekday name.
        if (position == 0) {
            holder.dayOfWeekText.setText(todayLabel);
        } else {
            holder.dayOfWeekText.setText(formatter.formatWeekday(date));
        }
        holder.dayWithMonthText.setText(formatter.formatDayMonth(date));
        boolean isSelected = position == selectedIndex;
        // The selected row uses the bold sans-serif face and all others the light face; both texts
        // are restyled on every bind because holders are reused.
        holder.dayWithMonthText.setTypeface(isSelected ? boldTypeface : lightTypeface, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        holder.dayOfWeekText.setTypeface(isSelected ? boldTypeface : lightTypeface, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_tv_guide_day_of_week_cell, viewGroup, false);
        return new DayViewHolder(v, this);
    }

    @Override
    public boolean onItemLongSelect(DayViewHolder item) {
        return false;
    }

    @Override
    public void onItemSelect(DayViewHolder item) {
        // The selection and styling change first, so the listener receives the already updated
        // selectedIndex.
        setSelectedIndex(item.getAdapterPosition());
        if (listener != null) {
            listener.onPositionSelected(selectedIndex);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        int prevIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // Only the old and new rows rebind; for example moving from 0 to 3 turns row 0 light and
        // row 3 bold, while choosing the current index notifies the same row twice with no visible
        // change.
        notifyItemChanged(prevIndex);
        notifyItemChanged(selectedIndex);
    }
}

/*
 * Lists program-guide events. Each row shows a start time, a title, an optional season and episode
 * line, and a background that marks blocked streams. setEvents swaps the whole list and redraws
 * every row. The Context used for string and drawable lookups is captured in onCreateViewHolder,
 * so binding relies on that method having run first.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.utils.DateFormatHelper;

import app.shared.ui.res.AppDrawables;
import app.shared.ui.res.AppIds;
import app.shared.ui.res.AppLayouts;
import app.shared.ui.res.AppStrings;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {
    private BaseViewHolder.OnItemSelectedListener<EventViewHolder> clickListener;
    /**
     * Taken from the parent each time a holder is created and reused by onBindViewHolder; it stays
     * null until the first holder exists.
     */
    private Context context;
    private List<EventDto> events = new ArrayList<>();
    /**
     * One formatter per adapter, reused for every row's start time.
     */
    private final DateFormatHelper dateFormatter = new DateFormatHelper();

    public EventListAdapter(BaseViewHolder.OnItemSelectedListener<EventViewHolder> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppLayouts.list_item_tv_guide_event_list, parent, false);
        context = parent.getContext();
        return new EventViewHolder(itemView, clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list, possible through setEvents(null), is shown as empty.
        return events != null ? events.size() : 0;
    }

    public void setEvents(List<EventDto> events) {
        // Kept by reference, and every row is redrawn, since there is no diffing.
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        EventDto event = events.get(position);
        int seasonNumber = event.getSeasonNumber();
        int episodeNumber = event.getEpisodeNumber();

        holder.event = event;

        org.threeten.bp.ZonedDateTime startTime = event.getStartDateObject();
        holder.timeView.setText(dateFormatter.formatHourMinute(startTime));
        holder.titleView.setText(event.getTitle());

        // A season of 0 or less hides the line even if an episode number exists. For season 2,
        // episode 5, the format string receives 2 and then 5.
        if (seasonNumber > 0) {
            String episodeSeason = context.getString(AppStrings.season_episode_formatting, seasonNumber, episodeNumber);
            holder.seasonInfoView.setText(episodeSeason);
            holder.seasonInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.seasonInfoView.setVisibility(View.GONE);
        }
        // getBlockStream() returns a Boolean that may be null. Null is treated like false, which
        // gives the normal background and hides the info icon.
        if (event.getBlockStream() != null && event.getBlockStream()) {
            holder.infoIcon.setVisibility(View.VISIBLE);
            // Each branch sets the icon visibility and both backgrounds, so a recycled row never
            // keeps the look of the event it showed before.
            holder.timeView.setBackground(context.getResources().getDrawable(AppDrawables.tvguide_block_blocked));
            holder.detailsLayout.setBackground(context.getResources().getDrawable(AppDrawables.tvguide_block_blocked));
        } else {
            holder.infoIcon.setVisibility(View.GONE);
            holder.timeView.setBackground(context.getResources().getDrawable(AppDrawables.tvguide_block));
            holder.detailsLayout.setBackground(context.getResources().getDrawable(AppDrawables.tvguide_block));
        }
    }

    /**
     * Holds the row's views, looked up once, and the bound event. It registers itself as the row's
     * click handler, so the listener receives this holder.
     */
    public static class EventViewHolder extends BaseViewHolder<EventViewHolder> {
        public EventDto event;
        public TextView titleView;
        public TextView seasonInfoView;
        public TextView timeView;
        public RelativeLayout detailsLayout;
        public ImageView infoIcon;

        public EventViewHolder(View itemView, OnItemSelectedListener<EventViewHolder> clickListener) {
            super(itemView, clickListener);
            titleView = itemView.findViewById(AppIds.eventTitle);
            seasonInfoView = itemView.findViewById(AppIds.eventSeasonInfo);
            timeView = itemView.findViewById(AppIds.eventTime);
            detailsLayout = itemView.findViewById(AppIds.linear_layout_event_details);
            infoIcon = itemView.findViewById(AppIds.tv_guide_info_icon_image);
            itemView.setOnClickListener(this);
        }
    }
}

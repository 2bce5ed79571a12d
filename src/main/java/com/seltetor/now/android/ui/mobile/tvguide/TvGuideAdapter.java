/*
 * Binds TV guide events from a CellProvider into grid cells. getItemCount and onBindViewHolder
 * read the provider by position. Each cell shows the title and start time, or only an info icon,
 * depending on the event's size, and events that are both blocked and streamable get a different
 * background. A tap returns through onItemSelect, which opens the event via the app navigator.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.ralvorix.gridlayoutmanager.CellProvider;

import app.ui.res.tvguide.AppDrawables;
import app.ui.res.tvguide.AppLayouts;

import timber.log.Timber;

public class TvGuideAdapter extends RecyclerView.Adapter<TvGuideCellViewHolder> implements BaseViewHolder.OnItemSelectedListener<TvGuideCellViewHolder> {

    /**
     * Null until setEvents is called; getItemCount then reports 0, so nothing is bound.
     */
    private CellProvider<EventDto> events;
    final DateFormatHelper dateFormatter = new DateFormatHelper();
    private Context context = null;

    public TvGuideAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return events != null ? events.getCellCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the event, when the data changes.
        return position;
    }

    @Override
    public void onBindViewHolder(TvGuideCellViewHolder holder, int position) {
        Timber.d("onBindViewHolder; pos: %s", position);
        EventDto event = events.getItem(position);
        String title = event.getTitle();
        holder.titleView.setText(title == null ? "" : title);
        holder.timeView.setText(dateFormatter.formatHourMinute(event.getStartDateObject()));

        // Size thresholds: below 15 hides the title and time, and below 4 also hides the info
        // icon. E.g. size 10 shows only the icon, size 3 shows nothing, and size 20 shows title
        // and time without the icon.
        if( event.getSize() < 15) {
            holder.timeView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);

            if (event.getSize() < 4){
                holder.infoIcon.setVisibility(View.GONE);
            } else {
                holder.infoIcon.setVisibility(View.VISIBLE);
            }

        }else {
            holder.infoIcon.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // A null flag counts as false; the blocked background needs both flags to be true.
        Boolean blocked = event.getBlockStream() != null && event.getBlockStream();

        Boolean streamable = event.getIsStreamableChannel();
        if (blocked && streamable != null && streamable) {
            holder.cellContainer.setBackgroundResource(AppDrawables.tvguide_block_blocked);
        } else {
            holder.cellContainer.setBackgroundResource(AppDrawables.tvguide_block);
        }
        holder.itemView.setTag(event);
    }

    @Override
    public TvGuideCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(AppLayouts.list_item_tv_guide_grid_cell_regular, viewGroup, false);
        // The adapter is passed as the holder's selection listener, so taps come back to
        // onItemSelect.
        return new TvGuideCellViewHolder(itemView, this);
    }

    @Override
    public boolean onItemLongSelect(TvGuideCellViewHolder viewHolder) {
        return false;
    }

    @Override
    public void onItemSelect(TvGuideCellViewHolder viewHolder) {
        // NO_POSITION means the holder is no longer bound to an item, so the tap is ignored.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        EventDto event = events.getItem(position);
        ItemMapper mapper = ItemMapper.getInstance();
        AppComponents.getAppManager().getNavigator(context).openTvGuideItem(event.getMainContentID(), mapper.toRealmEvent(event), event.getId());
    }

    /**
     * Does not notify the RecyclerView; callers have to refresh it after swapping the provider.
     */
    public void setEvents(CellProvider<EventDto> events) {
        this.events = events;
    }
}

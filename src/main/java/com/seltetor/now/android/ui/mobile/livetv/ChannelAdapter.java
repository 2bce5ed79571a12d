/*
 * Binds a list of channels, each row showing the channel number, the logo and the current event's
 * title, progress and time range. Rows whose layout has an expandable panel also show a synopsis,
 * a poster and a share button. At most one row is kept expanded: expandedPosition records it,
 * binding collapses any other row, and expanding a new row rebinds the old one so that it folds.
 * Expansion callbacks animate through the list saved in onAttachedToRecyclerView, so the adapter
 * must be attached before rows are expanded. Recycled holders are collapsed and their panel views
 * hidden before reuse.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.channels.adapters.ChannelDiffCallback;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.Share;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.widgets.SelectableAdapter;
import com.seltetor.now.android.ui.mobile.CollapsibleView;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.ShareIntentBuilder;
import com.seltetor.now.android.utils.ViewUtils;

import common.ui.res.values.AppDimens;
import common.ui.res.values.AppDrawables;
import common.ui.res.values.AppLayouts;
import common.ui.res.values.AppStrings;
import common.ui.res.values.PaletteColors;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Lists live TV channels together with their current event.
 */
public class ChannelAdapter extends SelectableAdapter<ChannelItem, LiveTvEventViewHolder> {

    /**
     * Used for colours, strings and image loading, and handed to each row's share listener.
     */
    private final Context context;
    /**
     * Set in onAttachedToRecyclerView and used by animateChanges as the transition's scene root.
     */
    private RecyclerView recyclerView;
    /**
     * Pixel radius read once from resources and applied to poster thumbnails when a row expands.
     */
    private int thumbnailCornerRadius;
    /**
     * Chooses between the grid and the list row layout in createItemViewHolder.
     */
    private final boolean isGrid;
    /**
     * Adapter position of the single expanded row, or -1 when no row is expanded.
     */
    private int expandedPosition = -1;

    ChannelAdapter(Context context, boolean isGrid) {
        super(new ChannelDiffCallback());
        // Stable ids come from getItemId, which takes them from each item's hashCode, so equal
        // items keep the same id across updates.
        setHasStableIds(true);
        this.context = context;
        thumbnailCornerRadius = context.getResources().getDimensionPixelSize(AppDimens.live_tv_channel_fragment_thumbnail_corner_radius);
        this.isGrid = isGrid;
    }

    /**
     * Animates the bounds changes of the next layout pass under recyclerView over 500 ms; it runs
     * after a collapse, or after an expand that did not rebind another row.
     */
    private void animateChanges() {
        Transition transition = new ChangeBounds();
        transition.setDuration(500L);
        TransitionManager.beginDelayedTransition(recyclerView, transition);
    }

    @Override
    protected boolean isSelectionEnabled() {
        // Turns off the selection behaviour that SelectableAdapter would otherwise provide.
        return false;
    }

    @Override
    public void onBindViewHolder(final LiveTvEventViewHolder holder, int position) {
        final ChannelItem item = getItem(position);

        holder.channelNumber.setText(String.valueOf(item.getNumber()));
        ViewUtils.setVisibilityByCount(holder.channelNumber, item.getNumber());

        // Without a current event the row shows the channel name, hides the progress bar and the
        // more button, and shows the unavailable text instead of a time range.
        final EventDto event = item.getCurrentEvent();
        String name = item.getName();
        if (event != null) {
            name = event.getTitle();
            // A null block flag counts as not blocked; testing for null first avoids unboxing a
            // null Boolean. Blocked events get the not-available text colour.
            boolean blocked = event.getBlockStream() != null && event.getBlockStream();
            holder.eventTitle.setTextColor(ContextCompat.getColor(context, blocked ? PaletteColors.tv_guide_not_available_text_color : PaletteColors.white));
            holder.progressBar.setProgress(EventUtils.getProgressPercent(event));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.timeLeft.setText(EventUtils.formatLiveTimeRange(event, context));
            // moreButton and seasonEpisodeInfo are null-checked, so rows whose layout lacks them
            // still bind.
            if (holder.moreButton != null)
                holder.moreButton.setVisibility(View.VISIBLE);

            if (holder.seasonEpisodeInfo != null)
                holder.seasonEpisodeInfo.setText(EventUtils.formatSeasonEpisode(event, context));
        } else {
            holder.eventTitle.setTextColor(ContextCompat.getColor(context, PaletteColors.white));
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.timeLeft.setText(AppStrings.livetv_event_info_unavailable);
            if (holder.moreButton != null)
                holder.moreButton.setVisibility(View.INVISIBLE);
            if (holder.seasonEpisodeInfo != null)
                holder.seasonEpisodeInfo.setText(null);
        }

        holder.eventTitle.setText(name);

        if (holder.expandView != null) {
            // A reused holder may still be expanded from another row; it is collapsed unless it
            // sits at the recorded expanded position.
            if (holder.getAdapterPosition() != expandedPosition && holder.expandView.isExpanded()) {
                holder.expandView.collapse();
            }

            // A new listener is set on every bind so that it captures this bind's event.
            // holder.channel, which the listener reads, is assigned further down in this method.
            holder.setCollapsibleListener(new CollapsibleView.ExpansionListener() {
                @Override
                public void onCollapsed(View view) {
                    timber.log.Timber.v("onCollapse: %s, last expanded: %s", holder.getAdapterPosition(), expandedPosition);
                    AppComponents.getAppManager().getAnalytics().trackEvent(holder.channel.getName(), "Collapse", "Live TV");

                    // The record is cleared only when this row is the recorded one, so collapsing
                    // a stale row does not erase a newer expansion.
                    if (expandedPosition == holder.getAdapterPosition()) {
                        expandedPosition = -1;
                    }
                    animateChanges();
                }

                @Override
                public void onExpanded(View view) {
                    timber.log.Timber.v("onExpand: %s, last expanded: %s", holder.getAdapterPosition(), expandedPosition);
                    AppComponents.getAppManager().getAnalytics().trackEvent(holder.channel.getName(), "Expand", "Live TV");

                    // The poster is loaded only on expand and only when the event has thumbnail
                    // images; a failed load shows the placeholder.
                    if (event != null) {
                        ImageTypes images = event.getThumbnailImages();
                        if (images != null) {
                            GlideAccessor.getForContext(context)
                                    .load(images.getThumb())
                                    .error(AppDrawables.ic_event_placeholder)
                                    .transform(new RoundedCorners(thumbnailCornerRadius))
                                    .into(holder.posterImage);
                        }
                    }

                    // Example: row 3 is expanded and row 7 expands. lastExpanded is 3,
                    // expandedPosition becomes 7, and notifyItemChanged(3) rebinds row 3, where
                    // the position check collapses it. When there was no earlier row (-1), it is
                    // out of range, or it is the same row, the change is animated here instead.
                    int lastExpanded = expandedPosition;
                    expandedPosition = holder.getAdapterPosition();
                    if (lastExpanded >= 0 && lastExpanded < getItemCount() && lastExpanded != expandedPosition) {
                        notifyItemChanged(lastExpanded);
                    } else {
                        animateChanges();
                    }
                }
            });

            if (event != null) {
                holder.expandView.setVisibility(View.VISIBLE);
                // TextUtils.isEmpty treats a null long synopsis the same as an empty one, so both
                // fall back to the channel description.
                String synopsis = TextUtils.isEmpty(event.getLongSynopsis()) ? item.getDescription() : event.getLongSynopsis();
                holder.synopsis.setText(synopsis);

                // A fresh listener per bind ties the share button to this bind's event and
                // channel.
                ShareClickListener listener = new ShareClickListener(event, item, context);
                holder.shareButton.setOnClickListener(listener);

            } else {
                // Rows without an event keep the panel's space but hide it.
                holder.expandView.setVisibility(View.INVISIBLE);
            }
        }

        // Stored for the expansion listener, which uses the channel name as its analytics label.
        holder.channel = item;

        GlideAccessor.getForContext(context)
                .load(item.getLogoUrl())
                .into(holder.channelIcon);
    }


    @Override
    public LiveTvEventViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Grid and list use different row layouts but the same holder class.
        int layoutId = isGrid ? AppLayouts.item_livetvchannels_grid : AppLayouts.item_livetvchannels;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new LiveTvEventViewHolder(view);
    }

    @Override
    public void onViewRecycled(LiveTvEventViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.expandView != null) {
            holder.expandView.collapse();

            // since holder is recyclable, ensure that when binder pick it
            // and try to determine it's state, things like visibility don't evaluate to true
            holder.synopsis.setVisibility(View.GONE);
            holder.episodeTitle.setVisibility(View.GONE);
            holder.episodeMeta.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            holder.recordButton.setVisibility(View.GONE);
            holder.posterImage.setVisibility(View.GONE);
            holder.posterPlayIcon.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Backs setHasStableIds; items with equal hashCodes get equal ids.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for animateChanges, since transitions need the list as their scene root.
        this.recyclerView = recyclerView;
    }

    /**
     * Share button listener for handling share click
     */
    private static class ShareClickListener implements View.OnClickListener {

        /**
         * The event and channel are captured at bind time, so a click shares these even if the row
         * is rebound later.
         */
        EventDto event;

        ChannelItem channelItem;

        /**
         * Passed to EventUtils to build the share title; the failure dialog uses the clicked
         * view's context instead.
         */
        Context context;

        public ShareClickListener(EventDto event, ChannelItem channelItem, Context context) {
            this.event = event;
            this.channelItem = channelItem;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Two analytics events are sent: one labelled by the event title, and a SHARE event
            // that carries the title in its data map.
            AppComponents.getAppManager().getAnalytics().trackEvent(event.getTitle(), "Share", "Live TV");
            // The Share holds the channel, start time, title with episode, duration in minutes and
            // deep link.
            Share share = new Share();
            share.setChannel(ItemMapper.getInstance().toRealmChannel(channelItem));
            share.setStartsAt(event.getStartDateObject());
            share.setTitle(EventUtils.getTitleWithEpisode(event, context));
            share.setDuration(event.getDurationTime(TimeUnit.MINUTES));
            share.setLink(event.getDeepLink());

            HashMap<String, Object> analyticsData = new HashMap<>();
            analyticsData.put("dstv.video.title", event.getTitle());
            AppComponents.getAppManager().getAnalytics().trackEvent(AnalyticsEvent.SHARE, AppSection.LIVETV, analyticsData);

            final Context vContext = v.getContext();
            // The builder reports through the callback whether any app can take the share. When
            // none can, a notice dialog is shown that cannot be cancelled.
            new ShareIntentBuilder(vContext, share, canShare -> {
                if (!canShare) {
                    Dialog alert = DialogHelper.buildDialog(vContext, vContext.getResources().getString(AppStrings.share), vContext.getResources().getString(AppStrings.share_no_suitable_options)).create();
                    alert.setCancelable(false);
                    alert.show();
                }
            }).share();
        }
    }
}

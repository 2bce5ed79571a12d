/*
 * Shows channel cards for the player's channel browser, each with the channel's current event, its
 * progress and the title of the next event. The watched channel is kept by channel number rather
 * than by list position, and each bind and getSelectedChannel compare against that number.
 * setSelectedChannel and setShowPeekOnly change state that all rows share, then rebind every row.
 * Focus comes from SelectableAdapter, and only the row at the focused position can receive the
 * primary or secondary focus flags. ChannelViewHolder.bind first stores peek and watching as
 * holder state, and its private update methods then read that state to set the header, the state
 * badge and the next-event button.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltetor.now.android.channels.adapters.ChannelDiffCallback;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.listholders.ListenerViewHolder;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener;
import com.seltetor.now.android.presentation.widgets.SelectableAdapter;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.ViewUtils;

import shared.ui.res.values.AppDrawables;
import shared.ui.res.values.AppStrings;
import shared.ui.res.values.PaletteColors;

import org.threeten.bp.ZonedDateTime;

public class ChannelBrowseAdapter extends SelectableAdapter<ChannelItem, ChannelBrowseAdapter.ChannelViewHolder> {
    /**
     * Channel number of the watched channel, not its position. It stays 0 until setSelectedChannel
     * is called, so until then only a channel numbered 0 can match.
     */
    private int selectedChannelNumber;

    /**
     * Rounded badge backgrounds are built once in the constructor and shared by every holder. Each
     * one is made from the colour of the same name.
     */
    private Drawable primaryDrawable;
    private Drawable inactiveDrawable;

    private int primaryColor;
    private int inactiveColor;

    /**
     * When true, cards hide the logo and channel number, show the event image, and the select
     * listener is detached.
     */
    private boolean showPeekOnly = false;

    /**
     * Kept so that setShowPeekOnly can attach the select listener again after peek mode has
     * removed it.
     */
    private ItemActionListener<ChannelViewHolder> listener;

    ChannelBrowseAdapter(Context context, ItemActionListener<ChannelViewHolder> listener, OnItemFocusChangeListener<ChannelViewHolder> focusChangeListener) {
        super(new ChannelDiffCallback());

        this.listener = listener;
        setSelectListener(listener);
        setFocusListener(focusChangeListener);
        // Ids come from getItemId, so the RecyclerView can keep each channel's view across
        // notifyDataSetChanged.
        setHasStableIds(true);

        primaryColor = ContextCompat.getColor(context, PaletteColors.app_primary_color);
        inactiveColor = ContextCompat.getColor(context, PaletteColors.android_tv_event_status_indicator_inactive_background);

        primaryDrawable = ViewUtils.getRoundedBackground(context, primaryColor);
        inactiveDrawable = ViewUtils.getRoundedBackground(context, inactiveColor);
    }

    /**
     * Scans the list in order and returns the first item whose number equals
     * selectedChannelNumber. It returns null for an empty list or when nothing matches. Example:
     * with numbers 101, 102 and 103 and 102 selected, the second item is returned.
     */
    public ChannelItem getSelectedChannel() {
        int size = getItemCount();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ChannelItem item = getItem(i);
                if (item.getNumber() == selectedChannelNumber) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        timber.log.Timber.d("onBindViewHolder, pos: %s, selected: %s, focused: %s", position, getSelectedPosition(), getFocusedPosition());

        ChannelItem channel = getItem(position);
        // Only the focused row can get primary or secondary focus. Watching is decided by channel
        // number, so it still holds after the list is reordered.
        boolean isFocusedItem = getFocusedPosition() == position;

        holder.bind(channel, isFocusedItem && hasPrimaryFocus(), isFocusedItem && hasSecondaryFocus(), channel.getNumber() == selectedChannelNumber, showPeekOnly);
    }

    @Override
    public ChannelViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.player_channel_browse_card_item, parent, false);
        // Every holder gets the same two shared drawables: primary for the watching badge and
        // inactive for the on-now badge.
        return new ChannelViewHolder(view, primaryColor, inactiveColor, primaryDrawable, inactiveDrawable);
    }

    /**
     * Every row is rebound, because both the previously watched card and the newly watched card
     * must change their badge.
     */
    void setSelectedChannel(int selectedChannelNumber) {
        this.selectedChannelNumber = selectedChannelNumber;
        notifyDataSetChanged();
    }

    void setShowPeekOnly(boolean showPeekOnly) {
        // changed is computed before the field is overwritten. The listener is reset on every
        // call, but rows are rebound only when the value really changes.
        final boolean changed = this.showPeekOnly != showPeekOnly;
        this.showPeekOnly = showPeekOnly;
        // In peek mode a tap must not select a channel, so the select listener is removed. Leaving
        // peek mode restores it from the stored listener.
        setSelectListener(showPeekOnly ? null : listener);

        if (changed) {
            timber.log.Timber.v("setShowPeekOnly: peek changed");
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids must be longs, so the hash code of the channel id is used
        return getItem(position).getId().hashCode();
    }
    /**
     * Holds one card's views. bind records peekOnly and watching, which the private update methods
     * read to decide header and badge visibility.
     */
    public static class ChannelViewHolder extends ListenerViewHolder<ChannelViewHolder> {
        public TextView stateView;
        public View eventHeader;
        public TextView channelNumberView;
        public ImageView logoImage;
        public ImageView eventImage;
        public View eventImageWrap;
        public ProgressBar progressBar;
        public TextView noEventView;
        public TextView eventTimeView;
        public TextView eventTitleView;
        public TextView episodeTitleView;
        public View eventMoreView;
        public View footerView;

        private Button nextEventButton;
        private ImageView playIconView;

        private ChannelItem channelItem;

        // State
        private boolean watching;
        /**
         * Both flags are set at the start of bind and then read by updateStateVisibility and
         * updateEventHeader.
         */
        private boolean peekOnly = false;

        /**
         * Each holder has its own formatter, used for the event's start time.
         */
        final DateFormatHelper timeFormatter = new DateFormatHelper();

        private Drawable watchingBackground;
        private Drawable onNowBackground;

        ChannelViewHolder(final View itemView, int primaryColor, int inactiveColor, Drawable watchingBackground, Drawable onNowBackground) {
            super(itemView);

            stateView = itemView.findViewById(Ids.tv_channel_item_state);
            eventHeader = itemView.findViewById(Ids.tv_channel_item_event_header);
            channelNumberView = itemView.findViewById(Ids.tv_channel_item_channel_no);
            logoImage = itemView.findViewById(Ids.tv_channel_item_logo);
            eventImage = itemView.findViewById(Ids.tv_channel_item_event_image);
            eventImageWrap = itemView.findViewById(Ids.tv_channel_item_event_image_wrap);
            progressBar = itemView.findViewById(Ids.tv_channel_item_event_progress);
            nextEventButton = itemView.findViewById(Ids.tv_channels_item_next_event_more_button);
            eventTimeView = itemView.findViewById(Ids.tv_channel_item_event_time);
            eventTitleView = itemView.findViewById(Ids.tv_channel_item_event_title);
            // episodeTitleView and eventMoreView may be absent from the inflated layout, so bind
            // checks them for null before using them.
            episodeTitleView = itemView.findViewById(Ids.channel_item_event_episode_title);
            eventMoreView = itemView.findViewById(Ids.channel_item_event_more);
            footerView = itemView.findViewById(Ids.tv_channel_item_footer);
            noEventView = itemView.findViewById(Ids.tv_channel_item_event_none);
            playIconView = itemView.findViewById(Ids.tv_channel_item_play_icon);

            this.watchingBackground = watchingBackground;
            this.onNowBackground = onNowBackground;

            // A tap on the event image goes to the holder's own click handling; a tap on the
            // footer goes to the handler from ListenerViewHolder.
            eventImage.setOnClickListener(this);
            footerView.setOnClickListener(getClickHandler());
        }

        /**
         * The badge is visible only outside peek mode, and only while the event image or the next
         * button has focus or the channel is being watched. Example: with peek false, nothing
         * focused and watching true, the result is VISIBLE. With peek true, the result is always
         * INVISIBLE.
         */
        private void updateStateVisibility() {
            stateView.setVisibility(!peekOnly && ((eventImage.isFocused() || nextEventButton.isFocused()) || watching) ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * The button is hidden with alpha rather than visibility, so it stays in the layout and
         * can still take focus while it looks hidden.
         */
        private void updateNextButtonAlpha() {
            nextEventButton.setAlpha((eventImage.isFocused() || nextEventButton.isFocused()) ? 1.0F : 0.0F);
        }

        /**
         * The header is set first, then the focus-dependent parts. Both read peekOnly, so bind
         * must set that field before calling this method.
         */
        private void updateFocus(boolean primaryFocus, boolean secondaryFocus) {
            updateEventHeader(primaryFocus);
            refreshFocus(secondaryFocus);
        }

        /**
         * In peek mode the event image shows over a transparent header. Otherwise the image wrap
         * is hidden and the header turns black.
         */
        private void updateEventHeader(boolean primaryFocus) {
            if (peekOnly) {
                eventHeader.setBackgroundResource(android.R.color.transparent);
                eventImageWrap.setVisibility(View.VISIBLE);
            } else {
                eventImageWrap.setVisibility(View.INVISIBLE);
                eventHeader.setBackgroundResource(android.R.color.black);
            }

            updateStateVisibility();
            updateNextButtonAlpha();
        }

        /**
         * Recomputes the button's alpha and the badge from the focus the views currently have.
         */
        private void refreshFocus(boolean hasSecondaryFocus) {
            updateNextButtonAlpha();
            updateStateVisibility();
        }

        /**
         * The state fields are assigned first because updateFocus reads them. The rest fills the
         * card from the current event, loads the images and labels the next event.
         */
        void bind(ChannelItem channelItem, boolean primaryFocus, boolean secondaryFocus, boolean watching, boolean peek) {
            this.channelItem = channelItem;
            this.peekOnly = peek;
            this.watching = watching;

            channelNumberView.setText(String.valueOf(channelItem.getNumber()));

            updateFocus(primaryFocus, secondaryFocus);

            EventDto currentEvent = channelItem.getCurrentEvent();
            // Badge text and background follow watching, and the play icon is removed on the
            // watched channel.
            stateView.setText(watching ? AppStrings.livetv_watching : AppStrings.livetv_onnow);
            stateView.setBackground(watching ? watchingBackground : onNowBackground);
            playIconView.setVisibility(watching ? View.GONE : View.VISIBLE);

            String thumbUri = null;

            // With a current event, the progress, start time and title are shown and the no-event
            // text is hidden. The thumbnail URI is taken from the event's thumbnail images when
            // they exist.
            if (currentEvent != null) {
                ImageTypes imageTypes = currentEvent.getThumbnailImages();
                if (imageTypes != null) {
                    thumbUri = imageTypes.getThumb();
                }

                ZonedDateTime startTime = currentEvent.getStartDateObject();

                progressBar.setProgress(EventUtils.getProgressPercent(currentEvent));
                progressBar.setVisibility(View.VISIBLE);
                noEventView.setVisibility(View.GONE);
                eventTimeView.setVisibility(View.VISIBLE);
                eventTitleView.setVisibility(View.VISIBLE);

                if (eventMoreView != null) {
                    eventMoreView.setVisibility(View.VISIBLE);
                }

                eventTimeView.setText(timeFormatter.formatHourMinute(startTime));
                eventTitleView.setText(currentEvent.getTitle());
                if (episodeTitleView != null) {
                    episodeTitleView.setText(EventUtils.formatEpisodeTitle(currentEvent, itemView.getContext()));
                    episodeTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no current event, the no-event text is shown and the event details are
                // hidden. The two optional views are hidden only when both are present.
                progressBar.setVisibility(View.INVISIBLE);
                eventTimeView.setVisibility(View.GONE);
                eventTitleView.setVisibility(View.INVISIBLE);
                noEventView.setVisibility(View.VISIBLE);

                if(eventMoreView != null && episodeTitleView != null) {
                    eventMoreView.setVisibility(View.INVISIBLE);
                    episodeTitleView.setVisibility(View.INVISIBLE);
                }
            }

            GlideAccessor.getForContext(logoImage.getContext())
                .load(channelItem.getLogoUrl())
                .into(logoImage);

            // A null or empty thumbnail URI loads the placeholder itself. Otherwise the
            // placeholder shows until the thumbnail arrives.
            if (TextUtils.isEmpty(thumbUri)) {
                GlideAccessor.getForContext(eventImage.getContext())
                    .load(AppDrawables.ic_event_placeholder)
                    .into(eventImage);
            } else {
                GlideAccessor.getForContext(eventImage.getContext())
                    .load(thumbUri)
                    .placeholder(AppDrawables.ic_event_placeholder)
                    .into(eventImage);
            }

            // INVISIBLE keeps the space of the logo and number, so the card's layout does not
            // shift when peek mode toggles.
            logoImage.setVisibility(peek ? View.INVISIBLE : View.VISIBLE);
            channelNumberView.setVisibility(peek ? View.INVISIBLE : View.VISIBLE);

            Context context = itemView.getContext();
            EventDto nextEvent = channelItem.getNextEvent();
            // Both branches use the same format string, filled with either the next event's title
            // or the unavailable text.
            if (nextEvent != null) {
                nextEventButton.setText(context.getString(AppStrings.livetv_onnext_event_name, nextEvent.getTitle()));
            } else {
                nextEventButton.setText(context.getString(AppStrings.livetv_onnext_event_name, context.getString(AppStrings.livetv_event_info_unavailable)));
            }
        }

        public ChannelItem getChannelItem() {
            return channelItem;
        }
    }
}

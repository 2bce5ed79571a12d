/*
 * Renders each live TV channel as a card showing its current event, that event's progress, and a
 * button naming the next event. The adapter resolves all colors once from the context and hands
 * them to every holder it creates. onBindViewHolder works out, per position, whether the event
 * image or the next-event button holds focus and whether the channel is the one being watched,
 * then passes that to bind. Inside the holder, focus listeners on the image and the button
 * recompute text colors, alpha, the state label and a scale animation on each focus move, using
 * the compact and watching flags that the last bind stored.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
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
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.utils.DateFormatHelper;
import com.seltetor.now.android.utils.EventUtils;

/**
 * Diffing comes from ChannelDiffCallback and stable ids. Selection and focus bookkeeping
 * (getSelectedPosition, getFocusedPosition, hasPrimaryFocus, hasSecondaryFocus) is inherited from
 * SelectableAdapter.
 */
public class ChannelBrowseAdapter extends SelectableAdapter<ChannelItem, ChannelBrowseAdapter.ChannelViewHolder>
{

    /**
     * When true, every card is bound in compact mode: the logo, channel number and state label are
     * hidden and the event header is transparent.
     */
    private boolean highlightCurrent = false;
    /**
     * Holds a channel number, not a list position. It starts at 0, so until it is set, only a
     * channel numbered 0 is shown as watching.
     */
    private int selectedChannelNumber;

    /**
     * These colors are looked up once here so that creating and binding holders needs no resource
     * lookups.
     */
    private int textColor;
    private int secondaryTextColor;
    private int transparentBlack;
    private int greyButtonColor;
    private int focusedBackground;
    private int transparentBlack70;
    private int blackColor;
    private int transparentBlack50;
    private int primaryColor;
    private int inactiveIndicatorBackground;


    /**
     * Stable ids and the diff callback let list updates be applied per item. The two listeners
     * receive the clicks and focus changes that holders report.
     */
    public ChannelBrowseAdapter(Context context, ItemActionListener<ChannelViewHolder> listener, OnItemFocusChangeListener<ChannelViewHolder> focusListener)
    {
        super(new ChannelDiffCallback());
        setSelectListener(listener);
        setFocusListener(focusListener);
        setHasStableIds(true);

        textColor = ContextCompat.getColor(context, ColorRes.android_tv_text_color);
        secondaryTextColor = ContextCompat.getColor(context, ColorRes.tv_secondary_text_colour);
        transparentBlack = ContextCompat.getColor(context, ColorRes.dstv_palette_transparent_black);
        greyButtonColor = ContextCompat.getColor(context, ColorRes.dstv_palette_grey_button);
        focusedBackground = ContextCompat.getColor(context, ColorRes.tv_live_tv_item_focused_background);
        transparentBlack70 = ContextCompat.getColor(context, ColorRes.transparent_black_70);
        blackColor = ContextCompat.getColor(context, android.R.color.black);
        transparentBlack50 = ContextCompat.getColor(context, ColorRes.transparent_black_50);
        primaryColor = ContextCompat.getColor(context, ColorRes.app_primary_color);
        inactiveIndicatorBackground = ContextCompat.getColor(context, ColorRes.android_tv_event_status_indicator_inactive_background);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int pos)
    {
        timber.log.Timber.d("onBindViewHolder, pos: %s, selected: %s, focused: %s", pos, getSelectedPosition(), getFocusedPosition());
        ChannelItem channel = getItem(pos);
        // Compares list positions, so only one card at a time can get the focused styling from a
        // bind.
        boolean isFocused = getFocusedPosition() == pos;
        // The watching flag is true when the channel number equals selectedChannelNumber, so that
        // field is compared against channel numbers, not list positions. Event focus needs primary
        // focus and button focus needs secondary focus, and both apply only at the focused
        // position.
        holder.bind(channel, isFocused && hasPrimaryFocus(), isFocused && hasSecondaryFocus(), channel.getNumber() == selectedChannelNumber, highlightCurrent);
    }

    @Override
    public ChannelViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.tv_channel_browse_card_item, parent, false);
        // The colors are passed by position, so this argument order must match the
        // ChannelViewHolder constructor's parameter order.
        return new ChannelViewHolder(view, textColor, secondaryTextColor, focusedBackground, transparentBlack70, transparentBlack, greyButtonColor, primaryColor, inactiveIndicatorBackground, blackColor, transparentBlack50);
    }

    /**
     * Rebinds every item, because both the card that was marked watching and the newly matching
     * one must change their label text and color.
     */
    public void setSelectedChannelNumber(int channelNumber)
    {
        selectedChannelNumber = channelNumber;
        notifyDataSetChanged();
    }

    public void setHighlightCurrent(boolean highlightCurrent)
    {
        // The old value is kept so the full rebind happens only when the flag actually changes.
        // Repeated calls with the same value redraw nothing.
        final boolean oldHighlight = this.highlightCurrent;
        this.highlightCurrent = highlightCurrent;
        if (oldHighlight != highlightCurrent)
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The int hash of the channel id is widened to a long. The same channel id therefore
        // always yields the same item id across list updates, which stable ids require.
        return getItem(position).getId().hashCode();
    }

    /**
     * Holds one channel card. Focus on either the event image or the next-event button counts as
     * the card being active for the label, the button and the scale.
     */
    public static class ChannelViewHolder extends ListenerViewHolder<ChannelBrowseAdapter.ChannelViewHolder>
    {

        /**
         * Each holder has its own formatter, used to render the event start time as hour and
         * minute.
         */
        private final DateFormatHelper timeFormatter = new DateFormatHelper();
        /**
         * Focused text uses the primary text color and unfocused text the secondary one. Headers
         * are black when focused and 50% transparent black otherwise. The state label background
         * is the inactive-indicator color for "on now" and the primary color for "watching".
         */
        private int focusedTextColor;
        private int unfocusedTextColor;
        private int onNowBackground;
        private int watchingBackground;
        private int focusedHeaderColor;
        private int unfocusedHeaderColor;

        public TextView stateView;
        public View eventHeader;
        public ImageView logoView;
        public TextView channelNumberView;
        public ImageView eventImageView;
        public ProgressBar progressView;
        private Button nextEventButton;
        public TextView eventTimeView;
        public TextView eventTitleView;
        public View footerView;
        public TextView noEventView;
        /**
         * These three fields are written by bind and read later by the focus listeners, so each
         * focus change styles the card by its most recent bind.
         */
        private ChannelItem channel;
        private boolean compact = false;
        private boolean watching;

        public ChannelViewHolder(View itemView, int textColor, int secondaryTextColor,
                                 int focusedBackground, int transparentBlack70, int transparentBlack,
                                 int greyButtonColor, int primaryColor, int inactiveIndicatorBackground,
                                 int blackColor, int transparentBlack50)
        {
            super(itemView);
            stateView = itemView.findViewById(IdRes.tv_channel_item_state);
            eventHeader = itemView.findViewById(IdRes.tv_channel_item_event_header);
            channelNumberView = itemView.findViewById(IdRes.tv_channel_item_channel_no);
            logoView = itemView.findViewById(IdRes.tv_channel_item_logo);
            eventImageView = itemView.findViewById(IdRes.tv_channel_item_event_image);
            progressView = itemView.findViewById(IdRes.tv_channel_item_event_progress);
            nextEventButton = itemView.findViewById(IdRes.tv_channels_item_next_event_more_button);
            eventTimeView = itemView.findViewById(IdRes.tv_channel_item_event_time);
            eventTitleView = itemView.findViewById(IdRes.tv_channel_item_event_title);
            footerView = itemView.findViewById(IdRes.tv_channel_item_footer);
            noEventView = itemView.findViewById(IdRes.tv_channel_item_event_none);

            focusedTextColor = textColor;
            unfocusedTextColor = secondaryTextColor;
            onNowBackground = inactiveIndicatorBackground;
            watchingBackground = primaryColor;
            focusedHeaderColor = blackColor;
            unfocusedHeaderColor = transparentBlack50;

            // The holder itself handles clicks on the event image, passing them to the adapter's
            // select listener through ListenerViewHolder.
            eventImageView.setOnClickListener(this);

            // The adapter's focus handling runs first. The visual updates after it read the views'
            // live focus state, so they match whichever view now holds focus.
            eventImageView.setOnFocusChangeListener((View view, boolean hasFocus) ->
            {
                timber.log.Timber.d("onFocusChange");
                onFocusChange(view, hasFocus);
                updateTextColors(hasFocus);
                animateScale(itemView, hasFocus);
            });

            // The button forwards its clicks and focus changes to the holder's handlers
            nextEventButton.setOnClickListener(getClickHandler());
            // Button focus changes only affect the button alpha, the state label and the scale.
            // The text colors stay as the event image's focus set them.
            nextEventButton.setOnFocusChangeListener((View v, boolean hasFocus) ->
            {
                getFocusHandler().onFocusChange(v, hasFocus);
                updateNextButtonFocus(hasFocus);
                animateScale(itemView, hasFocus);
            });
        }

        /**
         * Scales the whole card to 1.1 when focused and back to 1.0 otherwise. setAutoCancel(true)
         * cancels any running animator on the same view and properties, so when focus moves
         * quickly the most recently started scale wins. The interpolator factor of 3 gives a
         * strong ease-out.
         */
        private void animateScale(View view, boolean focusedState)
        {
            final float newScale = focusedState ? 1.1f : 1.0f;
            ObjectAnimator scaler = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, newScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, newScale)
            );
            scaler.setInterpolator(new DecelerateInterpolator(3));
            scaler.setAutoCancel(true);
            scaler.start();
        }

        private void updateStateVisibility()
        {
            // Example: not compact, neither view focused, watching is true, so the label is shown.
            // When compact is true it is always hidden, whatever the focus. INVISIBLE keeps the
            // label's layout space.
            final boolean showState = !compact && (eventImageView.isFocused() || nextEventButton.isFocused() || watching);
            stateView.setVisibility(showState ? View.VISIBLE : View.INVISIBLE);
        }

        private void updateButtonAlpha()
        {
            // At alpha 0 the button is invisible but still laid out and focusable. It therefore
            // shows only on the active card, yet focus can still reach it from the event image.
            nextEventButton.setAlpha((eventImageView.isFocused() || nextEventButton.isFocused()) ? 1f : 0f);
        }

        /**
         * Update the text color with the desired color based on focused state
         */
        private void updateFocus(boolean eventHasFocus, boolean buttonHasFocus)
        {
            updateTextColors(eventHasFocus);
            updateNextButtonFocus(buttonHasFocus);
        }

        /**
         * Applies the colors from the hasFocus argument. The state label and button alpha are then
         * recomputed from the views' actual focus.
         */
        private void updateTextColors(boolean hasFocus)
        {
            eventTimeView.setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
            eventTitleView.setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
            channelNumberView.setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
            noEventView.setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
            footerView.setBackgroundColor(hasFocus ? focusedHeaderColor : unfocusedHeaderColor);
            // Compact is read from the holder's field, so bind must store it before calling
            // updateFocus.
            if (compact)
            {
                // In compact mode the header is transparent
                eventHeader.setBackgroundResource(android.R.color.transparent);
            }
            else
            {
                eventHeader.setBackgroundColor(hasFocus ? focusedHeaderColor : unfocusedHeaderColor);
            }
            // Unfocused event images are dimmed to half opacity.
            eventImageView.setAlpha(hasFocus ? 1f : 0.5f);
            updateStateVisibility();
            updateButtonAlpha();
        }

        /**
         * Both calls read focus straight from the views, so the result does not depend on the
         * hasFocus argument.
         */
        private void updateNextButtonFocus(boolean hasFocus)
        {
            updateButtonAlpha();
            updateStateVisibility();
        }

        /**
         * The fields are stored before anything else because updateFocus, called below, reads
         * compact and watching through updateStateVisibility.
         */
        void bind(ChannelItem channel, boolean eventHasFocus, boolean buttonHasFocus, boolean watching, boolean compact)
        {
            this.channel = channel;
            this.compact = compact;
            this.watching = watching;
            final Context context = itemView.getContext();

            channelNumberView.setText(String.valueOf(channel.getNumber()));
            // Focus styling is applied before the event data, so the visibility changes further
            // down are not overridden by it.
            updateFocus(eventHasFocus, buttonHasFocus);
            final EventDto event = channel.getCurrentEvent();

            stateView.setText(watching ? StringRes.livetv_watching : StringRes.livetv_onnow);
            stateView.setBackgroundColor(watching ? watchingBackground : onNowBackground);

            // Stays null when there is no event or no thumbnail images, which leads to the
            // placeholder branch below.
            String thumbUrl = null;
            if (event != null)
            {
                final ImageTypes images = event.getThumbnailImages();
                if (images != null) thumbUrl = images.getThumb();

                final org.threeten.bp.ZonedDateTime startTime = event.getStartDateObject();

                // EventUtils works out the progress of the current event. The bar's maximum is
                // whatever the layout defines.
                progressView.setProgress(EventUtils.getProgressPercent(event));
                progressView.setVisibility(View.VISIBLE);

                noEventView.setVisibility(View.GONE);
                eventTimeView.setVisibility(View.VISIBLE);
                eventTitleView.setVisibility(View.VISIBLE);

                eventTimeView.setText(timeFormatter.formatHourMinute(startTime));
                eventTitleView.setText(event.getTitle());
            }
            else
            {
                // INVISIBLE rather than GONE keeps the card's layout the same height whether or
                // not an event exists.
                progressView.setVisibility(View.INVISIBLE);

                eventTimeView.setVisibility(View.INVISIBLE);
                eventTitleView.setVisibility(View.INVISIBLE);

                noEventView.setVisibility(View.VISIBLE);
            }

            // The logo is loaded even in compact mode, where it is hidden, so it is ready if the
            // flag is turned off.
            GlideAccessor.getForContext(logoView.getContext())
                    .load(channel.getLogoUrl())
                    .into(logoView);

            // TextUtils.isEmpty is true for null and for an empty string. Either case loads the
            // placeholder drawable directly. A real URL is loaded with the same placeholder shown
            // until it arrives.
            if (TextUtils.isEmpty(thumbUrl))
            {
                GlideAccessor.getForContext(eventImageView.getContext())
                        .load(DrawableRes.ic_event_placeholder)
                        .into(eventImageView);
            }
            else
            {
                GlideAccessor.getForContext(eventImageView.getContext())
                        .load(thumbUrl)
                        .placeholder(DrawableRes.ic_event_placeholder)
                        .into(eventImageView);
            }

            logoView.setVisibility(compact ? View.INVISIBLE : View.VISIBLE);
            channelNumberView.setVisibility(compact ? View.INVISIBLE : View.VISIBLE);

            // The button text is always set. With no next event, the same format string is filled
            // with the "info unavailable" text instead of a title.
            final EventDto nextEvent = channel.getNextEvent();
            if (nextEvent != null)
            {
                nextEventButton.setText(context.getString(StringRes.livetv_onnext_event_name, nextEvent.getTitle()));
            }
            else
            {
                nextEventButton.setText(context.getString(StringRes.livetv_onnext_event_name, context.getString(StringRes.livetv_event_info_unavailable)));
            }
        }

        /**
         * Returns the channel from the most recent bind, or null before the first bind.
         */
        public ChannelItem getChannel()
        {
            return channel;
        }
    }
}

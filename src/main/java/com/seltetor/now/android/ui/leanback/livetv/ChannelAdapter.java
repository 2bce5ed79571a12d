/*
 * Shows live-TV channels as focusable cards in a RecyclerView: the adapter resolves its colours
 * once and hands them to each holder, and the holder binds a ChannelItem's number, logo, current
 * event and progress. Focus drives the look through two paths. onBindViewHolder compares the
 * position with the adapter's focused position, and the holder's own focus listener reacts to real
 * focus changes. Both paths end in updateFocusState, which swaps header colour, text colour and
 * play icon visibility. The focus listener alone also runs a scale and elevation animation.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.channels.adapters.ChannelDiffCallback;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.listholders.ListenerViewHolder;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.widgets.OnItemFocusChangeListener;
import com.seltetor.now.android.presentation.widgets.SelectableAdapter;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.ViewUtils;

public class ChannelAdapter extends SelectableAdapter<ChannelItem, ChannelAdapter.ChannelViewHolder> {

    //Support colours
    private int primaryTextColor;
    private int secondaryTextColor;
    private int transparentBlackColor;
    private int greyButtonColor;
    private int focusedBackgroundColor;
    private int unfocusedBackgroundColor;
    private int blackColor;
    private int transparentBlack50Color;

    /**
     * Every colour is read from resources once, here, so createItemViewHolder can pass plain ints
     * to each new holder instead of resolving them for every card.
     */
    protected ChannelAdapter(Context context, ItemActionListener<ChannelViewHolder> selectListener, OnItemFocusChangeListener<ChannelViewHolder> focusListener) {
        super(new ChannelDiffCallback());
        // Stable ids come from getItemId, so RecyclerView can keep a card view matched to the same
        // channel when the list is resubmitted.
        setHasStableIds(true);

        primaryTextColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.android_tv_text_color);
        secondaryTextColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.tv_secondary_text_colour);
        transparentBlackColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.dstv_palette_transparent_black);
        greyButtonColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.dstv_palette_grey_button);
        focusedBackgroundColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.tv_live_tv_item_focused_background);
        unfocusedBackgroundColor = androidx.core.content.ContextCompat.getColor(context, ColorRes.tv_live_tv_item_unfocused_background);
        blackColor = androidx.core.content.ContextCompat.getColor(context, android.R.color.black);
        transparentBlack50Color = androidx.core.content.ContextCompat.getColor(context, ColorRes.transparent_black_50);

        setFocusListener(focusListener);
        setSelectListener(selectListener);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final ChannelItem item = getItem(position);
        // The focus look is set again on every bind because a recycled holder may still show the
        // look of the card that used it before.
        holder.bind(item, getFocusedPosition() == position);
    }

    @Override
    public ChannelViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.tv_channel_card, parent, false);
        // Only four of these colours end up in the holder: primary text becomes the focused text
        // colour, secondary text the unfocused one, black the focused header background and 50%
        // transparent black the unfocused header. The final true turns the focus animation on.
        return new ChannelViewHolder(cardView, primaryTextColor, secondaryTextColor, focusedBackgroundColor, unfocusedBackgroundColor, transparentBlackColor, greyButtonColor, blackColor, transparentBlack50Color, true);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the channel's id string, so it stays the same for one channel
        // across list updates, as setHasStableIds requires.
        return getItem(position).getId().hashCode();
    }

    public static class ChannelViewHolder extends ListenerViewHolder<ChannelViewHolder> {

        public ConstraintLayout container;
        public TextView channelNumberView;
        public TextView eventDescView;
        public ImageView logoView;
        public ImageView eventImageView;
        public ImageView playIcon;
        public View headerView;
        public ProgressBar progressBar;
        private ChannelItem channel;
        private boolean focusAnimationEnabled = true;
        private int selectedTextColor;
        private int unselectedTextColor;
        private int selectedBackgroundColor;
        private int unselectedBackgroundColor;


        /**
         * Arguments are positional, and the constructor keeps only channelNoColor,
         * channelNameColor, playButtonBackgroundColor and playButtonOverlayColor. Callers must
         * pass the colours in the order this constructor reads them.
         */
        public ChannelViewHolder(View cardView, int channelNoColor, int channelNameColor, int channelNoBackgroundColor, int channelNameBackgroundColor, int channelPlayOverlayColor, int channelPlayBackgroundColor, int playButtonBackgroundColor, int playButtonOverlayColor, boolean focusAnimationEnabled) {
            super(cardView);

            this.focusAnimationEnabled = focusAnimationEnabled;
            container = (ConstraintLayout) cardView.findViewById(IdRes.container);
            channelNumberView = (TextView) cardView.findViewById(IdRes.channel_no);
            eventDescView = (TextView) cardView.findViewById(IdRes.channel_event_desc);
            logoView = (ImageView) cardView.findViewById(IdRes.channel_logo);
            eventImageView = (ImageView) cardView.findViewById(IdRes.channel_event_image);
            headerView = cardView.findViewById(IdRes.channel_header);
            progressBar = (ProgressBar) cardView.findViewById(IdRes.channel_event_progress);
            playIcon = (ImageView) cardView.findViewById(IdRes.channel_play);
            playIcon.setImageResource(DrawableRes.ic_play);
            // The holder is its own click listener, so clicks reach ListenerViewHolder's handling
            // and from there the adapter's select listener.
            itemView.setOnClickListener(this);
            // On each focus change the base listener is told first, then the colours are swapped,
            // and only then does the optional animation start.
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                onFocusChange(view, hasFocus);
                updateFocusState(hasFocus);
                if (this.focusAnimationEnabled) {
                    animateFocus(view, hasFocus);
                }

            });

            // These four fields are all that updateFocusState reads, and bind reaches them through
            // it.
            this.selectedTextColor = channelNoColor;
            this.unselectedTextColor = channelNameColor;
            this.selectedBackgroundColor = playButtonBackgroundColor;
            this.unselectedBackgroundColor = playButtonOverlayColor;
        }

        private void animateFocus(View view, boolean hasFocus) {
            // A focused card grows to 1.2 times its size and its Z translation rises to 1.2. On
            // focus loss both return to 1, from whatever value is current.
            float scalar = hasFocus ? 1.2F : 1;
            float translation = hasFocus ? 1.2F : 1;
            Typeface font = hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scalar),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scalar),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, translation)
            );

            // The typeface change applies only when the animated view is itself a TextView.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(font);
            }

            animator.setInterpolator(new DecelerateInterpolator(3));
            // Auto-cancel stops an earlier animator on the same view with the same properties, so
            // quick focus moves do not leave two scale animations fighting.
            animator.setAutoCancel(true);
            animator.start();
        }

        public void bind(ChannelItem item, boolean isFocused) {
            this.channel = item;
            channelNumberView.setText(String.valueOf(item.getNumber()));
            ViewUtils.setVisibilityByCount(channelNumberView, item.getNumber());
            updateFocusState(isFocused);

            EventDto currentEvent = item.getCurrentEvent();
            // Stays null unless the current event has a thumbnail URL, and null sends the image
            // load below to the placeholder branch.
            String selectedEventImage = null;
            if (currentEvent != null) {
                ImageTypes imageTypes = currentEvent.getThumbnailImages();
                if (imageTypes != null && imageTypes.getThumb() != null) {
                    selectedEventImage = imageTypes.getThumb();
                }

                // Progress and title come only from the current event, so a channel with no
                // current event shows its name instead.
                progressBar.setProgress(EventUtils.getProgressPercent(currentEvent));
                progressBar.setVisibility(View.VISIBLE);
                eventDescView.setText(currentEvent.getTitle());
            } else {
                // INVISIBLE rather than GONE keeps the bar's space, so the card layout does not
                // shift between channels with and without an event.
                progressBar.setVisibility(View.INVISIBLE);
                String channelName = item.getName();
                if (channelName != null && !channelName.isEmpty()) {
                    eventDescView.setText(channelName);
                } else {
                    // The text is cleared on purpose, so a recycled card does not keep the
                    // previous channel's text when this channel has no name.
                    eventDescView.setText("");
                }
            }
            GlideAccessor.getForContext(logoView.getContext())
                    .load(item.getLogoUrl())
                    .into(logoView);

            // An empty or null thumbnail still loads the placeholder explicitly, so the reused
            // ImageView does not keep the last channel's event picture.
            if (StringUtils.isEmpty(selectedEventImage)) {
                GlideAccessor.getForContext(eventImageView.getContext())
                        .load(DrawableRes.ic_event_placeholder)
                        .into(eventImageView);
            } else {
                GlideAccessor.getForContext(eventImageView.getContext())
                        .load(selectedEventImage)
                        .placeholder(DrawableRes.ic_event_placeholder)
                        .into(eventImageView);
            }
        }

        public ChannelItem getChannel() {
            return channel;
        }

        public void updateFocusState(boolean hasFocus) {
            // Called from bind and from the focus listener, so both paths must agree on this
            // mapping from focus to colours and icon visibility.
            headerView.setBackgroundColor(hasFocus ? selectedBackgroundColor : unselectedBackgroundColor);
            eventDescView.setTextColor(hasFocus ? selectedTextColor : unselectedTextColor);
            playIcon.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

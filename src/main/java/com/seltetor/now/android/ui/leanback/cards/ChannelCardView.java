/*
 * A Leanback card for one live TV channel: it inflates the channel card layout into itself, reads
 * its text and background colours from the palette once, and wraps the result in the live TV
 * adapter's channel view holder. Callers bind channel data through that holder, which
 * getViewHolder returns, while focus is kept on the card and off the holder's container.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.livetv.ChannelAdapter;

import shared.design.palette.res.PaletteColors;

public class ChannelCardView extends BaseCardView {

    private int primaryTextColor;
    private int secondaryTextColor;
    private int transparentBlackColor;
    private int focusedBackgroundColor;
    private int unfocusedBackgroundColor;
    private int blackColor;
    private int transparentBlack50Color;
    private int greyButtonColor;

    ChannelAdapter.ChannelViewHolder viewHolder;

    public ChannelCardView(Context context) {
        super(context);
        // Inflating with this card as parent attaches the layout and returns the card itself, so
        // the holder looks up its child views inside the card.
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.tv_channel_card, this);
        primaryTextColor = ContextCompat.getColor(context, PaletteColors.android_tv_text_color);
        secondaryTextColor = ContextCompat.getColor(context, PaletteColors.tv_secondary_text_colour);
        transparentBlackColor = ContextCompat.getColor(context, PaletteColors.dstv_palette_transparent_black);
        greyButtonColor = ContextCompat.getColor(context, PaletteColors.dstv_palette_grey_button);
        focusedBackgroundColor = ContextCompat.getColor(context, PaletteColors.tv_live_tv_item_focused_background);
        unfocusedBackgroundColor = ContextCompat.getColor(context, PaletteColors.tv_live_tv_item_unfocused_background);
        blackColor = ContextCompat.getColor(context, android.R.color.black);
        transparentBlack50Color = ContextCompat.getColor(context, PaletteColors.transparent_black_50);
        // The colours go to the holder in this fixed argument order; since all of them are ints,
        // swapping two still compiles but paints the wrong part.
        viewHolder = new ChannelAdapter.ChannelViewHolder(view,
                primaryTextColor,
                secondaryTextColor,
                focusedBackgroundColor,
                unfocusedBackgroundColor,
                transparentBlackColor,
                greyButtonColor,
                blackColor,
                transparentBlack50Color,false);
        // With the container unfocusable, D-pad focus stops on the card rather than on the
        // container inside it.
        viewHolder.container.setFocusable(false);
        viewHolder.container.setFocusableInTouchMode(false);
        setFocusable(true);

    }

    public ChannelAdapter.ChannelViewHolder getViewHolder() {
        return viewHolder;
    }
}

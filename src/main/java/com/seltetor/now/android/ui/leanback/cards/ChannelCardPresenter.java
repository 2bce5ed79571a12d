/*
 * Fills channel cards from cards whose data is an EditorialItem, mapping its fields onto a
 * ChannelAdapter.ChannelViewHolder: summary to the channel number, category or content id to the
 * description, slug to the logo URL, label to the event image, and badge and tagline to the start
 * and end behind a progress bar. Cards with any other data leave the view as it was. Unlike the
 * other presenters here, this one sets no tag on the view.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.leanback.cards.ChannelCardView;
import com.seltetor.now.android.ui.leanback.livetv.ChannelAdapter;
import com.seltetor.now.android.utils.EventUtils;

import app.leanback.ui.res.AppDrawables;
import app.leanback.ui.res.AppStyles;

public class ChannelCardPresenter extends BaseCardPresenter<ChannelCardView> {

    public ChannelCardPresenter(Context context) {
        this(context, AppStyles.ChannelCardTheme);
    }

    public ChannelCardPresenter(Context context, int cardTheme) {
        super(new ContextThemeWrapper(context, cardTheme));
    }

    @Override
    public void bindView(Card card, ChannelCardView cardView) {
        timber.log.Timber.d("onBindViewHolder: %s" , card.getTitle());

        Object data = card.getData();
        if(data instanceof EditorialItem){
            EditorialItem channelItem = (EditorialItem) data;

            ChannelAdapter.ChannelViewHolder channelViewHolder = cardView.getViewHolder();
            // A reused view is restyled to match whether it has focus right now.
            channelViewHolder.updateFocusState(channelViewHolder.itemView.hasFocus());

            String channelNumber = channelItem.getSummary();
            channelViewHolder.channelNumberView.setText(channelNumber);

            String eventDesc =  channelItem.getCategory();
            // An empty category falls back to the item's content id.
            if (StringUtils.isEmpty(eventDesc))
                channelViewHolder.eventDescView.setText(channelItem.getContentId());
            else
                channelViewHolder.eventDescView.setText(eventDesc);

            String channelIcon = channelItem.getSlug();
            GlideAccessor.getForContext(getContext())
                    .load(channelIcon)
                    .error(AppDrawables.dstv_channel_placeholder)
                    .into(channelViewHolder.logoView);

            String eventIcon =  channelItem.getLabel();
            // With no event image URL the placeholder is loaded directly instead of starting a
            // request for an empty URL.
            if(StringUtils.isEmpty(eventIcon)){
                GlideAccessor.getForContext(getContext())
                    .load(AppDrawables.ic_event_placeholder)
                    .into(channelViewHolder.eventImageView);
            }else {
                GlideAccessor.getForContext(getContext())
                        .load(eventIcon)
                        .error(AppDrawables.ic_event_placeholder)
                        .into(channelViewHolder.eventImageView);
            }

            String start = channelItem.getBadge();
            String end = channelItem.getTagline();
            // The bar only shows when both start and end are non-empty, so for example a missing
            // tagline hides it; otherwise EventUtils turns the pair into the progress value.
            if(StringUtils.isEmpty(start) || StringUtils.isEmpty(end)){
                channelViewHolder.progressBar.setVisibility(View.GONE);
            }else {
                channelViewHolder.progressBar.setVisibility(View.VISIBLE);
                int progress = EventUtils.getProgressPercentBetween(start,end);
                channelViewHolder.progressBar.setProgress(progress);
            }
        }
    }

    @Override
    protected ChannelCardView createView() {
        return new ChannelCardView(getContext());
    }
}

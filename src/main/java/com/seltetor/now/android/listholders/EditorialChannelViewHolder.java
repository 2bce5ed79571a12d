/*
 * Renders a channel-type editorial item as a live TV row: channel number, event title, an
 * hour-minute time range with a progress bar for the current event, a channel logo and an event
 * image. The item's fields carry these values: badge and tagline hold the start and end
 * date-times, summary the channel number, slug the logo URL and label the event image URL. bind
 * stores the item before computing progress, because computeProgress reads the stored field.
 */
package com.seltetor.now.android.listholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.DateFormatHelper;

import app.resources.shared.values.AppDrawables;
import app.resources.shared.values.AppIds;
import app.resources.shared.values.AppStrings;

import org.threeten.bp.ZonedDateTime;

public class EditorialChannelViewHolder extends BaseViewHolder<EditorialChannelViewHolder> {
    private final DateFormatHelper timeFormatter;

    private ImageView logoImage;
    private ImageView eventImage;
    private TextView channelNumberText;
    private TextView eventTimeText;
    private TextView eventTitleText;
    private EditorialItem item;

    private ProgressBar progressBar;

    public EditorialChannelViewHolder(View root, OnItemSelectedListener<EditorialChannelViewHolder> listener) {
        super(root, listener);
        this.timeFormatter = new DateFormatHelper();
        this.logoImage = (ImageView) root.findViewById(AppIds.channel_item_logo);
        this.eventImage = (ImageView) root.findViewById(AppIds.channel_item_event_image);
        this.channelNumberText = (TextView) root.findViewById(AppIds.channel_item_channel_no);
        this.eventTimeText = (TextView) root.findViewById(AppIds.channel_item_event_time);
        this.progressBar = (ProgressBar) root.findViewById(AppIds.pbProgress);
        this.eventTitleText = (TextView) root.findViewById(AppIds.channel_item_event_title);
        root.setOnClickListener(this);
    }

    /**
     * Percent of the event elapsed, computed from epoch seconds. Start 1000, end 2000 and now 1500
     * give 500/1000*100 = 50. Before the start the result is negative, and after the end it
     * exceeds 100.
     */
    private int computeProgress() {
        long start = ZonedDateTime.parse(item.getBadge()).toEpochSecond();
        long end = ZonedDateTime.parse(item.getTagline()).toEpochSecond();
        long now = org.threeten.bp.Instant.now().getEpochSecond();

        return (int)((float)(now - start) / (end - start) * 100.0f);
    }

    public void bind(EditorialItem item) {
        // Only channel items are accepted; any other kind throws IllegalStateException before any
        // view is touched.
        if (!item.isChannel()) {
            throw new IllegalStateException("This is meant for Channel Editorial Item");
        }
        this.item = item;
        Context context = this.logoImage.getContext();
        this.channelNumberText.setText(String.valueOf(item.getSummary()));
        String category = item.getCategory();
        // An empty or null category falls back to the content id as the displayed title.
        if (TextUtils.isEmpty(category)) {
            this.eventTitleText.setText(item.getContentId());
        }
        else {
            this.eventTitleText.setText(category);
        }

        String startTime = item.getBadge();
        String endTime = item.getTagline();
        // Time text and progress are shown only when both boundaries are non-empty. Each must be a
        // zoned ISO-8601 date-time, otherwise ZonedDateTime.parse throws DateTimeParseException.
        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
        {
            timber.log.Timber.d("Editorial channel event start: %s, end: %s", startTime, endTime);

            // start, end are presented as date-time strings
            ZonedDateTime
                    start = ZonedDateTime.parse(startTime);
            ZonedDateTime
                    end = ZonedDateTime.parse(endTime);

            this.eventTimeText.setText(context.getString(AppStrings.live_tv_channel_time,
                                                         timeFormatter.formatHourMinute(start),
                                                         timeFormatter.formatHourMinute(end)));
            this.eventTimeText.setVisibility(View.VISIBLE);

            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.setProgress(computeProgress());// 0 - 100

        }else
        {
            // INVISIBLE rather than GONE keeps the row's layout size the same whether or not times
            // are known.
            this.progressBar.setVisibility(View.INVISIBLE);
            this.eventTimeText.setVisibility(View.INVISIBLE);
        }

        GlideAccessor.getForContext(context).load(item.getSlug())
                     .into(logoImage);
        GlideAccessor.getForContext(context).load(item.getLabel())
                     .placeholder(AppDrawables.ic_event_placeholder)
                     .into(eventImage);
    }

    public EditorialItem getItem()
    {
        return item;
    }

}

/*
 * Binds one row of the live TV list. The constructor looks up the row's views and routes clicks on
 * the row, the more button and the record button to the base holder's handlers. It also gives the
 * share and record buttons icons of a set size. A collapsible section fills in and shows details
 * of the channel's current event when expanded, and hides them when collapsed. The public channel
 * field is read at expansion time, and an optional outer listener is told of each expand and
 * collapse.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetor.now.android.listholders.ListenerViewHolder;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.ui.mobile.CollapsibleView;
import com.seltetor.now.android.ui.mobile.DimenResources;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.ViewUtils;

import app.mobile.ui.res.AppDrawables;
import app.mobile.ui.res.AppIds;
import app.network.di.NetworkModule;

public class LiveTvEventViewHolder extends ListenerViewHolder<LiveTvEventViewHolder> {

    /**
     * Channel shown in this row. It is read on every expansion, so it must be assigned before the
     * collapsible section can be expanded.
     */
    public ChannelItem channel;

    TextView eventTitle;
    TextView timeLeft;
    ImageView channelIcon;
    TextView channelNumber;
    ProgressBar progressBar;
    ImageView moreButton;
    TextView synopsis;
    TextView episodeTitle;
    TextView episodeMeta;
    CollapsibleView expandView;
    Button shareButton;
    Button recordButton;
    View divider;
    ImageView posterImage;
    ImageView posterPlayIcon;
    TextView seasonEpisodeInfo;

    /**
     * Optional outer listener for expand and collapse; while it is null, nobody else is told.
     */
    private CollapsibleView.ExpansionListener collapsibleListener;

    LiveTvEventViewHolder(View liveTvEvent) {
        super(liveTvEvent);

        eventTitle = liveTvEvent.findViewById(AppIds.live_tv_event_title);
        timeLeft = liveTvEvent.findViewById(AppIds.live_tv_event_time_left);
        channelIcon = liveTvEvent.findViewById(AppIds.live_tv_channel_icon);
        channelNumber = liveTvEvent.findViewById(AppIds.live_tv_channel_no);
        progressBar = liveTvEvent.findViewById(AppIds.live_tv_event_progress);
        moreButton = liveTvEvent.findViewById(AppIds.live_tv_event_more);
        synopsis = liveTvEvent.findViewById(AppIds.live_tv_event_episode_synopsis);
        episodeTitle = liveTvEvent.findViewById(AppIds.live_tv_event_episode_title);
        episodeMeta = liveTvEvent.findViewById(AppIds.live_tv_event_episode_meta);
        expandView = liveTvEvent.findViewById(AppIds.live_tv_event_expand);
        shareButton = liveTvEvent.findViewById(AppIds.event_live_tv_share);
        recordButton = liveTvEvent.findViewById(AppIds.event_live_tv_record);
        divider = liveTvEvent.findViewById(AppIds.divider);
        posterImage = liveTvEvent.findViewById(AppIds.live_tv_channel_event_poster);
        posterPlayIcon = liveTvEvent.findViewById(AppIds.live_tv_channel_event_poster_play_icon);
        seasonEpisodeInfo = liveTvEvent.findViewById(AppIds.live_tv_event_season_episode_info);
        ProgressBar recordProgressBar = liveTvEvent.findViewById(AppIds.live_tv_record_progress);

        // Clicks anywhere on the row go to this holder itself, while the more and record buttons
        // below use the base class's click handler.
        liveTvEvent.setOnClickListener(this);

        final Context context = liveTvEvent.getContext();

        // findViewById returns null for views the layout lacks, so each optional view is checked
        // before it is wired.
        if (moreButton != null) {
            moreButton.setOnClickListener(getClickHandler());
        }

        // Both icons share one pixel size from resources and are set as the left compound
        // drawable, with nothing on the other three sides.
        int iconSize = context.getResources().getDimensionPixelSize(DimenResources.button_icon_size);
        if (shareButton != null) {
            shareButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(context, AppDrawables.ic_share, iconSize), null, null, null);
        }

        if (recordButton != null) {
            recordButton.setCompoundDrawables(ViewUtils.getBoundedDrawable(context, AppDrawables.ic_record, iconSize), null, null, null);
            recordButton.setOnClickListener(getClickHandler());
        }

        if (expandView != null) {
            expandView.setCollapsibleViewClickListener(new CollapsibleView.ExpansionListener() {
                @Override
                public void onCollapsed(View view) {
                    // Collapsing hides every detail view and then tells the outer listener; the
                    // title, time left, channel and progress views are left untouched.
                    synopsis.setVisibility(View.GONE);
                    episodeTitle.setVisibility(View.GONE);
                    episodeMeta.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    posterImage.setVisibility(View.GONE);
                    posterPlayIcon.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    if (collapsibleListener != null) {
                        collapsibleListener.onCollapsed(view);
                    }
                }

                @Override
                public void onExpanded(View view) {
                    // On expanding, the outer listener is told first, before any detail view is
                    // filled in or shown.
                    if (collapsibleListener != null) {
                        collapsibleListener.onExpanded(view);
                    }

                    // With no current event, the meta and episode title views keep whatever text
                    // and visibility they had before.
                    EventDto event = channel.getCurrentEvent();
                    if (event != null) {
                        episodeMeta.setText(EventUtils.getRatingLabel(event));
                        episodeMeta.setVisibility(View.VISIBLE);

                        // TextUtils.isEmpty treats both null and an empty string as empty, so
                        // either case hides the episode title.
                        String episodeInfo = EventUtils.formatEpisodeTitle(event, context);
                        if (TextUtils.isEmpty(episodeInfo)) {
                            episodeTitle.setVisibility(View.GONE);
                        } else {
                            episodeTitle.setText(episodeInfo);
                            episodeTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    synopsis.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    // The record button shows only while this settings flag is on; the other
                    // detail views always become visible.
                    boolean isDolbyEnabled = NetworkModule.analyticsConfigHolder.getSettingsRepository().isDolbyEnabled();
                    recordButton.setVisibility(isDolbyEnabled ? View.VISIBLE : View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    posterImage.setVisibility(View.VISIBLE);
                    posterPlayIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    void setCollapsibleListener(CollapsibleView.ExpansionListener collapsibleListener) {
        this.collapsibleListener = collapsibleListener;
    }
}

/*
 * Hosts the Live TV page, made up of a genre list, a channel list and a panel showing the focused
 * channel's current and next event. EpgViewModel drives it. Its sections LiveData fills the genre
 * list and selects a genre, and its channels LiveData fills the channel list. Picking a genre
 * clears the panel and asks the view model for that section. Focusing a channel binds its events
 * into the panel, clicking it starts playback, and the next-event button opens extended info for
 * the channel stored in its tag. Both observers share showProgress and showError, which swap the
 * content for a progress view or an error panel whose retry reloads the sections.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.epg.EpgViewModel;
import com.seltetor.now.android.epg.RecyclerViewHelper;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.selection.EmptyStateObserver;
import com.seltetor.now.android.ui.selection.SelectionListener;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.EventUtils;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.views.PreCachingLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class LiveTvFragment extends Fragment
{
    private ConstraintLayout contentLayout;
    private View progressView;
    private TextView eventTitleView;
    private TextView ratingView;
    private TextView descriptionView;
    private TextView timeInfoView;
    private TextView noDataView;
    private Button nextEventButton;
    private ErrorPanel retryScreen;

    private ChannelAdapter channelsAdapter;
    private GenreAdapter genreAdapter;
    private RecyclerView genreRecyclerView;

    /**
     * Holds the shared analytics parameters, with the id "Live TV". Its type follows the selected
     * genre name. Each tracked action sets its name on a copy, so the shared builder keeps no
     * per-action name.
     */
    private AnalyticsListener.RequestParamsBuilder pageInfo;

    /**
     * Null until a genre is chosen. It is reported in onStart and cleared from analytics in
     * onStop.
     */
    private String selectedSectionName;

    private EpgViewModel viewModel;

    public LiveTvFragment()
    {
        pageInfo = new AnalyticsListener.RequestParamsBuilder();
        pageInfo.setId("Live TV");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(LayoutRes.fragment_tv_channels, container, false);

        // Scoping the view model to the fragment lets it outlive the fragment's view, so a
        // recreated view observes the same data.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(EpgViewModel.class);

        contentLayout = root.findViewById(IdRes.channels_constraint_layout);
        progressView = root.findViewById(IdRes.channels_progress);
        eventTitleView = root.findViewById(IdRes.channels_current_event_title);
        ratingView = root.findViewById(IdRes.channels_current_event_rating);
        descriptionView = root.findViewById(IdRes.channels_current_event_description);
        timeInfoView = root.findViewById(IdRes.channels_current_event_time_info);
        nextEventButton = root.findViewById(IdRes.channels_next_event_more_button);
        noDataView = root.findViewById(IdRes.text_view_no_data);
        // This listener needs the button's tag to hold a ChannelItem. bindChannel sets the tag
        // when a next event exists, and that is also the only time it makes the button visible.
        nextEventButton.setOnClickListener((View v) ->
        {
            // Clicks arriving once the fragment is being removed or is detached are ignored.
            if (isRemoving() || isDetached())
            {
                return;
            }

            ChannelItem channel = (ChannelItem) nextEventButton.getTag();
            ExtendedEventInfoFragment.show(getChildFragmentManager(), channel, false, false, false, null);

            AnalyticsListener analytics = AppComponents.getAppManager().getAnalytics();
            // Copied so that the button text becomes the name only for this tracking call.
            AnalyticsListener.RequestParamsBuilder trackingParams = pageInfo.copy();
            trackingParams.setName(nextEventButton.getText().toString());
            analytics.trackChannelSelected(channel, trackingParams);

            // A second, separately labelled analytics event is recorded for the same click.
            AppComponents.getAppManager().getAnalytics().trackEvent(channel.getName(), "On Next", "Live TV");
        });

        // A long click returns false, so it is not consumed. Focus on any channel rebinds the
        // detail panel to that channel.
        channelsAdapter = new ChannelAdapter(getContext(), new ItemActionListener<ChannelAdapter.ChannelViewHolder>()
        {
            @Override
            public boolean onItemLongClick(ChannelAdapter.ChannelViewHolder viewHolder)
            {
                return false;
            }

            @Override
            public void onItemClick(ChannelAdapter.ChannelViewHolder viewHolder)
            {
                AnalyticsListener.RequestParamsBuilder trackingParams = pageInfo.copy();
                // The name is whatever title the panel shows, which is the focused channel's,
                // since focus binds the panel.
                trackingParams.setName(eventTitleView.getText().toString());
                AppComponents.getAppManager().getNavigator(requireActivity()).playChannel(viewHolder.getChannel(), trackingParams, null);
                AppComponents.getAppManager().getAnalytics().trackChannelSelected(viewHolder.getChannel(), trackingParams);
            }
        }, (ChannelAdapter.ChannelViewHolder holder, View view, boolean hasFocus) -> bindChannel(holder.getChannel()));

        genreRecyclerView = root.findViewById(IdRes.channel_genre_filter);

        // The cast requires the genre list's layout to declare a PreCachingLinearLayoutManager;
        // any other manager throws ClassCastException here.
        PreCachingLinearLayoutManager layoutManager = (PreCachingLinearLayoutManager) genreRecyclerView.getLayoutManager();
        layoutManager.addBlockedFocusDirections(View.FOCUS_LEFT, View.FOCUS_RIGHT);

        genreAdapter = new GenreAdapter(new SelectionListener<GenreAdapter.GenreViewHolder>()
        {
            @Override
            public void onMenuFocused(GenreAdapter.GenreViewHolder holder, Object payload)
            {
                timber.log.Timber.v("GENRE EXT onMenuFocused() called with: holder = [%s]", holder.getAdapterPosition());
            }

            @Override
            public void onMenuSelected(GenreAdapter.GenreViewHolder holder, Object payload)
            {
                // Order matters here. Analytics state is updated, and the panel is cleared so the
                // old channel's details do not remain while the new section loads, before the view
                // model is asked to switch.
                final EpgSection selectedSection = holder.getGenre();
                pageInfo.setType(selectedSection.getName());

                selectedSectionName = selectedSection.getName();
                AppComponents.getAppManager().getAnalytics().setSelectedSection(selectedSectionName);
                clearEventViews();
                viewModel.selectSection(selectedSection);
            }
        });
        genreRecyclerView.setAdapter(genreAdapter);

        RecyclerView channelRecycler = root.findViewById(IdRes.channels_current_events);
        RecyclerViewHelper.setupRecyclerView(channelRecycler, channelsAdapter);
        // Keeps the no-data text in step with the channel adapter's contents as lists are
        // submitted.
        channelsAdapter.registerAdapterDataObserver(new EmptyStateObserver(noDataView, channelsAdapter));

        // A loading state shows progress and stops. Otherwise progress is hidden, which also hides
        // the retry panel, before an error is shown or the channels are submitted.
        viewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), state ->
        {
            timber.log.Timber.v("New channel state: %s", state);
            if (state.isLoading())
            {
                showProgress(true);
                return;
            }

            showProgress(false);
            Throwable error = state.getError();
            if (error != null)
            {
                showError(error);
                return;
            }

            channelsAdapter.submitList(state.getChannels());
        });

        // Handled the same way as the channel state. On success the pair carries the full section
        // list and the section to select.
        viewModel.getSections().observe(getViewLifecycleOwner(), state ->
        {
            if (state.isLoading())
            {
                showProgress(true);
                return;
            }

            showProgress(false);
            Throwable error = state.getError();
            if (error != null)
            {
                showError(error);
                return;
            }

            // Holds all sections and the one to select
            Pair<List<EpgSection>, EpgSection> pair = state.getSections();
            selectGenre(pair.first, pair.second);
        });

        View retryView = root.findViewById(IdRes.channels_retry_screen);
        retryScreen = new ErrorPanel(retryView);
        retryScreen.setAlertIconText(getString(StringRes.live_tv));
        // Reloads the sections, then hides the panel; the sections observer then shows progress
        // while they load.
        retryScreen.setRetryClickListener((View view) ->
        {
            viewModel.refreshSections();
            retryScreen.hide();
        });
        return root;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Touch events on the view are cancelled while state is saved.
        ViewUtils.cancelTouchEvents(getView());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reports this page's selected genre, if any, as the analytics section while shown.
        AppComponents.getAppManager().getAnalytics().setSelectedSection(selectedSectionName);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clears the reported section while the page is not visible; onStart reports it again.
        AppComponents.getAppManager().getAnalytics().setSelectedSection(null);
    }

    /**
     * The next-event button is hidden but its tag keeps the last channel. bindChannel sets both
     * again before showing the button.
     */
    private void clearEventViews()
    {
        eventTitleView.setText(null);
        ratingView.setText(null);
        descriptionView.setText(null);
        timeInfoView.setText(null);
        nextEventButton.setText(null);
        nextEventButton.setVisibility(View.GONE);
    }

    /**
     * The content is hidden first. If ErrorHandler builds an action intent for the error, an
     * activity is started; otherwise the retry panel is filled with the error.
     */
    private void showError(Throwable error)
    {
        contentLayout.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.GONE);

        ActionItem.ActionItemBuilder builder = new ActionItem.ActionItemBuilder();
        ErrorHandler.populateActionItem(builder, error, requireContext());
        Intent intent = builder.build().getIntent();
        if (intent != null)
        {
            startActivity(intent);
        }
        else
        {
            ErrorHandler.applyErrorPanel(requireContext(), error, retryScreen);
        }
    }

    /**
     * Entering the loading state clears the panel so stale details are not shown afterwards.
     * Leaving it hides the retry panel. INVISIBLE keeps the content's layout space.
     */
    private void showProgress(boolean isVisible)
    {
        timber.log.Timber.d("showProgress(%b)", isVisible);
        if (isVisible)
        {
            clearEventViews();
        }
        else
        {
            retryScreen.hide();
        }

        contentLayout.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The genre names are joined with "|", for example News and Sport give "News|Sport". This text
     * is only shown when there is no current event; otherwise the rating field shows the event's
     * rating.
     */
    private void bindChannel(ChannelItem channel)
    {
        EventDto event = channel.getCurrentEvent();

        List<String> genres = new ArrayList<>();
        for (ChannelGenreItem item : channel.getGenres())
            genres.add(item.getName());

        String joinedGenres = StringUtils.join("|", genres);
        if (event == null)
        {
            // Clearing first also hides the next-event button, which is shown again below only if
            // a next event exists.
            clearEventViews();
            eventTitleView.setText(channel.getName());
            ratingView.setText(joinedGenres);
            descriptionView.setText(channel.getDescription());
            timeInfoView.setText(getString(com.seltetor.now.android.ui.leanback.StringRes.livetv_event_info_unavailable));
        }
        else
        {
            setEventTitle(event, eventTitleView);
            ratingView.setText(event.getRating());
            descriptionView.setText(event.getLongSynopsis());
            timeInfoView.setText(EventUtils.formatLiveTimeRange(event, requireContext()));
        }

        EventDto nextEvent = channel.getNextEvent();
        if (nextEvent != null)
        {
            nextEventButton.setText(getString(StringRes.livetv_onnext_event_name, nextEvent.getTitle()));
            nextEventButton.setTag(channel);
            nextEventButton.setVisibility(View.VISIBLE);
        }
        else
        {
            nextEventButton.setVisibility(View.GONE);
        }

        eventTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Select genre from list of genres.
     *
     * @param genres   List of genres.
     * @param selected Selected genre.
     */
    private void selectGenre(List<EpgSection> genres, EpgSection selected)
    {
        pageInfo.setType(selected.getName());
        genreAdapter.submitList(genres);
        int pos = genres.indexOf(selected);
        if (pos > -1)
        {
            genreAdapter.setSelectedIndex(pos);
        }
    }

    /**
     * Season and episode numbers count only when both are above 0, so season 0 is treated as no
     * season. Example: season 2, episode 5 with an episode title uses the four-argument format.
     * The same numbers without a title use the three-argument one. A title alone uses the
     * episode-title format, and otherwise only the event title is shown.
     */
    private void setEventTitle(EventDto event, TextView view)
    {
        int seasonNumber = event.getSeasonNumber();
        int episodeNumber = event.getEpisodeNumber();
        boolean isSeasonEpisode = seasonNumber > 0 && episodeNumber > 0;
        String episodeTitle = event.getEpisodeTitle();
        boolean hasEpisodeTitle = !TextUtils.isEmpty(episodeTitle);

        if (isSeasonEpisode && hasEpisodeTitle)
        {
            view.setText(getString(StringRes.android_tv_season_episode_title_formatting,
                    event.getTitle(), seasonNumber, episodeNumber, episodeTitle));
        }
        else if (isSeasonEpisode && !hasEpisodeTitle)
        {
            view.setText(getString(StringRes.android_tv_season_episode_formatting,
                    event.getTitle(), seasonNumber, episodeNumber));
        }
        else if (!isSeasonEpisode && hasEpisodeTitle)
        {
            view.setText(getString(StringRes.android_tv_episode_title_formatting, event.getTitle(), episodeTitle));
        }
        else
        {
            view.setText(event.getTitle());
        }
    }
}

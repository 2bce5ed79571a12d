/*
 * Uses two view models. PlayerControlsViewModel is scoped to the activity, so it is the instance
 * the player also obtains; EpgViewModel is scoped to this fragment and supplies channel lists and
 * genre sections. selectedChannelNumber starts from the argument, changes on every card tap, and
 * is re-applied after every channel list submission. trackingData keeps the fixed id and takes the
 * current genre's name as type, so each selectVideo call carries the genre shown at that moment.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.epg.EpgViewModel;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.player.controls.PlayerControlsViewModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EpgSection;
import com.note.stopwatch.R;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.selection.EmptyStateObserver;
import com.seltetor.now.android.ui.selection.ItemSelectionListener;
import com.seltetor.now.android.utils.Pair;

import java.util.List;

/**
 * The mobile player's channel sheet while a live channel plays: genres above a row of channel
 * cards. A genre tap changes the EPG section; a card tap plays that channel through
 * PlayerControlsViewModel.selectVideo. The card of the channel playing is marked.
 */
public class ChannelsBrowseFragment extends Fragment {
    /**
     * newInstance writes this key and onCreate reads it.
     */
    private static final String CHANNEL_NO_ARG = "channel_no";

    private PlayerControlsViewModel liveTvViewModel;
    private EpgViewModel epgViewModel;
    private VideoMetadataMapper metadataBuilder;
    private ChannelBrowseAdapter channelAdapter;
    private GenreAdapter genreAdapter;
    private RecyclerView channelsRecycler;
    private RecyclerView genresRecycler;
    private TextView noDataView;
    /**
     * -1 stands for "no channel given" when there are no arguments or the key is absent.
     */
    private int selectedChannelNumber = -1;
    /**
     * One builder is shared by every play from this fragment. showEpgSection updates its type.
     */
    private final AnalyticsListener.RequestParamsBuilder trackingData;

    public ChannelsBrowseFragment() {
        trackingData = new AnalyticsListener.RequestParamsBuilder();
        trackingData.setId("Live TV Player");
    }

    public static ChannelsBrowseFragment newInstance(long channelNumber) {
        ChannelsBrowseFragment fragment = new ChannelsBrowseFragment();
        Bundle args = new Bundle();
        args.putLong(CHANNEL_NO_ARG, channelNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope gives the same PlayerControlsViewModel that other code gets from this
        // activity.
        liveTvViewModel = new ViewModelProvider(requireActivity()).get(PlayerControlsViewModel.class);
        metadataBuilder = AppComponents.getAppManager().getVideoMetadataMapper();
        if (getArguments() != null) {
            // The stored long is narrowed to int. The -1 default applies when the key is missing.
            selectedChannelNumber = (int) getArguments().getLong(CHANNEL_NO_ARG, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.player_channels_browse, container, false);
        // For the same fragment owner the provider returns the same instance, so a recreated view
        // keeps the EPG state.
        epgViewModel = new ViewModelProvider(this).get(EpgViewModel.class);

        channelsRecycler = rootLayout.findViewById(R.id.channels_events_current);
        genresRecycler = rootLayout.findViewById(R.id.channels_genres);
        noDataView = rootLayout.findViewById(Ids.tv_no_data);

        channelAdapter = new ChannelBrowseAdapter(requireContext(), new ItemActionListener<ChannelBrowseAdapter.ChannelViewHolder>() {
            @Override
            public boolean onItemLongClick(ChannelBrowseAdapter.ChannelViewHolder holder) {
                return false;
            }

            @Override
            public void onItemClick(ChannelBrowseAdapter.ChannelViewHolder holder) {
                playChannel(holder.getChannelItem());
            }
        }, (holder, view, hasFocus) -> {
            if (hasFocus) {
                liveTvViewModel.onCurrentFocused();
            }
        });
        // The observer ties noDataView to the channel adapter's data changes.
        channelAdapter.registerAdapterDataObserver(new EmptyStateObserver(noDataView, channelAdapter));

        genreAdapter = new GenreAdapter(new ItemSelectionListener<GenreAdapter.GenreViewHolder>() {
            @Override
            public void onFocused(GenreAdapter.GenreViewHolder holder, Object data) {
            }

            @Override
            public void onClicked(GenreAdapter.GenreViewHolder holder, Object data) {
                // Only clicks act: focus on a genre does nothing.
                epgViewModel.selectSection(holder.getGenre());
            }
        });

        channelsRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        channelsRecycler.setAdapter(channelAdapter);
        genresRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        genresRecycler.setAdapter(genreAdapter);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        epgViewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), viewState -> {
            List<ChannelItem> items = viewState.getChannels();
            // Emissions that are still loading, or that have no list, leave the current cards
            // unchanged. After each submit the selection is set again so the playing channel stays
            // marked in the new list.
            if (!viewState.isLoading() && items != null) {
                channelAdapter.submitList(items);
                channelAdapter.setSelectedChannel(selectedChannelNumber);
            }
        });
        epgViewModel.getSections().observe(getViewLifecycleOwner(), sectionsEvent -> {
            // first is the full genre list and second is the selected genre. A null pair is
            // skipped.
            Pair<List<EpgSection>, EpgSection> pair = sectionsEvent.getSections();
            if (pair != null) {
                showEpgSection(pair.first, pair.second);
            }
        });
        // Any state other than STATE_PEEK, including null, turns peek-only display off.
        liveTvViewModel.getState().observe(getViewLifecycleOwner(), state ->
                channelAdapter.setShowPeekOnly(PlayerControlsViewModel.STATE_PEEK.equals(state)));
    }

    private void showEpgSection(List<EpgSection> genres, EpgSection selectedGenre) {
        // The type is set first, so the next channel play reports this genre.
        trackingData.setType(selectedGenre.getName());
        genreAdapter.submitList(genres);
        // indexOf relies on equals. When the selected genre is not in the list it returns -1 and
        // the genre adapter's previous selection is kept.
        int selectedPos = genres.indexOf(selectedGenre);
        if (selectedPos > -1) {
            genreAdapter.setSelectedIndex(selectedPos);
        }
    }

    private void playChannel(ChannelItem channelItem) {
        // The number is stored before playing, so later channel list refreshes mark this channel.
        selectedChannelNumber = channelItem.getNumber();
        channelAdapter.setSelectedChannel(selectedChannelNumber);
        // The channel is mapped to metadata and played with the shared tracking data.
        liveTvViewModel.selectVideo(metadataBuilder.toChannelMetadata(channelItem), trackingData);
    }
}

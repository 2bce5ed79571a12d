/*
 * Drives a horizontal live-TV channel tray with a genre list, shown over playback and steered by
 * the activity-scoped PlayerControlsViewModel state. Each state change animates the fragment's
 * root view and the channel list, shows or hides genres, and adds or removes observers on the
 * fragment-scoped EpgViewModel. Channel lists and genre sections flow from EpgViewModel into the
 * two adapters, and choosing a genre sends the selection back to EpgViewModel. A click on a
 * channel opens an extended info dialog whose play action builds VideoMetadata and hands it to the
 * player view model. Setup order matters: onCreate gets the player view model and metadata mapper,
 * then onCreateView binds views before building adapters, recyclers and the state observer.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.epg.EpgViewModel;
import com.seltetor.now.android.listholders.ItemActionListener;
import com.seltetor.now.android.player.controls.PlayerControlsViewModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.selection.EmptyStateObserver;
import com.seltetor.now.android.ui.selection.SelectionListener;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.views.PreCachingLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class TVChannelsBrowseFragment extends Fragment implements Availability {
    /**
     * The value is stored as a long in the arguments and narrowed to int when read in
     * onCreateView.
     */
    private static String CHANNEL_NO_ARG = "channel_no";

    private PlayerControlsViewModel liveTvViewModel;
    private GenreAdapter genreAdapter;
    private ChannelBrowseAdapter channelAdapter;
    private RecyclerView channelsRecycler;
    private RecyclerView genresRecycler;
    /**
     * Set from the arguments and by selectChannel, and compared with a clicked card's number to
     * tell the dialog whether that channel is the one already chosen.
     */
    private int selectedChannelNumber;
    private TextView noDataView;
    /**
     * One builder is shared by all analytics calls and by selectVideo. Its id is fixed in the
     * constructor, and its type follows the selected genre in showEpgSection.
     */
    private AnalyticsListener.RequestParamsBuilder trackingData;
    private EpgViewModel epgViewModel;
    private VideoMetadataMapper metadataBuilder;

    public TVChannelsBrowseFragment() {
        trackingData = new AnalyticsListener.RequestParamsBuilder();
        trackingData.setId("Live TV Player");
    }

    private void playChannel(ChannelItem channelItem) {
        // The channel is marked as selected in the tray before playback is requested, so the
        // highlight already matches when the player changes state.
        VideoMetadata videoMetadata = metadataBuilder.toChannelMetadata(channelItem);
        selectChannel(channelItem.getNumber());
        liveTvViewModel.selectVideo(videoMetadata, trackingData);
    }

    private void removeEpgObservers() {
        // Removing both observers lets loadChannels register them again, because its guard returns
        // early while either one is still attached.
        epgViewModel.getSections().removeObservers(getViewLifecycleOwner());
        epgViewModel.getChannelsLiveData().removeObservers(getViewLifecycleOwner());
    }

    private void setupAdapters() {
        // The first listener handles a normal click and the lambda handles focus. A click marks
        // the extended state, tracks the click and opens the dialog with a play button that calls
        // playChannel. The last boolean tells the dialog whether this card is the selected
        // channel.
        channelAdapter = new ChannelBrowseAdapter(getContext(), new ItemActionListener<ChannelBrowseAdapter.ChannelViewHolder>() {
            @Override
            public boolean onItemLongClick(ChannelBrowseAdapter.ChannelViewHolder innerViewHolder) {
                return false;
            }

            @Override
            public void onItemClick(ChannelBrowseAdapter.ChannelViewHolder innerViewHolder) {
                liveTvViewModel.onExtendedFocused();
                ChannelItem channelItem = innerViewHolder.getChannel();
                AppComponents.getAppManager().getAnalytics().trackChannelClicked(channelItem, trackingData);
                ExtendedEventInfoFragment.showWithClickListener(getChildFragmentManager(), channelItem, true, true, innerViewHolder.getChannel().getNumber() == selectedChannelNumber, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog, by any path, returns the player view model from
                        // the extended state.
                        liveTvViewModel.onExtendedDismissed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playChannel(innerViewHolder.getChannel());
                    }
                });
            }
        }, ((holder, view, hasFocus) -> {
            if (hasFocus) {
                liveTvViewModel.onCurrentFocused();
            }
        }));

        // Primary and secondary focus both move the player view model to the current state on
        // gaining focus, and losing focus is ignored.
        channelAdapter.setSecondaryFocusListener(((holder, view, hasFocus) -> {
            if (hasFocus) {
                liveTvViewModel.onCurrentFocused();
            }
        }));

        channelAdapter.setLongSelectListener(new ItemActionListener<ChannelBrowseAdapter.ChannelViewHolder>() {
            @Override
            public boolean onItemLongClick(ChannelBrowseAdapter.ChannelViewHolder innerViewHolder) {
                return false;
            }

            @Override
            public void onItemClick(ChannelBrowseAdapter.ChannelViewHolder innerViewHolder) {
                // A long press during removal or detachment opens nothing, since the dialog would
                // be attached to this fragment's child fragment manager.
                if (isRemoving() || isDetached()) {
                    return;
                }

                liveTvViewModel.onExtendedFocused();
                // Unlike the click path, this uses show without a play action and sends no
                // analytics. The fourth argument is false here where the click path passes true.
                ExtendedEventInfoFragment.show(getChildFragmentManager(), innerViewHolder.getChannel(), true, false, innerViewHolder.getChannel().getNumber() == selectedChannelNumber, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        liveTvViewModel.onExtendedDismissed();
                    }
                });
            }
        });


        // noDataView must already be bound by onCreateView, because the observer receives it here.
        channelAdapter.registerAdapterDataObserver(new EmptyStateObserver(noDataView, channelAdapter));


        genreAdapter = new GenreAdapter(new SelectionListener<GenreAdapter.GenreViewHolder>() {
            @Override
            public void onMenuFocused(GenreAdapter.GenreViewHolder holder, Object payload) {
                timber.log.Timber.v("GENRE EXT onMenuFocused() called with: holder = [%s]", holder.getAdapterPosition());
            }

            @Override
            public void onMenuSelected(GenreAdapter.GenreViewHolder holder, Object payload) {
                EpgSection selectedCategory = holder.getGenre();
                // Selecting a genre only tells EpgViewModel; the list and highlight update later,
                // through the sections observer in loadChannels.
                epgViewModel.selectSection(selectedCategory);
            }
        });

    }

    private void observeState() {
        liveTvViewModel.getState().observe(getViewLifecycleOwner(), state -> {
            timber.log.Timber.d("State: %s", state);
            // Hidden and playback-settings states drop the EPG observers, so no updates arrive
            // while the tray is off screen, and move both views back to zero translation.
            if (PlayerControlsViewModel.STATE_HIDDEN.equals(state) || PlayerControlsViewModel.STATE_PLAYBACK_SETTINGS.equals(state)) {
                removeEpgObservers();
                playAnimations(resetAnimators());
                genresRecycler.setVisibility(View.INVISIBLE);
            } else if (PlayerControlsViewModel.STATE_PEEK.equals(state)) {
                // Entering peek registers the EPG observers, which also delivers the latest
                // channel list and sections.
                loadChannels();
                playAnimations(slideOutAnimators());
                genresRecycler.setVisibility(View.INVISIBLE);
                channelAdapter.setHighlightCurrent(true);
            } else if (PlayerControlsViewModel.STATE_CURRENT.equals(state)) {
                playAnimations(slideInAnimators());
                genresRecycler.setVisibility(View.VISIBLE);
                channelAdapter.setHighlightCurrent(false);
            } else if (PlayerControlsViewModel.STATE_EXTENDED.equals(state)) {
                playAnimations(fadeOutAnimators());
                genresRecycler.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setupRecyclerViews() {
        // The pool caps view type 0 at 20 spare views and belongs only to this recycler.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        int poolSize = 20;
        recycledViewPool.setMaxRecycledViews(0, poolSize);

        channelsRecycler.setItemViewCacheSize(5);
        channelsRecycler.setRecycledViewPool(recycledViewPool);

        PreCachingLinearLayoutManager layoutManager = new PreCachingLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        channelsRecycler.setLayoutManager(layoutManager);
        channelsRecycler.setAdapter(channelAdapter);
        genresRecycler.setAdapter(genreAdapter);
    }

    private void showError(Throwable error) {
    }

    private void showProgress(boolean isLoading) {

    }

    private void showEpgSection(List<EpgSection> genres, EpgSection selectedGenre) {
        trackingData.setType(selectedGenre.getName());
        genreAdapter.submitList(genres);
        // indexOf returns -1 when the selected section is not in the list, and then the genre
        // highlight is left as it was.
        final int selectedPos = genres.indexOf(selectedGenre);
        if (selectedPos > -1) {
            genreAdapter.setSelectedIndex(selectedPos);
        }
    }

    private void loadChannels() {
        // Checking both LiveData objects stops repeated peek states from adding a second set of
        // observers.
        if (epgViewModel.getChannelsLiveData().hasObservers() || epgViewModel.getSections().hasObservers()) {
            // observers are already registered
            return;
        }

        epgViewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), viewState -> {
            List<ChannelItem> items = viewState.getChannels();
            if (viewState.isLoading()) {
                showProgress(true);
            } else {
                showProgress(false);
                if (items != null) {
                    channelAdapter.submitList(items);
                    // The selection is applied again after each submitted list so the adapter can
                    // mark the selected channel in the new data. The -1 guard in selectChannel
                    // keeps an unset number from being applied.
                    selectChannel(selectedChannelNumber);
                } else {
                    // An error is looked at only when the view state carries no channels, so a
                    // list wins over an error.
                    Throwable e = viewState.getError();
                    if (e != null) {
                        showError(e);
                    }
                }
            }
        });

        epgViewModel.getSections().observe(getViewLifecycleOwner(), sectionsEvent -> {
            Pair<List<EpgSection>, EpgSection> pair = sectionsEvent.getSections();
            if (pair != null) {
                showEpgSection(pair.first, pair.second);
            }
        });
    }

    private void playAnimations(List<Animator> animators) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator(3));
        // Every animator in the set runs together for 1000 ms with the same decelerating curve,
        // whatever its own settings.
        set.setDuration(1000);
        set.playTogether(animators);
        set.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveTvViewModel = new ViewModelProvider(requireActivity()).get(PlayerControlsViewModel.class);
        metadataBuilder = AppComponents.getAppManager().getVideoMetadataMapper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootLayout = inflater.inflate(LayoutRes.tv_channel_browse_fragment, container, false);
        // The EPG view model is scoped to this fragment, so each instance has its own channels and
        // sections.
        epgViewModel = new ViewModelProvider(this).get(EpgViewModel.class);

        if (getArguments() != null) {
            // When the fragment has arguments but no channel number, the field becomes -1. Without
            // any arguments it keeps its default of 0.
            selectedChannelNumber = (int) getArguments().getLong(CHANNEL_NO_ARG, -1);
        }
        channelsRecycler = (RecyclerView) rootLayout.findViewById(IdRes.channels_events_current);
        genresRecycler = (RecyclerView) rootLayout.findViewById(IdRes.channels_genres);
        noDataView = (TextView) rootLayout.findViewById(IdRes.tv_no_data);


        setupAdapters();
        setupRecyclerViews();
        observeState();

        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ViewUtils.cancelTouchEvents(getView());
    }

    //region animation
    private List<Animator> slideInAnimators() {
        final View currentPlayer = getView();
        List<Animator> animators = new ArrayList<>();
        // Start values are read from the views' current state, so a state change in the middle of
        // a slide carries on from where the views are. For example, with the channel list's bottom
        // at 300 px the root view slides to -300 px.
        PropertyValuesHolder playerHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentPlayer.getTranslationY(), -channelsRecycler.getBottom());
        ObjectAnimator playerAnimator = ObjectAnimator.ofPropertyValuesHolder(currentPlayer, playerHolder);
        playerAnimator.setAutoCancel(true);
        animators.add(playerAnimator);

        PropertyValuesHolder trayHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, channelsRecycler.getTranslationY(), 0);
        // The list's alpha is animated back to 1 here, undoing the fade from the extended state.
        PropertyValuesHolder trayAlphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, channelsRecycler.getAlpha(), 1);
        ObjectAnimator trayAnimator = ObjectAnimator.ofPropertyValuesHolder(channelsRecycler, trayHolder, trayAlphaHolder);
        trayAnimator.setAutoCancel(true);
        animators.add(trayAnimator);
        return animators;
    }

    private List<Animator> fadeOutAnimators() {
        final View currentPlayer = getView();
        List<Animator> animators = new ArrayList<>();

        // Only the channel list's alpha changes, down to 0, and both translations stay where they
        // are.
        PropertyValuesHolder trayAlphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, channelsRecycler.getAlpha(), 0);
        ObjectAnimator trayAnimator = ObjectAnimator.ofPropertyValuesHolder(channelsRecycler, trayAlphaHolder);
        trayAnimator.setAutoCancel(true);
        animators.add(trayAnimator);
        return animators;
    }

    private List<Animator> resetAnimators() {
        final View currentPlayer = getView();
        List<Animator> animators = new ArrayList<>();
        // Reset moves both views back to zero translation but leaves alpha as it is.
        PropertyValuesHolder playerHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentPlayer.getTranslationY(), 0);
        ObjectAnimator playerAnimator = ObjectAnimator.ofPropertyValuesHolder(currentPlayer, playerHolder);
        playerAnimator.setAutoCancel(true);
        animators.add(playerAnimator);

        PropertyValuesHolder trayHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, channelsRecycler.getTranslationY(), 0);
        ObjectAnimator trayAnimator = ObjectAnimator.ofPropertyValuesHolder(channelsRecycler, trayHolder);
        trayAnimator.setAutoCancel(true);
        animators.add(trayAnimator);
        return animators;
    }

    private List<Animator> slideOutAnimators() {
        final View currentPlayer = getView();
        List<Animator> animators = new ArrayList<>();
        // The root view moves up past the channel list's top by an extra 100 dp. With the top at
        // 400 px and 100 dp equal to 200 px, it ends at -600 px.
        PropertyValuesHolder playerHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentPlayer.getTranslationY(), -channelsRecycler.getTop() - ViewUtils.dpToPx(requireContext(), 100));
        ObjectAnimator playerAnimator = ObjectAnimator.ofPropertyValuesHolder(currentPlayer, playerHolder);
        playerAnimator.setAutoCancel(true);
        animators.add(playerAnimator);

        PropertyValuesHolder trayHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, channelsRecycler.getTranslationY(), 0);
        // The alpha runs from 1 to 1, so the list is fully opaque for the whole slide.
        PropertyValuesHolder trayAlphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 1);
        ObjectAnimator trayAnimator = ObjectAnimator.ofPropertyValuesHolder(channelsRecycler, trayHolder, trayAlphaHolder);
        trayAnimator.setAutoCancel(true);
        animators.add(trayAnimator);
        return animators;
    }
//endregion

    @Override
    public boolean isAvailable() {
        // Availability is decided by the player view model's onBackPressed, and its result is
        // returned unchanged.
        return liveTvViewModel.onBackPressed();
    }

    public void selectChannel(int channelNumber) {
        // -1 means no channel, so neither the stored number nor the adapter is changed.
        if (channelNumber != -1) {
            this.selectedChannelNumber = channelNumber;
            channelAdapter.setSelectedChannelNumber(channelNumber);
        }
    }
}

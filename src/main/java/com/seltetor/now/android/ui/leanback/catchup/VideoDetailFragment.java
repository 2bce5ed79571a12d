/*
 * Shows the detail page for one catch-up video or program. A presenter loads the details from the
 * intent's ids and calls back through the CatchupDetailsView methods, which bind the title,
 * metadata, channel, the first season's episode row and then rows of similar editorials. The
 * watchlist button follows WatchlistActionViewModel: info requested after the details arrive fills
 * catchupDetails.preference, a click adds or removes, and update results replace that preference.
 * Focusing an episode or an editorial row slides every group vertically so the focused group sits
 * where the first one is laid out. A global event bus subscription refreshes the progress of the
 * last clicked episode until onDestroyView.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.BrandedSupportFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.channel.RealmDataHolder;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.common.SingleUseValue;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.WatchlistError;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.catchup.CatchupDetailsView;
import com.seltetor.now.android.catchup.CatchupPresenterContract;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.SeasonItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.MessageDialogFragment;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ContentDiscoverIntents;
import com.seltetor.now.android.utils.MediaUtils;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.watchlist.WatchlistActionViewModel;
import com.seltetor.now.android.views.PreCachingLinearLayoutManager;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class VideoDetailFragment extends BrandedSupportFragment implements CatchupDetailsView {
    private CatchupPresenterContract presenter;
    private CatchupDetails catchupDetails;
    private CircularProgressBar loadingProgress;
    private ErrorPanel retryView;
    private ImageView playImage;
    private View gradientBackground;
    private TextView titleText, programSeasonText, metadataText;
    private ImageView channelLogo;
    private TextView channelNumberText;
    private TextView infoText;
    private TextView episodeTitleText;
    private TextView episodeRuntimeText;
    private LinearLayout contentListContainer;
    private AnalyticsListener.RequestParamsBuilder analyticsPage;
    private WatchlistActionViewModel viewModel;
    private TextView watchlistButton;
    private CatchupDetailAdapter episodeGroupsAdapter;
    /**
     * Vertical groups in screen order, with the episodes group always at index 0 followed by the
     * editorial rows; animateToEpisodeGroup indexes into this list.
     */
    private List<View> episodeGroupViews = new ArrayList<>();
    /**
     * Index of the group currently slid to the top; it starts at 0 so that focusing the episodes
     * group at first causes no animation.
     */
    private int expandedGroupIndex;
    private View episodesGroupView;
    /**
     * Captured through doOnSubscribe so onDestroyView can end the event bus subscription.
     */
    private Disposable progressSubscription;

    /**
     * Static, so it is shared by every instance of this fragment and outlives it; it holds the
     * adapter position of the last clicked episode, which progress events use to find the view
     * holder to refresh.
     */
    private static int selectedIndex = 0;

    /**
     * Button action for the 404 watchlist dialog: it flips the local watchlist flag and redraws
     * the button, and does nothing when details or preference are not yet known.
     */
    private View.OnClickListener watchlistClickListener = view -> {

        Timber.d("The item to list has already been added/removed");

        if (catchupDetails == null) {
            return;
        }

        PreferenceItem preference = catchupDetails.preference;
        if (preference == null) {
            return;
        }

        preference.setWatchlistItem(!preference.isWatchlistItem());
        updateWatchlistButton();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = AppComponents.getAppManager().getCatchupPresenter();
        presenter.attachView(this);
        // Reset on each creation so the first animateToEpisodeGroup(0) is a no-op.
        expandedGroupIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_video_detail_fragment2, container, false);
        showTitle(false);

        // Scoped to this fragment, so watchlist state lives as long as the fragment rather than
        // the activity.
        viewModel = new ViewModelProvider(this).get(WatchlistActionViewModel.class);
        // Reads the analytics data that VideoDetailActivity.launch wrote into the intent.
        analyticsPage = ContentDiscoverIntents.readDiscoverData(requireActivity().getIntent());

        final Context context = rootView.getContext();

        loadingProgress = (CircularProgressBar) rootView.findViewById(IdRes.tv_video_detail_progress);
        playImage = (ImageView) rootView.findViewById(IdRes.video_detail_background_play_image);
        gradientBackground = rootView.findViewById(IdRes.video_detail_gradient_background);
        final View errorContainer = rootView.findViewById(IdRes.video_detail_retry_screen);
        retryView = new ErrorPanel(errorContainer);
        // Retry shows the spinner and asks the presenter again with the same intent ids.
        retryView.setRetryClickListener(v -> {
            showProgress(true);
            loadVideoDetails();
        });

        titleText = (TextView) rootView.findViewById(IdRes.tv_video_detail_title);
        programSeasonText  = (TextView) rootView.findViewById(IdRes.tv_video_detail_program_season);
        metadataText = (TextView) rootView.findViewById(IdRes.tv_video_detail_metadata);
        channelLogo = (ImageView) rootView.findViewById(IdRes.tv_video_detail_channel_logo);
        channelNumberText = (TextView) rootView.findViewById(IdRes.tv_video_detail_channel_number);
        episodesGroupView = rootView.findViewById(IdRes.tv_video_detail_episodes_group);
        infoText = (TextView) rootView.findViewById(IdRes.tv_video_detail_info_text);
        episodeTitleText = (TextView) rootView.findViewById(IdRes.tv_video_detail_episode_title);
        episodeRuntimeText = (TextView) rootView.findViewById(IdRes.tv_video_detail_episode_runtime_meta);
        final RecyclerView contentList = (RecyclerView) rootView.findViewById(IdRes.tv_video_detail_content_list);
        TextView synopsisText = (TextView) rootView.findViewById(IdRes.tv_video_detail_episode_synopsis);
        contentListContainer = (LinearLayout) rootView.findViewById(IdRes.tv_video_detail_content_list_container);
        TextView airedText = (TextView) rootView.findViewById(IdRes.tv_video_detail_episode_air_expiry_dates);
        watchlistButton = (TextView) rootView.findViewById(IdRes.tv_video_detail_watchlist_button);

        episodeGroupsAdapter = new CatchupDetailAdapter();

        // Refresh the progress of the last selected episode when new data arrives
        EventBus.getInstance().ofType(RealmDataHolder.class).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> progressSubscription = disposable).subscribe(new ErrorLoggingObserver<RealmDataHolder>() {
            @Override
            public void onNext(RealmDataHolder dataHolder) {
                // The holder lookup returns null when the item at that position is not laid out,
                // and then the event is dropped; new data only touches the episode last clicked.
                if (dataHolder.getData() != null && contentList.findViewHolderForAdapterPosition(selectedIndex)  != null)
                    episodeGroupsAdapter.updateProgress(dataHolder.getData(), contentList.findViewHolderForAdapterPosition(selectedIndex));

            }
        });

        // Storing position makes later progress events target this episode. catchupDetails is read
        // unguarded; the adapter only gets items in bindCatchupDetails, after it was set.
        episodeGroupsAdapter.setClickListener((item, watchedTime, position) -> {
            selectedIndex = position;
            // Track the episode click
            AppComponents.getAppManager().getTracker().trackEpisodeClick(item, analyticsPage, catchupDetails.program);

            // Playback uses metadata built from the episode plus its parent program under the
            // CATCHUP section, and watchedTime from the adapter lets playback resume.
            AppComponents.getAppManager().getNavigator(requireActivity()).playVideo(
                    AppComponents.getAppManager().getVideoMetadataMapper().toVideoMetadata(item, catchupDetails.program, AppSection.CATCHUP),
                    analyticsPage,
                    item.getAdRequest(),
                    watchedTime,
                    null);
        });

        episodeGroupsAdapter.setFocusListener(item -> {
            String title = item.getDisplayItemDetailedTitle();
            // The detailed title is preferred, with the plain title as a fallback when it is null
            // or empty.
            episodeTitleText.setText(StringUtils.isEmpty(title) ? item.getTitle() : title);
            synopsisText.setText(item.getShortSynopsis());
            episodeRuntimeText.setText(VideoTextFormatter.formatRuntimeAndAge(context, item));
            airedText.setText(VideoTextFormatter.formatAiredAndAvailable(context, item));

            // Loads the episode's hero image behind the details with a crossfade, falling back to
            // a transparent black colour on failure.
            GlideAccessor.getForFragment(VideoDetailFragment.this)
                    .load(item.getHeroImageUrl())
                    .error(ColorRes.transparent_black)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(playImage);

            // Focus back on the episode row slides the groups home; this is skipped when the
            // episodes group is already the expanded one.
            animateToEpisodeGroup(0);

            //tracking
            AppComponents.getAppManager().getTracker().trackEpisodeFocus(catchupDetails.program, item, analyticsPage.getName());
        });

        contentList.setAdapter(episodeGroupsAdapter);
        PreCachingLinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager.addBlockedFocusDirections(View.FOCUS_LEFT, View.FOCUS_RIGHT);

        contentList.setLayoutManager(linearLayoutManager);

        // The watchlist observers are registered before details load, because showCatchupDetails
        // requests the watchlist info that they consume.
        bindWatchlistActions();
        loadVideoDetails();

        return rootView;
    }

    private void hideWatchlistButton() {
        watchlistButton.setVisibility(View.GONE);
    }

    /**
     * Changes only clickability, unlike updateWatchlistLoading, which also replaces text and icon
     * while busy.
     */
    private void setWatchlistInProgress(boolean inProgress) {
        watchlistButton.setClickable(!inProgress);
    }

    /**
     * While busy, clears the icon and shows "removing" or "adding" according to the current flag;
     * when not busy it only re-enables clicks, so callers redraw with updateWatchlistButton
     * afterwards.
     */
    private void updateWatchlistLoading(boolean isInProgress) {
        watchlistButton.setClickable(!isInProgress);
        if (isInProgress && catchupDetails != null && catchupDetails.preference != null) {
            boolean isWatchlistItem = catchupDetails.preference.isWatchlistItem();
            watchlistButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            watchlistButton.setText(isWatchlistItem ? StringRes.watchlist_progress_removing : StringRes.watchlist_progress_adding);
        }
    }

    private void bindWatchlistActions() {
        watchlistButton.setOnClickListener(view -> {
            // The current flag chooses the call: an item already listed is removed, otherwise it
            // is added along with the analytics page.
            PreferenceItem preference = catchupDetails.preference;
            if (preference == null) {
                return;
            }
            boolean isActiveInWatchlist = preference.isWatchlistItem();
            String toggleEndpoint = preference.getWatchlistToggleEndpoint();
            VideoItem contentItem = catchupDetails.video;
            ProgramItem parentProgramItem = catchupDetails.program;
            if (isActiveInWatchlist) {
                viewModel.removeFromWatchlist(toggleEndpoint, contentItem, parentProgramItem);
            } else {
                viewModel.addToWatchlist(toggleEndpoint, contentItem, parentProgramItem, analyticsPage);
            }
        });

        // Update results: loading shows the busy text, an error opens the dialog, and a result
        // replaces the preference only when one already existed before redrawing.
        viewModel.getUpdates().observe(getViewLifecycleOwner(), dataTuple -> {
            if (dataTuple.isLoading()) {
                updateWatchlistLoading(true);
            } else {
                Throwable e = dataTuple.getError();
                if (e != null) {
                    showWatchlistError(e);
                    return;
                }

                SingleUseValue<PreferenceItem> newPreferenceItem = dataTuple.getResult();
                if (newPreferenceItem != null) {
                    if (catchupDetails != null && catchupDetails.preference != null) {
                        catchupDetails.preference = newPreferenceItem.take();
                    }
                    updateWatchlistLoading(false);
                    updateWatchlistButton();
                }
            }
        });

        // Info results: loading blocks clicks, an error hides the button for good, and a result
        // becomes the details' preference; requireNonNull throws if a finished, error-free result
        // carries nothing.
        viewModel.getInfo().observe(getViewLifecycleOwner(), dataTuple -> {
            if (dataTuple.isLoading()) {
                setWatchlistInProgress(true);
                return;
            }

            Throwable e = dataTuple.getError();
            if (e != null) {
                hideWatchlistButton();
                return;
            }

            // Watchlist info received: enable clicking and update the button text and drawable
            if (catchupDetails != null) {
                catchupDetails.preference = Objects.requireNonNull(dataTuple.getResult()).take();
            }

            setWatchlistInProgress(false);
            updateWatchlistButton();
        });

        // Redraws on focus changes because a listed item shows different text when focused.
        watchlistButton.setOnFocusChangeListener((v, hasFocus) -> {
            updateWatchlistButton();
        });
    }

    /**
     * Toggles every content view but leaves the spinner and the error panel to their own methods.
     */
    private void setContentVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        titleText.setVisibility(visibility);
        programSeasonText.setVisibility(visibility);
        metadataText.setVisibility(visibility);
        channelLogo.setVisibility(visibility);
        channelNumberText.setVisibility(visibility);
        episodesGroupView.setVisibility(visibility);
        infoText.setVisibility(visibility);
        contentListContainer.setVisibility(visibility);
        gradientBackground.setVisibility(visibility);
        playImage.setVisibility(visibility);
    }

    /**
     * Builds a one-button dialog whose default OK only logs. A WatchlistError supplies the body
     * text, and for error code 404 the title becomes the generic error title and OK's listener is
     * swapped for watchlistClickListener, so pressing OK flips the local flag.
     */
    private void showWatchlistError(Throwable e) {
        updateWatchlistLoading(false);

        final ActionItem.ActionItemBuilder builder = new ActionItem.ActionItemBuilder();
        ErrorHandler.populateActionItem(builder, e, requireContext());
        final ActionItem actionItem = builder.build();

        List<String> buttonLabels = new ArrayList<>();
        List<View.OnClickListener> listeners = new ArrayList<>();
        buttonLabels.add(getString(StringRes.ok));
        listeners.add(view -> Timber.v("default action"));

        if (e instanceof WatchlistError) {
            WatchlistError watchlistError = ((WatchlistError) e);
            actionItem.setLabel(watchlistError.getErrorMessage());
            if (watchlistError.getErrorCode() == 404) {
                try {
                    actionItem.setKey(getString(StringRes.error_occurred_alert_title));
                    listeners.clear();
                    listeners.add(watchlistClickListener);
                } catch (NumberFormatException nfe) {
                    Timber.e(nfe, "Number format exception in error code");
                }
            }
        }

        // The key, overridden above for a 404, is the dialog title.
        final String title = actionItem.getKey();
        // Assumes populateActionItem or the WatchlistError has set a label; toString is called on
        // it directly.
        final String details = actionItem.getLabel().toString();

        MessageDialogFragment.show(requireFragmentManager(), title, details, buttonLabels, listeners, e);
    }

    /**
     * Requires catchupDetails with a non-null video. It resets episodeGroupViews to just the
     * episodes group, so editorial rows must be added again afterwards through
     * showSimilarEditorials.
     */
    private void bindCatchupDetails() {
        String programTitle = null;

        episodeGroupViews.clear();
        episodeGroupViews.add(episodesGroupView);

        // When there's a program, display the program title and the Episode information
        // Otherwise, display the video title and the watch-now info text
        if (catchupDetails.program != null) {
            programTitle = catchupDetails.program.getTitle();
            episodeTitleText.setVisibility(View.VISIBLE);
            episodeRuntimeText.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
        } else {
            programTitle = catchupDetails.video.getTitle();
            infoText.setText(StringRes.watch_now);
            infoText.setVisibility(View.VISIBLE);
        }

        String videoTitle = catchupDetails.video.getDisplayTitle();
        // An empty display title falls back to the program title, or to the video's own title when
        // there is no program.
        if (StringUtils.isEmpty(videoTitle)) videoTitle = programTitle;
        titleText.setText(videoTitle);

        metadataText.setText(VideoTextFormatter.formatCatchupDetails(requireActivity(), catchupDetails));

        // Only the first channel entry is used; the channel number view is shown or hidden
        // according to whether that entry has text.
        if (catchupDetails.video.getChannelMeta() != null && !catchupDetails.video.getChannelMeta().isEmpty()) {
            ChannelMetaItem channel = catchupDetails.video.getChannelMeta().get(0);
            GlideAccessor.getForFragment(VideoDetailFragment.this).load(MediaUtils.getChannelImageUrl(channel)).transition(DrawableTransitionOptions.withCrossFade()).into(channelLogo);
            String channelNumberTextToDisplay = channel.getChannelNumber();
            ViewUtils.setVisibilityByText(channelNumberText, channelNumberTextToDisplay);
            channelNumberText.setText(channelNumberTextToDisplay);
        }

        String seasonTitleToDisplay = null;

        // When there's no program, show the single video, otherwise show the first season
        if (catchupDetails.program == null) {
            // A lone video becomes a one-item episode row.
            episodeGroupsAdapter.addItem(catchupDetails.video);
        } else {
            List<SeasonItem> seasons = catchupDetails.program.getSeasons();
            if (seasons != null && !seasons.isEmpty()) {
                // Only the first season is listed, and its short title becomes the season label.
                SeasonItem season = seasons.get(0);
                seasonTitleToDisplay = season.getDisplayCollectionShortTitle();
                episodeGroupsAdapter.submitList(season.getVideos());
            }
        }

        // Hide the Season title when it has no text
        if (!StringUtils.isEmpty(seasonTitleToDisplay)) {
            programSeasonText.setText(seasonTitleToDisplay);
            programSeasonText.setVisibility(View.VISIBLE);
        } else {
            programSeasonText.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the button visible first and then hides it only when details exist without a
     * preference; with no details yet it stays visible with whatever text it had. A listed item
     * shows "remove" while focused and "added" otherwise.
     */
    private void updateWatchlistButton() {
        watchlistButton.setVisibility(View.VISIBLE);

        if (catchupDetails != null) {
            if (catchupDetails.preference != null) {
                if (catchupDetails.preference.isWatchlistItem()) {

                    boolean isFocused = watchlistButton.hasFocus();

                    watchlistButton.setText(isFocused ? StringRes.remove_watchlist_text : StringRes.added_watchlist_text);
                    watchlistButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.added_to_watchlist, 0, 0, 0);
                } else {
                    watchlistButton.setText(StringRes.add_watchlist_text);
                    watchlistButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.add_to_watchlist, 0, 0, 0);
                }
            } else {
                watchlistButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the bus subscription so later events do not reach views of a destroyed layout.
        if (progressSubscription != null) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with attachView in onCreate, so the presenter holds this view for the fragment's
        // whole life rather than the view's.
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Every group is translated by the same amount, the layout top of group 0 minus the target's
     * top, so the target lands where group 0 is laid out. For example, with group 0 at top 100 and
     * the target at 460, all groups slide to -360, and index 0 gives 0, restoring the layout.
     * Out-of-range or already expanded indexes are ignored.
     */
    private void animateToEpisodeGroup(int groupIdx) {
        if (episodeGroupViews.isEmpty() || groupIdx >= episodeGroupViews.size() || groupIdx == expandedGroupIndex) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        View group = episodeGroupViews.get(groupIdx);
        int positionY = episodeGroupViews.get(0).getTop() - group.getTop();

        List<Animator> animations = new ArrayList<>();
        for (View v : episodeGroupViews) {
            // fromY holds the current translation and is the start value, so an interrupted slide
            // continues from where it stopped.
            float fromY = v.getTranslationY();
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, positionY));
            animations.add(animator);
        }
        // A decelerate factor of 3 makes the slide start fast and settle slowly.
        animatorSet.setInterpolator(new DecelerateInterpolator(3));
        animatorSet.playTogether(animations);
        animatorSet.start();
        // Recorded when the slide starts, so a quick second focus compares against the new target.
        expandedGroupIndex = groupIdx;
    }

    /**
     * Throws only when both extras are absent; intents built by VideoDetailActivity.launch always
     * carry both keys, possibly with null values.
     */
    private void loadVideoDetails() {
        Intent intent = this.requireActivity().getIntent();
        if (!intent.hasExtra("video_id") && !intent.hasExtra("program_id")) {
            throw new IllegalStateException("Video or Program Id must be provided");
        }
        String videoId = intent.getStringExtra("video_id");
        String programId = intent.getStringExtra("program_id");
        presenter.loadDetails(videoId, programId);
    }

    @Override
    public void showCatchupDetails(CatchupDetails catchupDetails) {
        // Null results are ignored. Otherwise it binds, requests similar editorials by video id,
        // asks for watchlist info from moreInfoEndpoint, and draws the button with whatever
        // preference the details carry.
        if(catchupDetails != null) {
            this.catchupDetails = catchupDetails;
            bindCatchupDetails();
            presenter.loadSimilarEditorials(this.catchupDetails.video.getId());
            Timber.d("Setting title for %s:", this.catchupDetails.video.getTitle());

            viewModel.loadWatchlistInfo(catchupDetails.moreInfoEndpoint);

            updateWatchlistButton();
        }
    }

    @Override
    public void showSimilarEditorials(List<EditorialGroup> similarEditorials) {
        // Child 0 is the episode content; later children are editorial rows from an earlier call
        // and are removed before rebuilding.
        int childCount = contentListContainer.getChildCount();
        if (childCount > 1) {
            contentListContainer.removeViews(1, childCount - 1);
        }

        if (!similarEditorials.isEmpty()) {
            // New rows are numbered after the existing groups. With only the episodes group, the
            // first row gets index 1 and the next 2, while groups with null or empty items are
            // skipped and use no index.
            int numOfEpisodeGroups = episodeGroupViews.size();
            for (final EditorialGroup editorialGroup : similarEditorials) {
                final List<EditorialItem> editorialItems = editorialGroup.getItems();
                if (editorialItems != null && !editorialItems.isEmpty()) {
                    final ViewGroup groupView = (ViewGroup) getLayoutInflater().inflate(LayoutRes.other_editorials_group_item, contentListContainer, false);
                    ((TextView) groupView.findViewById(IdRes.editorial_group_header_text)).setText(editorialGroup.getName());
                    final EditorialCardAdapter adapter = new EditorialCardAdapter(requireActivity());
                    RecyclerView editorialItemList = (RecyclerView) groupView.findViewById(IdRes.editorial_item_list);

                    PreCachingLinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
                    linearLayoutManager.addBlockedFocusDirections(View.FOCUS_LEFT, View.FOCUS_RIGHT);

                    editorialItemList.setLayoutManager(linearLayoutManager);

                    adapter.setClickListener(editorialItem -> {
                        final Card card = new Card(Card.Type.CATCH_UP);
                        card.setData(editorialItem);
                        final String rowName = editorialGroup.getName();
                        // Copies the page analytics so the row name does not overwrite the shared
                        // page data.
                        AnalyticsListener.RequestParamsBuilder analyticsClone = analyticsPage.copy();
                        analyticsClone.setName(rowName) ;
                        //Tracking
                        AppComponents.getAppManager().getTracker().trackEditorialClick(editorialItem, analyticsClone);

                        AppComponents.getAppManager().getNavigator(requireActivity()).openVideoDetail(card, analyticsClone);
                    });
                    // Copied into a final local so each row's focus listener keeps its own index.
                    final int index = numOfEpisodeGroups;
                    adapter.setFocusListener(item -> animateToEpisodeGroup(index));
                    editorialItemList.setAdapter(adapter);
                    adapter.submitList(editorialItems);
                    contentListContainer.addView(groupView);
                    episodeGroupViews.add(numOfEpisodeGroups, groupView);
                    numOfEpisodeGroups++;
                }
            }
        }
    }

    @Override
    public void showVideoNotFound() {
        Toast.makeText(getActivity(), StringRes.video_currently_unavailable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(Throwable throwable) {
        setContentVisible(false);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Authentication failures send the user to login instead of showing an error panel.
        if ((throwable instanceof CredentialsInvalidException || throwable instanceof ConnectNotLoggedInException)) {
            AppComponents.getAppManager().getNavigator(requireContext()).openLogin(requireActivity());
            return;
        }

        // Without loaded details the error panel offers retry. With details already loaded, the
        // content hidden above is shown again and re-bound.
        if (catchupDetails == null) {
            ErrorHandler.applyErrorPanel(requireActivity(), throwable, retryView);
        } else {
            setContentVisible(true);
            showCatchupDetails(catchupDetails);
        }
    }

    @Override
    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the spinner takes no space when hidden.
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        setContentVisible(!show);
        retryView.hide();
    }

    @Override
    public void showDetailsError(Throwable throwable) {
        // Failures of the additional content only show a toast and leave the page as it is.
        Toast.makeText(getActivity(), StringRes.error_editorials, Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows a kids-styled detail screen for one catch-up video on top of VodBaseVideoPlayerActivity.
 * onCreate reads the "video_id" and "program_id" extras and asks playbackPresenter for details,
 * which come back through callbacks. showCatchupDetails stores program and video, resets playback,
 * fills title and poster, then requests similar editorials. Those arrive in showSimilarEditorials
 * and are drawn as one poster grid per group. Tapping the poster cancels sticker animations and
 * passes the tap to watchNowListener. When nothing was loaded, reloadDownloadState falls back to
 * the downloaded item.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.presentation.downloads.DownloadRefreshView;
import com.seltetor.now.android.presentation.widgets.SquishyImageView;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.catchup.VodBaseVideoPlayerActivity;
import com.seltetor.now.android.ui.mobile.editorials.CatchUpViewHolder;
import com.seltetor.now.android.ui.mobile.editorials.EditorialAdapter;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;

import app.network.di.NetworkModule;

public class KidsVideoDetailActivity extends VodBaseVideoPlayerActivity implements DownloadRefreshView {

    /**
     * The placeholder shows while loading; one catch-up drawable covers both a failed load and a
     * null URL.
     */
    private final RequestOptions glideOptions = new RequestOptions().placeholder(Drawables.tv_guide_black).error(Drawables.dstv_catch_up_16by9).fallback(Drawables.dstv_catch_up_16by9);

    private SquishyImageView backButton;
    private ErrorPanel errorView;
    private LinearLayout relatedLayout;

    private KidsStickerAnimator stickerAnimator;

    /**
     * No-op completion callback passed to the sticker animator.
     */
    private Runnable pendingAction = () -> {
    };

    private void setupBackButton() {
        backButton.setOnMenuClickListener(v -> finish());
    }

    /**
     * Keeps the current program and channel, swaps only the video, and reuses the full
     * showCatchupDetails path.
     */
    @Override
    public void onOtherEpisodeSelected(VideoItem video) {
        CatchupDetails details = new CatchupDetails();
        details.video = video;
        details.program = program;
        details.channel = channelMeta;
        showCatchupDetails(details);
    }

    /**
     * Most assigned fields are inherited from the base player activity. This must run before any
     * presenter callback touches them.
     */
    private void bindViews() {
        titleView = findViewById(Ids.video_detail_episode_title);
        relatedLayout = findViewById(Ids.video_detail_related_linear_layout);
        scrollView = findViewById(Ids.movie_detail_root);
        progressBar = findViewById(Ids.video_detail_bookmark_progress);
        posterView = findViewById(Ids.video_detail_poster);

        findViewById(Ids.activity_movie_detail_frame_permanent_error);
        backButton = findViewById(Ids.kids_back);
        seasonTitleView = findViewById(Ids.video_detail_other_episodes_header_title);
        otherEpisodesList = findViewById(Ids.video_detail_other_episodes);

        errorView = new ErrorPanel(findViewById(Ids.kids_details_retry));
        // Retry shows the loading state and repeats the original request with the same ids.
        errorView.setRetryClickListener(view -> {
            errorView.setLoading(true);
            playbackPresenter.loadDetails(videoId, programId);
        });
    }

    /**
     * Does nothing until a video is set. An empty detailed title falls back to VideoTextFormatter,
     * then the header and bookmark are refreshed.
     */
    private void showVideo() {
        if (video == null)
            return;
        String title = video.getDisplayItemDetailedTitle();
        if (StringUtils.isEmpty(title))
            title = VideoTextFormatter.displayTitleFor(video);
        timber.log.Timber.d("Video [KIDS]: %s expiry date: %s", title, video.getExpiryDateTimeObject());

        titleView.setText(title);
        Glide.with(this).load(video.getHeroImageUrl()).apply(glideOptions).into(posterView);
        updateHeader();
        fetchBookmark();
    }

    @Override
    public int getActivityType() {
        return 2;
    }

    /**
     * Clears old rows first so repeated calls do not duplicate them. The loop stops at the first
     * group without items. Example: groups A (3 items), B (0), C (2) render only A.
     */
    protected void populateRelatedGroups(List<EditorialGroup> editorials) {
        relatedLayout.removeAllViews();
        for (EditorialGroup group : editorials) {
            if (group.getItems() != null && group.getItems().size() > 0) {
                LinearLayout relatedMoviesLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.video_detail_poster_grid, relatedLayout, false);
                TextView postersTitle = relatedMoviesLayout.findViewById(Ids.video_detail_generic_posters_title);
                postersTitle.setText(group.getName());
                // Always true in this class, since getActivityType returns 2, so every group title
                // gets the rounded font loaded from assets.
                if (getActivityType() == 2) {
                    postersTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/vag_rounded_bold.ttf"));
                }
                RecyclerView grid = relatedMoviesLayout.findViewById(Ids.video_detail_generic_poster_grid);
                EditorialAdapter adapter = new EditorialAdapter(group.getItems());
                adapter.setCatchUpListener(new BaseViewHolder.OnItemSelectedListener<CatchUpViewHolder>() {
                    @Override
                    public boolean onItemLongSelect(CatchUpViewHolder item) {
                        return false;
                    }

                    @Override
                    public void onItemSelect(CatchUpViewHolder holder) {
                        String groupName = group.getName();
                        EditorialItem item = (EditorialItem) holder.getItemView().getTag();
                        // The group name is set on the builder returned by copy(), and tracking
                        // and navigation both use that builder.
                        AnalyticsListener.RequestParamsBuilder builder = getIntentParams().copy();
                        builder.setName(groupName);
                        AppComponents.getAppManager().requireTrackingManager().onEditorialSelected(item, builder);
                        // Navigation to the chosen item goes through PinDialogHelper rather than
                        // starting an activity directly.
                        PinDialogHelper pinDialogHelper = new PinDialogHelper(KidsVideoDetailActivity.this);
                        pinDialogHelper.navigateFromListItemVideo(holder.buildTrackingData(), builder);
                    }
                });
                grid.setAdapter(adapter);
                relatedLayout.addView(relatedMoviesLayout);
            } else {
                timber.log.Timber.d("No similar programs found");
                break;
            }
        }
    }

    /**
     * details.video must be non-null, because its id is read at once. Error panel hidden and
     * content shown before filling it, so a retry success replaces the error view.
     */
    @Override
    public void showCatchupDetails(CatchupDetails details) {
        errorView.hide();
        scrollView.setVisibility(View.VISIBLE);
        program = details.program;
        video = details.video;

        // Playback state is reset for the new video id before the UI and bookmark are refreshed by
        // showVideo.
        resetPlayback(video.getId());

        showVideo();
        playbackPresenter.loadSimilarEditorials(video.getId());


        // Stops any running download refresh when switching to newly loaded details.
        if (downloadPresenter != null) {
            downloadPresenter.stopRefresh();
        }

        AppComponents.getAppManager().requireTrackingManager().trackVideoDetails(program, video, getIntentParams());
    }

    @Override
    public void showSimilarEditorials(List<EditorialGroup> editorials) {
        // An empty result leaves previously shown related rows in place.
        if (editorials.isEmpty()) {
            return;
        }

        populateRelatedGroups(editorials);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, as in the other kids screens.
        KidsStickerAnimator.applyNextTheme(this);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);

        setContentView(LayoutIds.activity_kids_video_detail);
        stickerAnimator = new KidsStickerAnimator(this);
        final View rootView = findViewById(Ids.kids_video_detail_root);


        AppPreferences settingsRepo = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        // Tablet-only: animates views into place on the first pre-draw, then removes the listener
        // so it runs once. bindViews runs before the first draw, so the listener sees bound views.
        if (settingsRepo.isTablet()) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    stickerAnimator.animateIn(pendingAction, backButton, posterView, seasonTitleView, otherEpisodesList, titleView, relatedLayout);
                    stickerAnimator.positionStickers();
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        bindViews();
        stickerAnimator.loadStickers();

        setupBackButton();

        final Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");
        programId = intent.getStringExtra("program_id");

        // One id is enough to load. With both missing, a snackbar is shown and neither the poster
        // tap nor the detail request is set up.
        if (videoId == null && programId == null) {
            Snackbar.make(posterView, Strings.error_invalid_video_id, Snackbar.LENGTH_LONG).show();
            return;
        }

        posterView.setOnClickListener(tapListener);
        playbackPresenter.loadDetails(videoId, programId);
    }

    /**
     * Stops sticker animations before handing the tap to the inherited watch-now listener.
     */
    private View.OnClickListener tapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stickerAnimator.cancelAnimations();
            watchNowListener.onClick(view);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Reports an empty screen name for this screen.
        AppComponents.getAppManager().requireTrackingManager().setCurrentScreen("");
    }

    @Override
    public void showError(Throwable error) {
        showProgress(false);
        // The error panel replaces content only when no video is shown yet; otherwise the current
        // details stay visible.
        if (video == null) {
            scrollView.setVisibility(View.GONE);
            ErrorHandler.applyErrorPanel(this, error, errorView);
        }
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    protected void startPlayback() {

    }

    @Override
    protected void reloadDownloadState() {
        // Used only when details never loaded. A downloaded item is mapped to a VideoItem and
        // shown; with no download either, an IOException sends the screen to the error panel.
        if (downloadItem != null && video == null) {
            video = ItemMapper.getInstance().toVideoItemFromRealm(downloadItem);
            CatchupDetails details = new CatchupDetails();
            details.video = video;
            details.program = program;
            showVideo();
            scrollView.setVisibility(View.VISIBLE);
        } else if (downloadItem == null && video == null) {
            showError(new IOException());
        }
    }

    @Override
    public void showDetailsError(Throwable error) {
        // Shows a short snackbar and leaves whatever content is already shown in place.
        Snackbar.make(findViewById(Ids.movie_detail_root), getString(Strings.error_editorials), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showVideoNotFound() {

    }

    @Override
    protected AppSection getContentType() {
        return AppSection.KIDS;
    }
}

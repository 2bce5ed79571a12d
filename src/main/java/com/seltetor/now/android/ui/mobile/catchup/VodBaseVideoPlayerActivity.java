/*
 * Base screen for on-demand video details and playback. Subclasses load the video, program and
 * download, and this class turns the Watch Now click into cast, offline or streamed playback.
 * Presenters are created in onCreate, attached in onStart (where the bookmark is also requested)
 * and detached in onStop; their results arrive through the view interfaces implemented here. A
 * matching bookmark sets bookmarkPosition for local playback and resumePosition for casting, and
 * it updates the progress bar. The screen also builds the season selector and the other-episodes
 * list, and it maps playback and registration errors to dialogs.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.channels.adapters.OtherEpisodesAdapter;
import com.seltetor.now.android.channels.adapters.SeasonAdapter;
import com.seltetor.now.android.bookmark.BookmarkPresenterContract;
import com.seltetor.now.android.bookmark.BookmarkView;
import com.seltetor.now.android.catchup.CatchupDetailsView;
import com.seltetor.now.android.catchup.CatchupPresenterContract;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.OtherEpisodesViewHolder;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.feedback.SettingsView;
import com.seltetor.now.android.stats.VideoPresenter;
import com.seltetor.now.android.stats.VideoPresenterImpl;
import com.seltetor.now.android.stats.VideoView;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.SeasonItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.cast.CastContract;
import com.seltetor.now.android.presentation.cast.CastPresenter;
import com.seltetor.now.android.presentation.downloads.DownloadRefreshPresenter;
import com.seltetor.now.android.presentation.downloads.DownloadRefreshPresenterImpl;
import com.seltetor.now.android.presentation.downloads.DownloadRefreshView;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.BookMark;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.ui.mobile.settings.ManageDevicesActivity;
import com.seltetor.now.android.utils.ContentDiscoverIntents;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.gms.cast.framework.CastSession;
import com.startapp.sdk.adsbase.StartAppAd;

import modules.common.ui.res.AppStrings;
import app.network.di.AnalyticsConfigHolder;

import org.threeten.bp.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class VodBaseVideoPlayerActivity extends BaseActivity implements
        BookmarkView, VideoView, SettingsView, CastContract.View, DownloadRefreshView, CatchupDetailsView {

    /**
     * Created only when a cast context exists, so every use checks it for null.
     */
    public CastContract.Presenter castPresenter = null;
    protected BookmarkPresenterContract bookmarkPresenter;
    private VideoPresenter playerPresenter;
    protected CatchupPresenterContract playbackPresenter;
    protected DownloadRefreshPresenter downloadPresenter;
    /**
     * Set by the download refresh callback. Playback uses it only once its license is ready.
     */
    protected Download downloadItem;
    /**
     * Holds the last device-limit, message or smart-card dialog, so the device-limit and message
     * helpers can dismiss it before showing a new one.
     */
    protected AlertDialog dialog;
    protected String videoId;
    protected ProgramItem program;
    protected VideoItem video;
    protected ChannelMetaItem channelMeta;
    protected AppPreferences settingsRepository;
    protected String programId;
    /**
     * Start point sent to the cast receiver. It copies bookmarkPosition once a matching bookmark
     * arrives.
     */
    protected Duration resumePosition;
    /**
     * Start point for local playback. It stays zero until showBookmark accepts a bookmark.
     */
    Duration bookmarkPosition = Duration.ZERO;
    protected ImageView posterView;
    protected TextView titleView;
    protected NestedScrollView scrollView;
    protected ProgressBar progressBar;
    protected RecyclerView otherEpisodesList;
    protected TextView seasonTitleView;
    /**
     * Pending user-id lookup started from the smart-card dialog. It is cancelled before a new one
     * starts and in onDestroy.
     */
    private Subscription linkSubscription = null;

    {
        // The initializer runs before any constructor body, so resumePosition is zero even if no
        // bookmark ever arrives.
        resumePosition = Duration.ZERO;
    }

    /**
     * Checks run in order: the font-scale setting, a missing video, an expired video, then the
     * route. Playback is cast when a session is connected, otherwise it uses the download if its
     * license is ready, and otherwise the stream.
     */
    protected View.OnClickListener watchNowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            timber.log.Timber.d("Watch Now clicked");

            // A font scale of exactly 2 stops playback with the verification error dialog.
            if (settingsRepository.getFontScale() == 2) {
                showMessageDialog(getString(Strings.verification_error_title),
                        getString(Strings.verification_error_message));
                return;
            }

            if (video == null) {
                timber.log.Timber.d("Video unavailable for playback");
                showError(getResources().getString(Strings.app_name),
                        getResources().getString(Strings.video_activity_error_url));
                return;
            }

            if (video.isExpired()) {
                timber.log.Timber.d("Video expired");
                showError(getResources().getString(Strings.app_name),
                        getResources().getString(Strings.video_expired));
                return;

            }
            if (castPresenter != null && castPresenter.isConnected()) {
                timber.log.Timber.d("Loading cast streaming");

                // When isUnlimitedDuration is true, the cast start is Long.MAX_VALUE seconds;
                // otherwise it is resumePosition.
                castPresenter.loadRemoteMedia(isUnlimitedDuration() ? Duration.ofSeconds(Long.MAX_VALUE) : resumePosition,
                        AppComponents.getAppManager().getVideoMetadataMapper().toVideoMetadata(
                                video,
                                program,
                                AppSection.CATCHUP),
                        ContentDiscoverIntents.readDiscoverData(getIntent()),
                        null);

                // This check runs after the cast load has been sent. A logged-out user is sent to
                // login and no bookmark is requested.
                if (!sessionRepository.isLoggedIn()) {
                    timber.log.Timber.d("Not logged in");
                    startLogin();
                    return;
                }

                // Requests the bookmark again; its callback updates both positions and the
                // progress bar.
                if (video != null)
                    bookmarkPresenter.loadBookmark(video.getGenRefId(), video.getId());
                return;

            }
            // Local playback starts at bookmarkPosition. After a bookmark is shown, it holds the
            // same value as resumePosition.
            if (isDownloaded()) {
                playerPresenter.showProgram(downloadItem, bookmarkPosition);
            } else {
                playerPresenter.showStream(video, program, bookmarkPosition, getContentType());
            }

        }

    };

    /**
     * Implemented by subclasses to load the content for videoId. resetPlayback calls it after
     * storing a new id.
     */
    protected abstract void startPlayback();

    protected RequestParamsBuilder getIntentParams() {
        return ContentDiscoverIntents.readDiscoverData(getIntent());
    }

    /**
     * Section passed along with streamed playback requests.
     */
    protected abstract AppSection getContentType();

    @Override
    public void playVideo(VideoMetadata videoMetadata, AdRequestModel adData, Duration startPosition) {
        timber.log.Timber.d("showDashVideo");
        // Earlier player tasks are finished before a new player activity starts. Both lists passed
        // to the player are empty.
        PlayerHelper.finishPlayerTasks();
        PlayerActivity.startPlayer(this, videoMetadata, getIntentParams(),
                adData,
                startPosition,
                Collections.emptyList(), Collections.emptyList());
    }


    public boolean isUnlimitedDuration() {
        return false;
    }

    /**
     * A download whose license is not ready counts as not downloaded, so Watch Now falls back to
     * streaming.
     */
    public boolean isDownloaded() {
        return downloadItem != null && downloadItem.isLicenseReady();
    }

    /**
     * Needs both a non-empty videoId and a loaded video; without them it only logs.
     */
    protected void fetchBookmark() {
        if (TextUtils.isEmpty(videoId) || video == null) {
            timber.log.Timber.d("Video is null");
        } else {
            bookmarkPresenter.loadBookmark(video.getGenRefId(), videoId);

        }
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void showDownloads(DownloadView downloadView) {
        // Replaces downloadItem on every refresh, then lets the subclass redraw its download
        // state.
        downloadItem = downloadView.getDownloadPOJO();
        reloadDownloadState();
    }

    /**
     * Called after each download refresh so the subclass can reflect the new downloadItem.
     */
    protected abstract void reloadDownloadState();

    /**
     * Uses the first season whose number matches. If none matches, the list is empty but the
     * header still shows with the default title.
     */
    protected void updateOtherEpisodes(int seasonNumber) {
        timber.log.Timber.d("updateOtherEpisodes %d", seasonNumber);
        List<VideoItem> videos = new ArrayList<>();
        SeasonItem season = null;
        if (program.getSeasons() != null) {
            for (SeasonItem candidate : program.getSeasons()) {
                if (candidate.getSeasonNumber() == seasonNumber) {
                    season = candidate;
                    break;
                }
            }
        }

        String title = null;
        if (season != null) {
            videos.addAll(season.getVideos());
            title = season.getDisplayCollectionTitle();
        }
        // Uses the season's collection title when it is set; otherwise it shows the default text
        // with the season number filled in, for example 3.
        seasonTitleView.setText(StringUtils.isEmpty(title) ? getString(Strings.other_episodes_in_season, seasonNumber) : title);

        OtherEpisodesAdapter adapter = new OtherEpisodesAdapter(video.getId(), true);
        adapter.setVideos(videos);
        adapter.setListener(new BaseViewHolder.OnItemSelectedListener<OtherEpisodesViewHolder>() {
            @Override
            public void onItemSelect(OtherEpisodesViewHolder viewHolder) {
                // The tapped video comes from the row's view tag and shadows the field. The
                // screen's own video is reached through the qualified this below.
                final VideoItem video = (VideoItem) viewHolder.itemView.getTag();
                AnalyticsListener analyticsListener =
                        AppComponents
                                .getAppManager()
                                .requireTrackingManager();

                String programTitle = VodBaseVideoPlayerActivity.this.video.getDisplayTitle();
                RequestParamsBuilder params = getIntentParams();
                // The analytics name is the title of the video this screen shows, not the title of
                // the tapped episode.
                params.setName(programTitle);

                analyticsListener.onVideoSelected(video, params, program);
                onOtherEpisodeSelected(video);
            }

            @Override
            public boolean onItemLongSelect(OtherEpisodesViewHolder viewHolder) {
                return false;
            }
        });
        otherEpisodesList.setAdapter(adapter);

        // Scrolls to the current video's row. If that video is not in the season, no scroll
        // happens.
        if (!videos.isEmpty()) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getId().equals(video.getId())) {
                    otherEpisodesList.scrollToPosition(i);
                    break;
                }
            }

        }
        // updateHeader hid both views, and they are shown again only here.
        seasonTitleView.setVisibility(View.VISIBLE);
        otherEpisodesList.setVisibility(View.VISIBLE);

    }

    /**
     * Receives the tapped video after its selection has been sent to tracking.
     */
    public abstract void onOtherEpisodeSelected(VideoItem video);

    @Override
    public void applySettings(String errorMessage, String errorTitle){
        showError(errorTitle, errorMessage);
    }

    /**
     * Needs at least two seasons; with fewer, the selector container is left unchanged. The
     * container's children are replaced, so repeated calls keep a single grid with the current
     * video's season selected.
     */
    void showSeasonSelector(ProgramItem program) {

        List<SeasonItem> seasons = new ArrayList<>(program.getSeasons());
        if (seasons.size() >= 2) {
            LinearLayout linearLayout = findViewById(Ids.video_detail_seasons_linear_layout);
            RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(LayoutIds.video_detail_poster_grid_seasons, linearLayout, false);
            RecyclerView seasonGrid = view.findViewById(Ids.video_detail_generic_poster_grid);

            SeasonAdapter adapter = new SeasonAdapter(getApplicationContext(), seasons);
            adapter.selectSeason(video.getSeasonNumber());
            seasonGrid.setAdapter(adapter);

            linearLayout.removeAllViews();
            linearLayout.addView(view);
        }
    }

    @Override
    public void showBookmark(BookMark bookmark) {
        timber.log.Timber.d("showBookMarkFetched() called with: [%s ]", bookmark);
        if (video == null) {
            timber.log.Timber.d("no video - cancelling bookmark handling");
            return;
        }

        // The bookmark is rejected only when neither the genref nor the video id matches; one
        // match is enough.
        if (!TextUtils.equals(video.getGenRefId(), bookmark.getGenref())
                && !TextUtils.equals(video.getId(), bookmark.getVideoId())) {
            timber.log.Timber.d("bookmark not matching - cancelling bookmark handling");
            return;
        }

        long durationInSeconds = video.getDurationInSeconds();
        Duration duration = Duration.ofSeconds(durationInSeconds);
        // The bookmark computes the resume point against the video's length in whole seconds.
        bookmarkPosition = bookmark.getResumePosition(duration);
        // Copied into resumePosition so the cast path starts from the same point.
        resumePosition = Duration.from(bookmarkPosition);
        // For example, 600 of 2400 seconds shows 25 percent.
        updateProgress(bookmarkPosition.getSeconds(), durationInSeconds);
    }

    protected void resetPlayback(String videoId) {
        timber.log.Timber.d("resetPlayback() [videoId :%s]", videoId);
        // Returns the scroll view to the top, stores the new id and lets the subclass reload.
        scrollView.smoothScrollTo(0, 0);
        this.videoId = videoId;
        startPlayback();
    }

    /**
     * Rounds to a whole percent. A non-positive duration gives 0, and 0 hides the bar. For
     * example, 10 of 2400 seconds is 0.42 percent, which rounds to 0 and hides the bar, while 30
     * of 2400 is 1.25, which rounds to 1 and shows it.
     */
    protected void updateProgress(long progress, long duration) {
        int progressPercent = 0;
        if (0 < duration) {
            progressPercent = Math.round((progress / (float) duration) * 100.0f);
        }

        // Without a progress bar in the layout, the calculation is simply not displayed.
        if (null != progressBar) {
            if (0 < progressPercent) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progressPercent);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides the season title and list first. updateOtherEpisodes shows them again only when the
     * program has a non-empty season list.
     */
    protected void updateHeader() {
        seasonTitleView.setVisibility(View.GONE);
        otherEpisodesList.setVisibility(View.GONE);

        if (program != null) {
            String displayItemDetailedTitle = video.getDisplayItemDetailedTitle();
            // Falls back to the formatted display title when the detailed title is empty.
            titleView.setText(StringUtils.isEmpty(displayItemDetailedTitle) ? VideoTextFormatter.displayTitleFor(video) : displayItemDetailedTitle);

        }
        if (program != null && program.hasSeasons()) {
            showSeasonSelector(program);
            List<SeasonItem> seasonItems = program.getSeasons();
            if ((seasonItems != null) && !seasonItems.isEmpty()) {
                updateOtherEpisodes(video.getSeasonNumber());
            }
        }

    }

    /**
     * Presenters are created here but attached only in onStart, so their results reach this screen
     * between onStart and onStop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceModule serviceModule = AppComponents.getAppManager();
        this.bookmarkPresenter = serviceModule.createBookmarkPresenter();
        this.playerPresenter = new VideoPresenterImpl();
        this.downloadPresenter = new DownloadRefreshPresenterImpl(serviceModule.createDownloadStore(),
                serviceModule.getSessionManager());
        this.playbackPresenter = AppComponents.getAppManager().getCatchupPresenter();
        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();
        serviceModule.getBookmarkStorage();
        // Without a cast context, castPresenter stays null and every cast call in this class is
        // skipped.
        if(castContext!=null) {
            castPresenter = new CastPresenter(castContext);
            castPresenter.attachView(this);
        }
    }

    @Override
    public void onApplicationConnected(CastSession castSession) {
        timber.log.Timber.d("onApplicationConnected() called with: castSession = [%s]", castSession);
        AppComponents
                .getAppManager()
                .requireTrackingManager()
                .trackEvent(AnalyticsEvent.CAST_CONNECTED, AppSection.HOME, buildDeviceInfo());
        // Recreates the options menu after the connection change.
        invalidateOptionsMenu();
    }

    @Override
    public void onApplicationDisconnected() {
        timber.log.Timber.d("onApplicationDisconnected() called");
        AppComponents.getAppManager()
                .requireTrackingManager()
                .trackEvent(AnalyticsEvent.CAST_DISCONNECTED, AppSection.HOME, buildDeviceInfo());
        invalidateOptionsMenu();
    }

    @Override
    public void onCastInitCompleted() {

    }

    /**
     * Sends brand, model and device joined with dashes as one string under the castdevice key.
     */
    private HashMap<String, Object> buildDeviceInfo() {
        final HashMap<String, Object> castDevice = new HashMap<>();
        castDevice.put("castdevice", Build.BRAND + "-" + Build.MODEL + "-" + Build.DEVICE);
        return castDevice;
    }

    /**
     * Releases the cast view link, the episode adapter and any pending smart-card lookup before
     * the base teardown.
     */
    @Override
    protected void onDestroy() {
        if(castPresenter!=null)
            castPresenter.detachView();
        // Detaching the adapter disposes its progress lookups.
        if (otherEpisodesList != null)
            otherEpisodesList.setAdapter(null);
        cancelSmartcardLinking();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
       // Download refresh stops on every pause and is started again in onResume.
       downloadPresenter.stopRefresh();
        if(castPresenter!=null)
            castPresenter.onPauseCastSessionManager();
        super.onPause();
        // An ad is requested each time the screen pauses, after the base pause has run.
        StartAppAd.showAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh starts when a video is loaded, or when there is no network even without a video.
        // When the device is online and no video is loaded yet, it does not start here.
        if (video != null || !NetworkUtils.isNetworkAvailable(this)) {
            downloadPresenter.startRefresh(videoId);
        }
        if(castPresenter!=null)
            castPresenter.onResumeCastSessionManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // All four presenters attach before fetchBookmark, so its result has a view to reach.
        bookmarkPresenter.attachView(this);
        playerPresenter.attachView(this);
        downloadPresenter.attachView(this);
        playbackPresenter.attachView(this);
        fetchBookmark();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detach or tracking exceptions are logged and swallowed, so they do not escape onStop.
        try {
            playerPresenter.detachView();
            bookmarkPresenter.detachView();
            downloadPresenter.detachView();
            playbackPresenter.detachView();
            timber.log.Timber.d("onPause");
            ServiceModule module = AppComponents.getAppManager();
            if (video != null) {
                AnalyticsListener analyticsListener = module.requireTrackingManager();
                // The screen is tracked under the video title, but only when a video is loaded.
                analyticsListener.trackScreen(video.getTitle());
            }


        } catch (Exception ex) {

            timber.log.Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * Skipped while the activity is finishing. The stored dialog is dismissed first so only one is
     * shown. The positive button opens device management and the negative button closes the
     * dialog.
     */
    protected void showDeviceLimitDialog(String errorTitle, String errorMessage) {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
            dialogBuilder.setPositiveButton(AppStrings.settings_devices, (dialog, which) -> ManageDevicesActivity.start(this)).setNegativeButton(getString(AppStrings.cancel), (dialog, which) -> dialog.dismiss());


            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Same dismissal rule as the device-limit dialog, with a single OK button that closes it.
     */
    protected void showMessageDialog(String errorTitle, String errorMessage) {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
            dialogBuilder.setPositiveButton(getString(AppStrings.ok), (dialog, which) -> dialog.dismiss());

            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Builds and stores the dialog even while the activity is finishing; only show is skipped
     * then. It does not dismiss an earlier dialog.
     */
    protected void showSmartCardDialog(String errorTitle, String errorMessage) {
        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(getString(AppStrings.ok), (dialog, which) -> {
        });
        dialogBuilder.setNegativeButton(getString(AppStrings.add_smart_card), (dialog, which) -> {
            // Cancels any earlier lookup so only one subscription is live at a time.
            cancelSmartcardLinking();
            // The user id is fetched on the io scheduler, and the result goes to
            // SmartCardSubscriber on the main thread.
            linkSubscription = hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionRepository.getUserIdObservable())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SmartCardSubscriber(this));

        });
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void showAccountStatusNotValid() {
        showSmartCardDialog(getString(AppStrings.video_playback_error), getString(AppStrings.must_be_subscriber));
    }

    @Override
    public void showCastUnavailable() {
        showError(getString(AppStrings.cast_unavailable_title), getString(AppStrings.cast_unavailable_message));
    }

    @Override
    public void showCountryBlocked() {
        showMessageDialog(getResources().getString(AppStrings.app_name), getResources().getString(AppStrings.geo_blocked));
    }

    @Override
    public void showDeregistrationLimitReached() {
        showError(getString(AppStrings.registration_error), getString(AppStrings.device_deregistration_limit_reached));
    }

    @Override
    public void showDeviceLimitReached() {

        showDeviceLimitDialog(AnalyticsConfigHolder.provideSettingsRepository().getRegionId(), AnalyticsConfigHolder.provideSettingsRepository().getUserType());

    }

    @Override
    public void showDeviceNotRegistered() {
        showDeviceLimitDialog(getString(AppStrings.video_playback_error), getString(AppStrings.device_not_registered));
    }

    @Override
    public void showDeviceRegisteredToAnotherUser() {
        String errorMessage = getString(AppStrings.device_access_registered_to_another_user);
        showError(getString(AppStrings.registration_error), errorMessage);
    }

    /**
     * Uses a local dialog instead of the stored field, so it never dismisses or replaces the other
     * dialogs. A null positive listener just closes it.
     */
    protected void showError(String errorTitle, String errorMessage) {
        AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(this, errorTitle, errorMessage);
        dialogBuilder.setPositiveButton(getString(AppStrings.ok), null);
        dialogBuilder.setNegativeButton(getString(AppStrings.cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog errorDialog = dialogBuilder.create();
        errorDialog.setCancelable(false);
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    @Override
    public void showError(Throwable error) {
        // The throwable is not shown; the title and the message are both the generic error text.
        showError(getString(AppStrings.generic_error), getString(AppStrings.generic_error));
    }

    @Override
    public void showLoginScreen() {
        startLogin();
    }

    @Override
    public void showNetworkError() {
        // The message text comes from the settings repository rather than from string resources.
        showError(getString(AppStrings.video_playback_error), AnalyticsConfigHolder.provideSettingsRepository().getNoInternetMessage());
    }

    @Override
    public void startCastPlayer() {

        AppComponents.getAppManager().getNavigator(this).startCastPlayer();
    }

    /**
     * Clears the field after unsubscribing, so calls after the first do nothing until a new lookup
     * starts.
     */
    private void cancelSmartcardLinking() {
        timber.log.Timber.d("Stopping linking smartcard subscription");
        if (null != linkSubscription) {
            linkSubscription.unsubscribe();
            linkSubscription = null;
        }
    }
}

/*
 * Hosts video playback on one screen. It inflates the player layout, builds a
 * VideoPlaybackPresenter and serves as its PlayerView, so presenter callbacks for loading, start,
 * pause, end, errors and formats become visibility changes on the progress, control, dim and
 * message views. PlayerControlsViewModel emissions drive the bottom sheet, dim overlay, browse
 * button and title bar, and its video selection and channel streams restart playback or rebind
 * titles. For non-live content a next episode is loaded through AutoPlayNextEpisodeViewModel and
 * offered by a countdown dialog or a peek sheet, and the end of playback is acted on two seconds
 * later through a main-thread Handler. playVideo must run after onCreateView, because it uses the
 * views and the presenter created there.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import androidx.core.util.Supplier;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.fullscreen.SystemUiController;
import com.seltetor.now.android.player.controls.PlayerControlsViewModel;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.stats.ErrorDialogState;
import com.seltetor.now.android.stats.PlayerStatsView;
import com.seltetor.now.android.stats.PlayerView;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.widgets.DStvPlayerControlView;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.DimenResources;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel;
import com.seltetor.now.android.ui.mobile.settings.ManageDevicesActivity;
import com.seltetor.now.android.utils.ContentDiscoverIntents;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.PulseAdManager;
import com.seltetor.now.android.utils.SessionIdHolder;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.Format;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.analytics.SpringAnimations;
import app.network.di.AnalyticsConfigHolder;
import app.player.autoplay.res.AppIds;
import app.player.autoplay.res.AppLayouts;
import app.player.autoplay.res.AppStrings;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Unit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.threeten.bp.Duration;

public class PlayerFragment extends Fragment implements PlayerView, SystemUiController.SystemUiListener, PlayerControlView.VisibilityListener, View.OnTouchListener {

    /**
     * Set when an ad click-through opens an external activity, and again when that activity
     * returns a result. While it is true, onStart skips attaching the presenter, onPause skips the
     * presenter pause, and onStop skips stopping, detaching and releasing the ad manager.
     * onResume, which runs after onStart, clears it again.
     */
    public boolean returningFromExternal = false;

    /**
     * Bound to the main looper, so its decisions run on the UI thread and may touch views
     * directly. onPause drops any pending message, so a backgrounded player neither finishes nor
     * starts the next episode.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {

            // Message 1 is only ever posted by showPlaybackEnded, with a 2 s delay. The branches below
            // decide between leaving the player and starting the next episode.
            if (inputMessage.what == 1) {
                // An ad manager exists but nothing is playing, and the UI is not hidden. With
                // autoplay-next disabled it always leaves the player. Otherwise it leaves when no
                // peek sheet is shown for non-live content, or while in picture-in-picture.
                if (pulseAdHandler != null && !pulseAdHandler.isPlaybackActive() && !isUiHidden()) {
                    if (!appConfig.isAutoPlayNextEpisodeEnabled()) {
                        finishActivity();
                    } else if ((!bottomSheetShown && !currentMetadata.isLiveFlag()) || requireActivity().isInPictureInPictureMode()) {
                        finishActivity();
                    }
                } else if (countdownActive) {
                    // A running timer will start the next episode itself from onFinish. Only when
                    // no timer is left does the handler start it here.
                    if ((countDownTimer == null)) {
                        countdownReason = "Countdown";
                        startNextEpisode();
                    }
                } else if (!bottomSheetShown && !currentMetadata.isLiveFlag()) {
                    if (isUiHidden()) {
                        countdownReason = "Countdown";
                        startNextEpisode();
                    } else {
                        finishActivity();
                    }
                }
            }
        }
    };
    /**
     * Finishes the host activity directly. Unlike the back button and the player's back control,
     * it does not call saveWatchPosition first.
     */
    private final View.OnClickListener finishClickListener = view -> {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    };
    /**
     * Opens the system wireless settings screen. Any exception from startActivity is logged
     * instead of being allowed to crash the player.
     */
    private final View.OnClickListener wirelessSettingsListener = view -> {
        try {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    };
    /**
     * Backs the Continue button of the metered-network warning. It is the only listener that
     * passes true to restartPlayback.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playerPresenter.restartPlayback(true);
        }
    };
    /**
     * Backs the Continue button of the inactivity warning and restarts playback with false.
     */
    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playerPresenter.restartPlayback(false);
        }
    };
    /**
     * Backs the Retry buttons of the error overlays. It makes the same restartPlayback(false) call
     * as continueClickListener.
     */
    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerPresenter.restartPlayback(false);
        }
    };
    /**
     * Backs the second button of the authentication-error overlay.
     */
    private final View.OnClickListener manageDevicesListener = view -> ManageDevicesActivity.start(requireActivity());
    /**
     * Attached to the video quality button in onCreateView. It records the click, then opens the
     * audio track dialog.
     */
    private final View.OnClickListener settingsClickListener = view -> {
        AppComponents.getAppManager().requireTrackingManager().onButtonClicked("", "Settings Player Cog", "Live TV");
        showAudioLanguageDialog();
    };
    /**
     * onTouch feeds this detector with touches from both the surface and the root view. Most
     * callbacks only log and return the default result.
     */
    private final androidx.core.view.GestureDetectorCompat gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onContextClick(MotionEvent e) {
            timber.log.Timber.d("onContextClick");

            return super.onContextClick(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            timber.log.Timber.d("onDoubleTap");

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            timber.log.Timber.d("onDoubleTapEvent");

            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            timber.log.Timber.d("onDown");


            // Returning true for the down event makes onTouch consume ACTION_DOWN. Without that,
            // Android sends the view none of the later events in the gesture, and taps and flings
            // would never be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            timber.log.Timber.d("onFling");
            // The start Y minus the end Y is positive for an upward swipe. For example, a swipe
            // from y=900 to y=700 gives 200, which is over 100, so onCurrentFocused is called if
            // the controls are visible and the content is live.
            final float Y_REL = e1.getY() - e2.getY();

            if (Y_REL > 100) {
                if (playerControls.isVisible() && currentMetadata.isLiveFlag()) {
                    liveTvViewModel.onCurrentFocused();
                }
            }


            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            timber.log.Timber.d("onLongPress");
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            timber.log.Timber.d("onScroll");

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            timber.log.Timber.d("onShowPress");

            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            timber.log.Timber.d("onSingleTapConfirmed");

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            timber.log.Timber.d("onSingleTapUp");

            // Taps reach the view model when there is no ad manager, or when the player is live.
            if (pulseAdHandler == null || playerPresenter.getPlayer().isLive())
                liveTvViewModel.onSingleTap();
            // On live content, a tap while the progress view is showing also hides the controls.
            if (currentMetadata.isLiveFlag()&&contentView.isShown()) playerControls.hide();


            return true;
        }
    });
    /**
     * Tracks bottom sheet state changes. Dragging or expanding focuses the current item, and
     * collapsing or hiding counts as a dismissal only if the user started it.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        boolean userInitiated = false;

        @Override
        public void onSlide(View view, float slideOffset) {
            timber.log.Timber.d("onSlide() slideOffset: %s", slideOffset);
        }

        @Override
        public void onStateChanged(View view, int newState) {
            timber.log.Timber.d("onStateChanged (bottom sheet): %s, userInitiated: %s", newState, userInitiated);

            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                case BottomSheetBehavior.STATE_EXPANDED:
                    liveTvViewModel.onCurrentFocused();
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                case BottomSheetBehavior.STATE_HIDDEN:
                    // This reads the userInitiated value left by the previous state change, which
                    // is set at the end of this method.
                    if (userInitiated) {
                        liveTvViewModel.onBrowseCurrentDismissed();
                    }
                    break;
                default:
                    break;
            }

            // Non-live content re-locks the sheet on every state change, so it can be hidden but
            // never dragged.
            if (!currentMetadata.isLiveFlag()) {
                bottomSheetBehavior.setDraggable(false);
                bottomSheetBehavior.setHideable(true);
            }

            // The flag becomes true on DRAGGING and stays true through the SETTLING that follows,
            // so the next COLLAPSED or HIDDEN is treated as a user dismissal. For example,
            // DRAGGING, then SETTLING, then COLLAPSED calls onBrowseCurrentDismissed and then
            // resets the flag to false. A setState that settles without a drag leaves the flag
            // false.
            userInitiated = (newState == BottomSheetBehavior.STATE_DRAGGING)
                    || (newState == BottomSheetBehavior.STATE_SETTLING && userInitiated);
        }
    };
    /**
     * Enters picture-in-picture first, then records the event and the button click.
     */
    private final View.OnClickListener pipClickListener = view -> {
        enterPipMode();
        AppComponents.getAppManager().requireTrackingManager().onPictureInPicture(this.currentMetadata);
        AppComponents.getAppManager().requireTrackingManager().onButtonClicked("", "Picture In Picture", "Live TV");
    };
    /**
     * Passes the controller's visibility to the view model as a boolean. bindControls registers it
     * next to the fragment, which is already a visibility listener.
     */
    private final PlayerControlView.VisibilityListener controlVisibilityListener = new PlayerControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            if (visibility != View.VISIBLE) {
                liveTvViewModel.onControlsShownChanged(false);
            } else {
                liveTvViewModel.onControlsShownChanged(true);
            }

        }
    };
    /**
     * Timer of the countdown dialog. The Cancel and Watch buttons and onFinish set it back to
     * null, and the message handler checks for null to decide whether a countdown still owns the
     * move to the next episode.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * True while a next episode is known. It changes only through setUiHidden.
     */
    private boolean uiHidden = false;
    /**
     * Set when the countdown dialog is built and cleared each time the next-episode LiveData
     * emits.
     */
    private boolean countdownActive = false;
    private DStvPlayerControlView playerControls;
    private VideoPlaybackPresenter playerPresenter;
    private SurfaceView surfaceView;
    private AspectRatioFrameLayout surfaceContainer;
    private AutoPlayNextEpisodeModel nextEpisode;
    private Dialog overlayDialog = null;
    private PlayerHost playerHost;
    /**
     * True while the autoplay peek sheet is up. hideLoading, onHiddenChanged, a dismissal from the
     * peek fragment and a peek with no items set it to false.
     */
    private Boolean bottomSheetShown = false;
    /**
     * Sent as the URL parameter of the autoplay analytics event. The Watch button sets it to
     * "Watch", and every other path sets "Countdown".
     */
    private String countdownReason = "Countdown";
    private PlayerControlsViewModel liveTvViewModel;
    private AutoPlayNextEpisodeViewModel viewModel;
    private ViewGroup controlsContainer;
    private View contentView;
    private View dimOverlay;
    private SystemUiController overlayController;
    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;
    private MessageOverlay messageOverlay;
    private AppPreferences appConfig;
    /**
     * videoList, isAutoPlay and streamKeys are kept from playVideo, so loadNextEpisode can replay
     * with the same arguments.
     */
    private List<VideoMetadata> videoList;
    private Boolean isAutoPlay;
    private List<StreamKey> streamKeys;

    /**
     * Watch position of the current video in milliseconds, set by playVideo and read by
     * seekByStep. Zero means no resume offset is known.
     */
    private long resumeOffsetMs = 0L;
    private ImageView scaleButton;
    private VideoMetadata currentMetadata = null;
    private Button browseChannelsButton;
    /**
     * Lets the region timeout dialog in showPlaybackStarted appear at most once per fragment
     * instance.
     */
    private boolean firstErrorShown = true;

    /**
     * Views related to the PulseAds
     */

    private AdRequestModel adRequest;
    /**
     * Non-null only after setupAds has built a manager, and many branches test for that.
     */
    private PulseAdManager pulseAdHandler;
    private TextView pulseSkipButton, pulseSkipTimer, pulseClickThroughButton, pulseAdNoLabel, pulseCountdown;
    private DiscreteSeekBar seekBar;
    private ActivityResultLauncher<Intent> activityResultLauncher;


    /**
     * Stats
     */
    private View statsView;
    private PlayerStatsView statsHelper;
    private AnalyticsListener analytics;
    private AnalyticsListener.RequestParamsBuilder playbackParams;

    /**
     * No bookmark is written while an ad plays or for live content. The position is stored in
     * whole seconds, so 125,900 ms is stored as 125.
     */
    private void saveWatchPosition() {
        if (pulseAdHandler != null && pulseAdHandler.isPlaybackActive()) return;

        if (currentMetadata != null && !currentMetadata.isLiveFlag()) {
            Player player = playerControls.getPlayer();
            if (player != null) {
                long playbackPosition = toSeconds(player);
                VideoPlaybackPresenter.cacheBookmark(currentMetadata, playbackPosition);
            }
        }
    }

    /**
     * Because the dialog is not cancelable, only its single button dismisses it.
     */
    private static void showTimeoutDialog(Context context) {
        AppPreferences config = AnalyticsConfigHolder.getPreferences();

        androidx.appcompat.app.AlertDialog.Builder dialog = DialogHelper.buildDialog(context, config.getMobilePopupTitle(), config.getMobilePopupBody());

        dialog.setPositiveButton(config.getPopupButtonLabel(), (dialog1, which) -> dialog1.dismiss());

        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Shows the controls and animates the title bar back to translationY 0 over 400 ms. This
     * undoes the slide done by hideTitleBarAnimated.
     */
    private void hideTitleBar() {
        View toolbar = playerControls.findViewById(Ids.player_title_bar);
        toolbar.clearAnimation();
        playerControls.show();
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(400);
    }

    /**
     * The dialog lists the current tracks of the underlying ExoPlayer. Its first callback passes
     * the chosen index and language to the presenter, and its second hides the system UI. Any
     * exception while building or showing the dialog is logged.
     */
    private void showAudioLanguageDialog() {
        try {
            final PlaybackSettingsFragment dialog = new PlaybackSettingsFragment(playerPresenter.getPlayer().getPlayer().getCurrentTracks(), (integer, language) -> {
                playerPresenter.selectAudioTrack(integer, language);
                return Unit.INSTANCE;
            }, () -> {
                overlayController.hideSystemUi();
                return Unit.INSTANCE;
            });
            dialog.show(getChildFragmentManager(), dialog.getTag());
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Sent only for non-live content, when the fragment becomes visible again. The VideoItem
     * carries the timestamp's seconds as its duration along with the media id and genRefId, and
     * LocalBroadcastManager keeps the broadcast inside this app process.
     */
    private void sendPipExitBroadcast() {
        if (!currentMetadata.isLiveFlag()) {
            Intent intent = new Intent("pip-exit-broadcast");

            VideoItem downloadActionItem = new VideoItem();
            downloadActionItem.setDurationInSeconds((int) currentMetadata.getTimestampDate().getSeconds());
            downloadActionItem.setId(currentMetadata.getMediaId());
            downloadActionItem.setGenRefId(currentMetadata.getGenRefId());

            intent.putExtra("videoItem", (Serializable) downloadActionItem);

            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Reports the autoplayed episode with the current position and the session id. Nothing is sent
     * if the controls have no player yet.
     */
    private void showAutoplayNotification(VideoMetadata videoMetadata) {
        AnalyticsListener.RequestParamsBuilder nplayerParams = new AnalyticsListener.RequestParamsBuilder();
        nplayerParams.setName("Autoplay Next Episode");
        nplayerParams.setId("Notification Overlay");
        nplayerParams.setUrl(countdownReason);

        if (playerControls.getPlayer() != null) {
            AppComponents.getAppManager().getTrackingManager().onMetadataLoaded(videoMetadata, Duration.ofMillis(playerControls.getPlayer().getCurrentPosition()), SessionIdHolder.Companion.getOrCreateSessionId(), false
                    , nplayerParams);
        }
    }

    /**
     * Returns true when the width-to-height ratio differs from 16:9 by more than 0.01. A 1920×1080
     * view gives 1.7778 and returns false, while 2400×1080 gives 2.2222 and returns true.
     */
    private boolean isSixteenNineLayout() {
        View container = requireView();
        // Before the first layout the size is zero, and returning false keeps the scale button
        // hidden.
        if (container.getHeight() == 0 || container.getWidth() == 0) {
            return false;
        }

        float whRatio = ((float) container.getWidth()) / container.getHeight();

        return Math.abs(whRatio - (float) 16 / 9) > .01f;
    }

    /**
     * Sets the live flag and the two title lines. A failure while formatting is logged, so
     * playback still starts.
     */
    private void bindMetadata(VideoMetadata videoMetadata) {
        try {
            playerControls.setLive(videoMetadata.isLiveFlag());
            String showTitle = VideoTextFormatter.preferredTitle(videoMetadata);
            playerControls.setShowTitle(showTitle);
            String videoTitle = VideoTextFormatter.formatLiveTitle(requireContext(), videoMetadata);
            playerControls.setEpisodeTitle(videoTitle);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    private void hideDimOverlay() {
        dimOverlay.setVisibility(View.INVISIBLE);
        dimOverlay.setAlpha(0f);
    }

    /**
     * The show line is the title of the current EPG event, or an empty string when there is none.
     * The episode line is blanked when both lines match after trimming, ignoring case. For
     * example, "News" and " news " leave only the show title.
     */
    private void bindChannelItem(ChannelItem channelItem) {
        try {
            EventDto epg = channelItem.getCurrentEvent();
            String showTitle = (epg != null) ? epg.getTitle() : "";
            String videoTitle = VideoTextFormatter.liveChannelTitle(getContext(), channelItem);
            playerControls.setShowTitle(showTitle);
            if (showTitle.trim().equalsIgnoreCase(videoTitle.trim())) {
                videoTitle = "";
            }
            playerControls.setEpisodeTitle(videoTitle);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Does nothing once the fragment is detached or the activity is finishing. It does not clear
     * overlayDialog, so each caller decides whether to do that.
     */
    private void dismissOverlayDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded() || requireActivity().isFinishing()) return;

        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
    }

    /**
     * Fades the dim in over 400 ms. Callers pass 0.2 for the countdown, 0.4 for the peek state and
     * 0.75 for the current and extended states. hideDimOverlay removes the dim at once, without
     * animation.
     */
    private void showDimOverlay(float maxAlpha) {
        dimOverlay.setVisibility(View.VISIBLE);
        dimOverlay.animate()
                .alpha(maxAlpha)
                .setDuration(400);
    }

    /**
     * Picture-in-picture exists only from Android O, so older devices ignore the request.
     */
    private void enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViewUtils.enterPip(requireActivity());
        }
    }

    /**
     * Guards against a detached fragment, since the delayed handler message can run after
     * detachment.
     */
    private void finishActivity() {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) return;
        activity.finish();
    }

    /**
     * Integer division truncates, so 59,999 ms gives 59.
     */
    private long toSeconds(Player player) {
        return player.getCurrentPosition() / 1000;
    }

    /**
     * Slides the title bar up by its own height over 400 ms, and only then hides the whole
     * controller.
     */
    private void hideTitleBarAnimated() {
        View toolbar = playerControls.findViewById(Ids.player_title_bar);
        toolbar.clearAnimation();
        toolbar.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(400)
                .withEndAction(() -> playerControls.hide());
    }

    private void showAutoPlayPeek() {
        // The peek needs a non-empty list in tryThisPair. Otherwise bottomSheetShown is
        // cleared so the message handler treats it as not shown.
        if (canAutoPlay() && !CatchupPagesViewModel.Companion.getTryThisPair().getSecond().isEmpty()) {
            // This is the same layout the live STATE_CURRENT uses: a 0.75 dim, the browse button
            // hidden and the sheet expanded, with the try-this fragment loaded into it.
            showDimOverlay(0.75f);
            setBrowseButtonVisibility(View.INVISIBLE);
            bottomSheetView.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            hideTitleBarAnimated();
            showChannelsBrowse();
            bottomSheetShown = true;
        } else {
            bottomSheetShown = false;
        }
    }

    /**
     * Autoplay applies only to non-live, non-downloaded content while autoplay-next is enabled. A
     * missing currentMetadata gives false.
     */
    private Boolean canAutoPlay() {
        if (currentMetadata != null) {
            if (!currentMetadata.isLiveFlag()) {
                return !currentMetadata.isDownloaded() && appConfig.isAutoPlayNextEpisodeEnabled();
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * contentView is the progress view. For live content the controls are toggled the opposite
     * way, so they are hidden while loading and shown once it ends.
     */
    private void showProgress(boolean show) {
        contentView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (currentMetadata.isLiveFlag()) {
            if (show) {
                playerControls.hide();
            } else {
                playerControls.show();
            }
        }
    }

    /**
     * Picks the first entry in videoList whose genRefId matches the next episode's id, ignoring
     * case. It does nothing when videoList is null and finishes the activity when no entry
     * matches.
     */
    private void loadNextEpisode() {
        if (videoList != null) {

            // A Stream can be consumed only once, so the Supplier builds a fresh stream for
            // findAny and another for collect.
            Supplier<Stream<VideoMetadata>> collection = () -> videoList.stream().filter(results ->
                    results.getGenRefId().equalsIgnoreCase(nextEpisode.getId()));

            if (collection.get().findAny().isPresent()) {
                List<VideoMetadata> currentList = collection.get().collect(Collectors.toList());
                VideoMetadata videoMetaData = currentList.get(0);
                // No ad request is passed, so setupAds creates no ad manager for an
                // autoplayed episode.
                playVideo(videoMetaData, isAutoPlay, playbackParams, null, Duration.ZERO
                        , streamKeys, videoList);
                // The presenter is started again after playVideo, just as onStart does for the
                // first video.
                playerPresenter.onLifecycleStart();
                showAutoplayNotification(videoMetaData);
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Runs on every layout change. In a non-16:9 layout the button is shown and toggles the
     * presenter's zoom, but only once the controls have a player.
     */
    private void updateScaleButton() {
        if (isSixteenNineLayout()) {
            scaleButton.setVisibility(View.VISIBLE);
            scaleButton.setOnClickListener(v -> {
                if (playerControls.getPlayer() != null) {
                    playerPresenter.toggleVideoZoom();
                }
            });
        } else {
            scaleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Subscriptions are restarted before the next episode is loaded. The title bar is brought back
     * afterwards whether or not an episode was loaded.
     */
    private void startNextEpisode() {
        playerPresenter.startSubscriptions();

        if (nextEpisode != null) {
            loadNextEpisode();
        }
        hideTitleBar();
    }

    /**
     * For non-live content the button is always GONE. For live content the given value is
     * applied.
     */
    private void setBrowseButtonVisibility(int visible) {
        if (currentMetadata != null && !currentMetadata.isLiveFlag()) {
            browseChannelsButton.setVisibility(View.GONE);
            return;
        } else {
            browseChannelsButton.setVisibility(visible);
        }
    }

    /**
     * Replaces the browse container with a TryThisFragment that receives the series title.
     */
    private void showChannelsBrowse() {
        TryThisFragment browseFragment = TryThisFragment.Factory.newInstance();

        Bundle b = new Bundle();
        b.putString("VideoTitle", currentMetadata.getSeriesTitle());
        browseFragment.setArguments(b);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(Ids.channels_browse, browseFragment);
        t.commit();

        // The observer is tied to the fragment lifecycle rather than the view lifecycle. A
        // dismissal clears bottomSheetShown and the dim, while any other value marks the sheet as
        // shown.
        browseFragment.getDismissLiveData().observe(this, dismissed -> {
            this.bottomSheetShown = !dismissed;

            if (dismissed) {
                hideDimOverlay();
            }
        });
    }

    public View getBottomSheetView() {
        return bottomSheetView;
    }

    public boolean isUiHidden() {
        return uiHidden;
    }

    public void setUiHidden(boolean uiHidden) {
        this.uiHidden = uiHidden;
        // Hiding the UI and the presenter's auto-play flag always change together.
        this.playerPresenter.setAutoPlayEnabled(uiHidden);
    }

    /**
     * The host activity must implement PlayerHost, or attachment fails with a ClassCastException
     * whose message comes from a string resource. A context that is not an Activity leaves
     * playerHost null, which onStop allows for.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) { // hosted by activity
            Activity activity = (Activity) context;
            try {
                playerHost = (PlayerHost) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + getString(Strings.player_implementation_cast_error));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // System back saves the watch position before finishing. The callback is registered with
        // this fragment as its lifecycle owner, so it is active only while the fragment is
        // started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveWatchPosition();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        /**
         * Callback for launcher return for clickthroughs
         */

        activityResultLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Both OK and CANCELED results resume the ad and hide the controls. Setting
                    // returningFromExternal again makes the next onStart and onResume skip their
                    // presenter calls.
                    int resultCode = result.getResultCode();
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        if (pulseAdHandler != null) {
                            pulseAdHandler.onAdResumed();
                            playerControls.hide();
                            returningFromExternal = true;
                        }
                    }
                });

    }

    /**
     * Builds the dialog only when none exists and the activity is not in picture-in-picture.
     * hideTitleBarAnimated at the end runs on every call, including calls that build nothing.
     */
    @Override
    public void showAutoPlayCountdown(Long timer) {

        if (overlayDialog == null && !requireActivity().isInPictureInPictureMode()) {
            overlayDialog = new Dialog(requireActivity());
            overlayDialog.setContentView(AppLayouts.auto_play_player_overlay);
            // The transparent background and the cleared dim flag keep the video visible behind
            // the dialog. The fragment's own dim overlay at 0.2 takes the place of the window dim.
            overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlayDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            showDimOverlay(0.2f);

            final Window dialogWindow = overlayDialog.getWindow();
            dialogWindow.setClipToOutline(true);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.copyFrom(overlayDialog.getWindow().getAttributes());
            // Anchors the dialog to the bottom end corner of the window.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            overlayDialog.getWindow().setAttributes(layoutParams);
            dialogWindow.setAttributes(layoutParams);

            TextView timerTextView = overlayDialog.findViewById(AppIds.ten_second_timer);
            TextView episodeTitleTextView = overlayDialog.findViewById(AppIds.episode_title);
            TextView seasonEpisodeTextView = overlayDialog.findViewById(AppIds.season_episode_info_tv);

            // Set before nextEpisode is checked, so the flag is true even when the peek is shown
            // instead of a countdown.
            countdownActive = true;
            //cancel button
            Button cancelButton = overlayDialog.findViewById(AppIds.cancel_button);
            cancelButton.setOnClickListener(view -> {
                analytics.onNotificationOverlayButtonClicked(nextEpisode.getTitle() + ", " + nextEpisode.getEpisodeTitle(), "Cancel", "Autoplay Next Episode");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                hideDimOverlay();
                dismissOverlayDialog();
                // Clearing the reference lets a later call to showAutoPlayCountdown build a fresh dialog.
                overlayDialog = null;
            });

            //Watch button
            Button watchButton = overlayDialog.findViewById(AppIds.watch_button);
            watchButton.setOnClickListener(view -> {
                analytics.onNotificationOverlayButtonClicked(nextEpisode.getTitle() + ", " + nextEpisode.getEpisodeTitle(), "Watch", "Autoplay Next Episode");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                dismissOverlayDialog();
                countdownReason = "Watch";
                startNextEpisode();
            });


            if (nextEpisode != null) {
                overlayDialog.setCancelable(false);
                overlayDialog.show();
                //set details for the next episode.
                episodeTitleTextView.setText(nextEpisode.getTitle());
                // Sport content shows the episode title in the second line. Other content shows
                // the season and episode through a format string.
                if (currentMetadata.isSportCategory(currentMetadata.getShareUrl())) {
                    seasonEpisodeTextView.setText(nextEpisode.getEpisodeTitle());
                } else {
                    seasonEpisodeTextView.setText(getString(
                            AppStrings.season_episode_formatting,
                            nextEpisode.getSeason(),
                            nextEpisode.getEpisode()));
                }
                // The timer runs for one second longer than timer. The check above the text update
                // keeps a last tick under one second, such as 800 ms, which divides to 0, from
                // replacing the digit shown.
                countDownTimer = new CountDownTimer(timer + 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished / 1000 > 0) {
                            timerTextView.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000));
                        }
                    }

                    public void onFinish() {

                        dismissOverlayDialog();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countdownReason = "Countdown";
                        startNextEpisode();
                    }
                }.start();

                analytics.onNotificationOverlayDisplayed(nextEpisode.getTitle() + ", " + nextEpisode.getEpisodeTitle()
                        , "Autoplay Next Episode");
            } else {
                if (!requireActivity().isInPictureInPictureMode()) {
                    showAutoPlayPeek();
                    analytics.onNotificationOverlayDisplayed(null, "Try This");
                }
                overlayDialog = null;
            }

            if (overlayDialog != null) {
                // Back in the dialog saves the position, cancels the timer, closes the dialog and
                // finishes the activity. Returning true consumes every key, not only back.
                overlayDialog.setOnKeyListener((arg0, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        saveWatchPosition();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        dismissOverlayDialog();
                        requireActivity().finish();
                    }
                    return true;
                });
            }

        }

        hideTitleBarAnimated();
    }

    /**
     * The order matters: views and view models are created first, then the presenter and
     * listeners, and bindControls runs last so its observers find every field set.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timber.log.Timber.d("onCreateView");
        ServiceModule appManager = AppComponents.getAppManager();
        Intent intent = requireActivity().getIntent();

        appConfig = AnalyticsConfigHolder.getPreferences();

        playbackParams = new AnalyticsListener.RequestParamsBuilder();
        analytics = AppComponents.getAppManager().requireTrackingManager();

        if (intent != null) {
            // Discover data read from the launch intent replaces the empty params builder created
            // just above.
            playbackParams = ContentDiscoverIntents.readDiscoverData(intent);
        }

        View playerView = inflater.inflate(LayoutIds.fragment_player, container, false);

        liveTvViewModel = new ViewModelProvider(requireActivity()).get(PlayerControlsViewModel.class);
        messageOverlay = new MessageOverlay(playerView);

        surfaceView = playerView.findViewById(Ids.player_surface);
        // A secure surface keeps the video out of screenshots and off non-secure displays.
        surfaceView.setSecure(true);

        dimOverlay = playerView.findViewById(Ids.player_dim_overlay);
        statsView = playerView.findViewById(Ids.player_stats);
        statsHelper = new PlayerStatsView(statsView);
        statsHelper.updateVisibility();

        // Touches on either view go through onTouch to the gesture detector.
        surfaceView.setOnTouchListener(this);
        playerView.setOnTouchListener(this);

        contentView = playerView.findViewById(Ids.player_progress);
        surfaceContainer = playerView.findViewById(Ids.player_surface_container);

        bottomSheetView = playerView.findViewById(Ids.livetv_bottom_sheet);
        // BottomSheetBehavior.from needs the view to sit in a CoordinatorLayout with a bottom
        // sheet behavior, and it throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        // The controller layout is inflated from the stub, so playerControls can be looked up only
        // after inflate.
        ViewStub playerControlsStub = playerView.findViewById(Ids.player_controls_stub);
        playerControlsStub.setLayoutResource(LayoutIds.exo_playback_control_view_centred);
        playerControlsStub.inflate();

        playerControls = playerView.findViewById(Ids.player_controls);
        // The fragment's own listener hides the controls during ads. bindControls later adds
        // controlVisibilityListener as a second listener.
        playerControls.addVisibilityListener(this);

        controlsContainer = playerView.findViewById(Ids.player_controls_container);

        playerPresenter = (VideoPlaybackPresenter) appManager.createPlayerPresenter(requireActivity());
        overlayController = new SystemUiController(playerView);
        overlayController.setListener(this);
        overlayController.attachListener();


        ImageButton videoQualityView = playerControls.getVideoQualityButton();

        ImageButton fastForwardBtn = playerControls.getFastForward();
        ImageButton rewindBtn = playerControls.getRewind();
        TextView hfForwardTimeTextView = playerControls.getFastForwardTimeView();
        TextView rewindTimeTextView = playerControls.getRewindTimeView();
        ImageButton finishButton = playerControls.getPlayerBackButton();


        browseChannelsButton = playerControls.getBrowseChannelsButton();

        scaleButton = playerControls.getPlayerScaleView();


        /*
          Pulse ad related task
         */
        pulseSkipButton = playerView.findViewById(Ids.pulse_skip_button);
        pulseSkipTimer = playerView.findViewById(Ids.pulse_skip_timer);
        pulseClickThroughButton = playerView.findViewById(Ids.pulse_click_through_button);
        pulseAdNoLabel = playerView.findViewById(Ids.pulse_ad_no_label);
        seekBar = playerView.findViewById(Ids.mediacontroller_seekbar);
        pulseCountdown = playerView.findViewById(Ids.pulse_countdown);

        // The zone offset from preferences is the step for both fast-forward and rewind, in
        // milliseconds. Its seconds are shown on the two labels, so 30 s gives a 30,000 ms step
        // and a label of "30".
        final long npvrZoneOffSet = appConfig.getZoneOffset().toMillis();


        if (appConfig.isHdrEnabled()) {
            int bottomPadding = getResources().getDimensionPixelSize(DimenResources.livetv_media_controller_bottom_padding);
            browseChannelsButton.setPadding(0, 0, 0, bottomPadding);
        }

        browseChannelsButton.setOnClickListener(view -> {
            AppComponents.getAppManager().requireTrackingManager().onButtonClicked("", "Browse Channels", "Live TV");
            liveTvViewModel.onCurrentFocused();
        });

        // Animation for FF-RW buttons
        androidx.dynamicanimation.animation.SpringAnimation animFf = SpringAnimations.createSpringAnimation(fastForwardBtn, androidx.dynamicanimation.animation.DynamicAnimation.ROTATION, 0, 200f, .5f);
        androidx.dynamicanimation.animation.SpringAnimation animRw = SpringAnimations.createSpringAnimation(rewindBtn, androidx.dynamicanimation.animation.DynamicAnimation.ROTATION, 0, 200f, .5f);

        // FastForwardClickListener receives the same values seekByStep takes, apart from the
        // clicked view.
        fastForwardBtn.setOnClickListener(
                new FastForwardClickListener(this, npvrZoneOffSet, appManager, animFf, fastForwardBtn));

        rewindBtn.setOnClickListener(
                view -> {
                    Player player = playerControls.getPlayer();
                    if (player == null) {
                        return;
                    }
                    // The rewind step is clamped at 0, so a position of 20,000 ms with a 30,000 ms
                    // step seeks to 0.
                    player.seekTo(Math.max(player.getCurrentPosition() - npvrZoneOffSet, 0));
                    appManager.requireTrackingManager().onSkipBackward(currentMetadata);
                    animRw.cancel();
                    rewindBtn.setRotation(-60);
                    animRw.start();
                }
        );

        // Either time label may be null, and a null label is skipped.
        if (hfForwardTimeTextView != null)
            hfForwardTimeTextView.setText(String.format(Locale.getDefault(), "%d", appConfig.getZoneOffset().getSeconds()));

        if (rewindTimeTextView != null)
            rewindTimeTextView.setText(String.format(Locale.getDefault(), "%d", appConfig.getZoneOffset().getSeconds()));

        // The on-screen back control saves the position before finishing, just as system back
        // does.
        finishButton.setOnClickListener(view -> {
            saveWatchPosition();
            AppComponents.getAppManager().requireTrackingManager().onButtonClicked("", "Back", "Live TV");
            requireActivity().finish();
        });


        videoQualityView.setOnClickListener(settingsClickListener);


        // The next-episode view model is scoped to the activity and created only while the
        // fragment is attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AutoPlayNextEpisodeViewModel.class);
        }


        View pipAction = playerControls.getPipView();

        // Without the feature flag the button keeps its visibility from the layout and gets no
        // click listener.
        if (AnalyticsConfigHolder.getFeatureFlags().isPipEnabled()) {
            pipAction.setOnClickListener(pipClickListener);
            pipAction.setVisibility(View.VISIBLE);
        }

        playerView.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateScaleButton());

        bindControls();
        liveTvViewModel.onControlsShownChanged(true);
        overlayController.hideSystemUi();
        // appConfig is read again from the holder at the end of setup.
        appConfig = AnalyticsConfigHolder.getPreferences();

        return playerView;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        timber.log.Timber.d("onSystemUiVisibilityChanged: %s", visible);
    }

    @Override
    public void onDestroyView() {

        timber.log.Timber.d("onDestroyView");
        // Detaches the system UI listener that was attached in onCreateView.
        overlayController.clearListener();
        super.onDestroyView();
    }

    /**
     * Clears any message and the progress view and hides the controls. For live content the
     * timeout dialog appears once, if the duration value as a string (an empty string when null)
     * counts as an allowed region.
     */
    @Override
    public void showPlaybackStarted(Duration time) {
        messageOverlay.hide();
        showProgress(false);
        liveTvViewModel.setControlsVisible(false);
        if (currentMetadata != null && currentMetadata.isLiveFlag()) {
            String duration = (Objects.isNull((currentMetadata.getDurationValue()))) ? "" :
                    String.valueOf(currentMetadata.getDurationValue());
            if (firstErrorShown && appConfig.isAllowedRegion(duration)) {
                showTimeoutDialog(requireActivity());
                firstErrorShown = false;
            }
        }
    }

    @Override
    public void setLoading(boolean playing) {
        // A message overlay is cleared only when loading starts, not when it stops.
        if (playing) messageOverlay.hide();
        showProgress(playing);
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    /**
     * Leaves the progress view alone. It hides a visible bottom sheet and marks the peek as no
     * longer shown.
     */
    @Override
    public void hideLoading() {

        if (bottomSheetView != null) {
            if (bottomSheetView.getVisibility() == View.VISIBLE) {
                bottomSheetView.setVisibility(View.INVISIBLE);
                bottomSheetShown = false;
            }
        }
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        surfaceContainer.setAspectRatio(aspectRatio);
        surfaceContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Registers three observers tied to the view lifecycle, so they stop with onDestroyView.
     */
    public void bindControls() {
        playerControls.addVisibilityListener(controlVisibilityListener);
        liveTvViewModel.getState().observe(getViewLifecycleOwner(), state -> {
            timber.log.Timber.v("CONTROLS STATE [%s]", state);
            // Each state emission hides the system UI again before any layout change.
            overlayController.hideSystemUi();

            if (bottomSheetView == null) {
                timber.log.Timber.v("bottom sheet view is null, not doing anything?");
                return;
            }

            // Hidden state: live content clears the dim and shows the browse button. Non-live
            // content keeps a 0.75 dim only while the peek sheet is up and autoplay-next is on.
            if (PlayerControlsViewModel.STATE_HIDDEN.equals(state)) {
                if (currentMetadata.isLiveFlag()) {
                    bottomSheetView.setVisibility(View.INVISIBLE);
                    setBrowseButtonVisibility(View.VISIBLE);
                    hideDimOverlay();
                } else {
                    if (bottomSheetShown && appConfig.isAutoPlayNextEpisodeEnabled()) {
                        showDimOverlay(0.75f);
                    } else {
                        hideDimOverlay();
                    }
                }
                hideTitleBarAnimated();

            } else if (PlayerControlsViewModel.STATE_PEEK.equals(state)) {
                if (currentMetadata.isLiveFlag()) {
                    timber.log.Timber.v("showing peek, bottom sheet state: %s", bottomSheetBehavior.getState());
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    bottomSheetView.setVisibility(View.VISIBLE);
                    setBrowseButtonVisibility(View.VISIBLE);
                }

                showDimOverlay(0.4f);
                hideTitleBar();

            } else if (PlayerControlsViewModel.STATE_CURRENT.equals(state)) {
                if (currentMetadata.isLiveFlag()) {
                    showDimOverlay(0.75f);
                    setBrowseButtonVisibility(View.INVISIBLE);
                    bottomSheetView.setVisibility(View.VISIBLE);

                    // Only a collapsed sheet is expanded here, and the sheet is left alone in any
                    // other state.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                hideTitleBarAnimated();


            } else if (PlayerControlsViewModel.STATE_EXTENDED.equals(state)) {
                // For non-live content setBrowseButtonVisibility turns INVISIBLE into GONE, so
                // both branches hide the button.
                if (currentMetadata.isLiveFlag()) {
                    setBrowseButtonVisibility(View.INVISIBLE);

                    bottomSheetView.setVisibility(View.VISIBLE);
                } else {
                    setBrowseButtonVisibility(View.INVISIBLE);
                }
                showDimOverlay(0.75f);
            }
        });

        // The pair holds the metadata first and the analytics params second. Each selection
        // restarts playback from zero with no stream keys.
        liveTvViewModel.getVideoSelection().observe(getViewLifecycleOwner(), selected -> {
            timber.log.Timber.v("video meta here");
            this.currentMetadata = selected.first;

            bindMetadata(currentMetadata);
            playerPresenter.startPlayback(currentMetadata, selected.second, Duration.ZERO, Collections.emptyList());
            playerPresenter.initiatePlayback(currentMetadata);

        });
        liveTvViewModel.getCurrentChannel().observe(getViewLifecycleOwner(), channel -> bindChannelItem(channel));
    }

    /**
     * Cancelling the timer stops onFinish from starting an episode after destroy. The ad manager's
     * progress runnables are removed before its player is released.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        playerPresenter.onEnded();
        if (pulseAdHandler != null) {
            pulseAdHandler.removeRunnablesFrom(PulseAdManager.contentProgressHandler);
            pulseAdHandler.releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * Close finishes the activity, while Continue restarts playback with false. No copy link is
     * shown.
     */
    @Override
    public void showInactivityWarning() {

        messageOverlay.show(getString(Strings.inactivity_detected), getString(Strings.live_tv_continue_after_inactivity), getString(Strings.player_close),
                finishClickListener, getString(Strings.player_continue), continueClickListener, null, null);


    }

    /**
     * Continue restarts playback with true and Close finishes the activity. The progress view is
     * hidden first.
     */
    @Override
    public void showMeteredNetworkWarning() {
        showProgress(false);
        messageOverlay.show(appConfig.getMeteredNetworkWarningTitle(), appConfig.getMeteredNetworkWarningMessage(), getString(Strings.player_continue),
                retryClickListener, getString(Strings.player_close), finishClickListener, null, null);
    }

    @Override
    public void showPlaybackPaused() {
        showProgress(false);
        liveTvViewModel.setControlsVisible(true);
    }

    /**
     * Controls are shown and progress hidden. With an ad manager, or with a known next episode,
     * the decision is left to the handler after two seconds, and otherwise the activity finishes
     * at once.
     */
    @Override
    public void showPlaybackEnded() {
        liveTvViewModel.setControlsVisible(true);
        showProgress(false);
        //don't finish if there is a pulse ad or service handles autoplay
        if (pulseAdHandler != null) {
            // Clearing pending messages first leaves only one message pending when playback-ended
            // is reported more than once.
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 2000);
            return;
        }
        if (isUiHidden() && pulseAdHandler == null) {
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 2000);
            return;
        }
        finishActivity();
    }

    @Override
    public void setResizeModeFit() {
        surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        scaleButton.setImageResource(Drawables.ic_player_scale_to_fit);
    }

    /**
     * With picture-in-picture enabled and active, playback keeps running. A click-through in
     * progress also skips the presenter pause.
     */
    @Override
    public void onPause() {
        timber.log.Timber.d("onPause");
        if (messageHandler.hasMessages(1))
            messageHandler.removeMessages(1);
        if (!AnalyticsConfigHolder.getFeatureFlags().isPipEnabled() || !requireActivity().isInPictureInPictureMode()) {
            timber.log.Timber.d("onPaused");
            if (!returningFromExternal) {
                playerPresenter.onLifecyclePause();
            }
        }
        super.onPause();
    }

    /**
     * The error is mapped to a title and a label, and the overlay offers Close and Retry.
     */
    @Override
    public void showPlaybackError(Throwable error) {
        showProgress(false);
        ActionItem errorDialogState = ErrorHandler.toErrorDialogState(error, requireContext());
        messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                finishClickListener, getString(Strings.retry_button_text), dismissClickListener, null, error);
    }

    /**
     * Hiding turns off stats and controls and hides the seek buttons and titles. Showing restores
     * them, rechecks the stats visibility, sends the picture-in-picture exit broadcast and brings
     * the title bar back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { // hidden to this fragment
            statsView.setVisibility(View.GONE);
            playerControls.hide();


            // Hiding the fragment closes a showing countdown dialog and the peek for non-live
            // content with autoplay-next enabled, so neither survives into the hidden state.
            if (!currentMetadata.isLiveFlag() && appConfig.isAutoPlayNextEpisodeEnabled()) {
                bottomSheetView.setVisibility(View.INVISIBLE);
                hideDimOverlay();
                if (overlayDialog != null) {
                    if (overlayDialog.isShowing()) {
                        overlayDialog.cancel();
                    }
                }
                bottomSheetShown = false;
            }

            playerControls.getFastForward().setVisibility(View.GONE);
            playerControls.getRewind().setVisibility(View.GONE);
            playerControls.getShowTitleView().setVisibility(View.GONE);
            playerControls.getEpisodeTitleView().setVisibility(View.GONE);

        } else { // show again

            playerControls.getFastForward().setVisibility(View.VISIBLE);
            playerControls.getRewind().setVisibility(View.VISIBLE);
            playerControls.getShowTitleView().setVisibility(View.VISIBLE);
            playerControls.getEpisodeTitleView().setVisibility(View.VISIBLE);
            statsHelper.updateVisibility();
            sendPipExitBroadcast();
            hideTitleBar();
        }
    }

    /**
     * A manager is built only for content that is not downloaded, has an ad request, and is either
     * non-live or allowed live ads. Each qualifying call assigns a new manager to pulseAdHandler.
     */
    @Override
    public void setupAds() {
        if (!currentMetadata.isDownloaded()) {
            if ((adRequest != null)) {
                if (!currentMetadata.isLiveFlag() || appConfig.isLiveAdsEnabled()) {
                    playerControls.hide();
                    pulseAdHandler = new PulseAdManager(requireActivity(), playerPresenter.getPlayer(), pulseSkipButton, pulseSkipTimer, pulseAdNoLabel, pulseClickThroughButton, adRequest, seekBar, pulseCountdown);
                    pulseAdHandler.setAdClickListener(new PulseAdManager.AdClickListener() {
                        @Override
                        public void onAdClicked(com.velmenix.pulse.ContentPlayer ad) {
                            //ad clicked
                            if (ad.getUrl() != null) {
                                returningFromExternal = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(ad.getUrl().toString()));
                                activityResultLauncher.launch(intent);
                            } else {
                                pulseAdHandler.onAdResumed();
                            }
                        }
                    });
                    // Controls are hidden while an ad plays and shown again when it stops.
                    pulseAdHandler.setPlaybackListener(new PulseAdManager.PlaybackListener() {
                        @Override
                        public void onPlaybackStart() {
                            playerControls.hide();
                        }

                        @Override
                        public void onPlaybackStop() {
                            playerControls.show();
                        }
                    });

                }
            }
        }
    }

    /**
     * System UI is hidden on every resume, and the title bar slides away in picture-in-picture. A
     * return from a click-through only clears the flag, and the presenter resume is skipped.
     */
    @Override
    public void onResume() {
        timber.log.Timber.d("onResume");
        super.onResume();
        overlayController.hideSystemUi();
        if(AnalyticsConfigHolder.getFeatureFlags().isPipEnabled()&&requireActivity().isInPictureInPictureMode()){
            hideTitleBarAnimated();
        }

        if (returningFromExternal) {
            returningFromExternal = false;
        } else {
            playerPresenter.onLifecycleResume();
        }
    }

    @Override
    public void setResizeModeFill() {
        surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        scaleButton.setImageResource(Drawables.ic_player_scale_default);
    }

    /**
     * Progress is shown before anything else. On a return from a click-through it is hidden again
     * and the presenter is not attached or restarted.
     */
    @Override
    public void onStart() {
        showProgress(true);
        timber.log.Timber.d("onStart");
        super.onStart();
        if (returningFromExternal) {
            showProgress(false);
            return;
        }

        playerPresenter.attachView(this);
        playerPresenter.onLifecycleStart();
    }

    /**
     * The host is told on every stop whether a click-through caused it. Only a stop not caused by
     * a click-through stops and detaches the presenter and releases the ad manager.
     */
    @Override
    public void onStop() {
        timber.log.Timber.d("onStop");
        if (playerHost != null) {
            playerHost.onPlayerStopped(returningFromExternal);
        }
        super.onStop();
        if (!returningFromExternal) {

            playerPresenter.onLifecycleStop();
            playerPresenter.detachView();

            if (pulseAdHandler != null) {
                pulseAdHandler.removeRunnablesFrom(PulseAdManager.contentProgressHandler);
                pulseAdHandler.releasePlayer();
            }
        }
    }

    /**
     * Uses the same layout as showPlaybackError: a title and label from ErrorHandler, with Close
     * and Retry.
     */
    @Override
    public void showLoadError(Throwable error) {
        showProgress(false);
        ActionItem errorDialogState = ErrorHandler.toErrorDialogState(error, requireContext());
        messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                finishClickListener, getString(Strings.retry_button_text), dismissClickListener, null, error);
    }


    public void seekByStep(long npvrZoneOffSet, ServiceModule appManager,
                           androidx.dynamicanimation.animation.SpringAnimation animFf, ImageButton fastForwardBtn, View view) {

        Player player = playerControls.getPlayer();
        if (player == null) {
            return;
        }
        // videoLength is the time left to the end, not the full length.
        long videoLength = player.getDuration() - player.getCurrentPosition();
        // This local copy hides the field for the rest of the method.
        long resumeOffsetMs = this.resumeOffsetMs;

        boolean atEnd = true;

        long offsetMs = 0;

        // When a resume offset is known and lies inside the playable window, the autoplay
        // threshold is measured from that offset. offsetMs becomes player.getDuration() minus the
        // offset, and the window is widened by getUpNextOffsetSeconds() seconds. Otherwise the
        // threshold is a percentage of player.getDuration(), taken from getUpNextPercentage(),
        // which must parse as a number here.
        if (resumeOffsetMs > 0 &&
                ((player.getDuration() - (resumeOffsetMs + appConfig.getUpNextOffsetSeconds() * 1000L)) >= 0) &&
                ((player.getDuration() - (resumeOffsetMs)) <= videoLength)) {
            // Worked example: duration 3,000,000, resumeOffsetMs 2,700,000 and an up-next offset
            // of 60 s pass the first test, because 3,000,000 − 2,760,000 = 240,000 ≥ 0. The second
            // test needs the position to be at most 2,700,000, offsetMs is 300,000, and at
            // position 2,695,000 the 5,000 ms diff seeks to 2,700,000.
            offsetMs = player.getDuration() - resumeOffsetMs;
            atEnd = player.getCurrentPosition() > resumeOffsetMs ? false : true;
        } else {
            // Worked example: with player.getDuration() = 3,000,000 and a configured value of
            // "95", offsetMs = 3,000,000 − 30,000 × 95 = 150,000, and atEnd stays true while
            // player.getCurrentPosition() is at most 2,850,000.
            offsetMs = player.getDuration() - (long) ((Math.abs(player.getDuration() / 100d)) * Double.parseDouble(appConfig.getUpNextPercentage()));
            atEnd = (player.getCurrentPosition() <= Math.abs(player.getDuration() / 100d * Double.parseDouble(appConfig.getUpNextPercentage())));
        }

        // The jump is used only when autoplay is possible and videoLength is within 10 s of
        // offsetMs. Continuing the example, with a current position of 2,845,000, videoLength is
        // 155,000, which is at most 160,000, so diff is 5,000 and the seek lands on 2,850,000.
        // With a current position of 2,800,000, videoLength is 200,000, so the normal step applies.
        if (canAutoPlay() && (videoLength <= (10000 + offsetMs))) {
            if (atEnd) {
                long diff = videoLength - offsetMs;
                // Both seek targets are clamped to player.getDuration(), so a step can never go past it.
                player.seekTo(Math.min(player.getCurrentPosition() + diff, player.getDuration()));
            } else {
                player.seekTo(Math.min(player.getCurrentPosition() + npvrZoneOffSet, player.getDuration()));
            }
        } else {
            player.seekTo(Math.min(player.getCurrentPosition() + npvrZoneOffSet, player.getDuration()));
        }
        // The step is tracked and the button springs back from 60, mirroring the rewind handler.
        appManager.requireTrackingManager().onSkipForward(currentMetadata);
        animFf.cancel();
        fastForwardBtn.setRotation(60);
        animFf.start();
    }

    /**
     * Binds a controller for the presenter's session token to the activity, so media key events
     * reach the session. A token the controller rejects is logged.
     */
    @Override
    public void setMediaSession(MediaSessionCompat.Token token) {
        try {
            MediaControllerCompat mc = new MediaControllerCompat(getContext(), token);
            MediaControllerCompat.setMediaController(requireActivity(), mc);
        } catch (IllegalArgumentException e) {
            timber.log.Timber.e(e);
        }
    }


    /**
     * The second button opens device management instead of retrying.
     */
    @Override
    public void showAuthError(Throwable error) {
        showProgress(false);
        ActionItem errorDialogState = ErrorHandler.toErrorDialogState(error, requireContext());
        messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                finishClickListener, getString(Strings.settings_devices), manageDevicesListener, null, error);
    }

    @Override
    public void showAudioFormat(Format audioStats) {
        statsHelper.updateAudioStats(audioStats);
    }

    /**
     * The controller and the surface are attached to each player the presenter creates.
     */
    @Override
    public void onPlayerCreated(ExoPlayer player) {
        playerControls.setPlayer(player);
        player.setVideoSurfaceView(surfaceView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        timber.log.Timber.d("onTouch view: %s", v);
        // The detector's result decides whether the touch is consumed. Because onDown returns
        // true, a whole gesture is delivered.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void showVideoFormat(Format videoStats) {
        statsHelper.updateVideoStats(videoStats);
    }

    /**
     * While an ad plays, the controls are hidden again as soon as they become visible.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        timber.log.Timber.d("onVisibilityChange, media controls: %s", (visibility == View.VISIBLE) ? "VISIBLE" : "INVISIBLE");
        if (pulseAdHandler != null && pulseAdHandler.isPlaybackActive()) {
            if (visibility == View.VISIBLE) {
                playerControls.hide();
            }
        }
    }

    /**
     * An error that maps to an intent starts that activity. Only live errors get an overlay after
     * that, so a non-live error with no intent only hides the progress view.
     */
    @Override
    public void showError(Throwable error) {
        showProgress(false);
        ErrorDialogState errorDialogState = ErrorHandler.toErrorDialogState(error, requireContext());
        Intent intent = errorDialogState.getIntent();
        if (intent != null) {
            startActivity(intent);
        } else if (errorDialogState.isLive()) {
            // Network errors offer Retry first and the wireless settings second.
            if (errorDialogState.isNetworkError()) {
                messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.retry_button_text),
                        dismissClickListener, getString(Strings.network_settings_button_text), wirelessSettingsListener, null, error);

            } else if (errorDialogState.hasSupportDetails()) {
                messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                        finishClickListener, getString(Strings.retry_button_text), dismissClickListener,
                        new ErrorClickListener(error, errorDialogState.getErrorCode(), errorDialogState.getErrorDetail()), error);
            } else if (!TextUtils.isEmpty(errorDialogState.getErrorCode()) && 451 == Integer.parseInt(errorDialogState.getErrorCode())) {
                messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                        finishClickListener, getString(Strings.retry_button_text), null, null, error);

            } else if (!TextUtils.isEmpty(errorDialogState.getErrorCode()) && (130401 == Integer.parseInt(errorDialogState.getErrorCode())
                    || 130402 == Integer.parseInt(errorDialogState.getErrorCode()))) {
                messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                        finishClickListener, getString(Strings.retry_button_text), null, null, error);
            } else {
                messageOverlay.show(errorDialogState.getKey(), errorDialogState.getLabel(), getString(Strings.player_close),
                        finishClickListener, getString(Strings.retry_button_text), dismissClickListener, null, error);
            }

        }
    }

    /**
     * The presenter starts before the lists and the autoplay flag are stored. The live layout, the
     * quality button for downloads and the autoplay setup follow in that order.
     */
    public void playVideo(VideoMetadata videoMetadata, boolean autoPlay, AnalyticsListener.RequestParamsBuilder params,
                          AdRequestModel adRequest, Duration startPosition, List<StreamKey> streamKeys,
                          List<VideoMetadata> videoList) {
        currentMetadata = videoMetadata;
        this.adRequest = adRequest;
        bindMetadata(videoMetadata);
        playerPresenter.startPlayback(videoMetadata, params, startPosition, streamKeys);
        this.videoList = videoList;
        isAutoPlay = autoPlay;
        this.streamKeys = streamKeys;

        if (videoMetadata.isLiveFlag()) {
            // Live content gets the taller bottom padding, a ChannelsBrowseFragment in the sheet,
            // and a visible sheet and browse button.
            int bottomPadding = (int) getResources().getDimension(DimenResources.livetv_media_controller_bottom_padding);
            playerControls.setBottomPadding(bottomPadding);
            ChannelsBrowseFragment browseFragment = ChannelsBrowseFragment.newInstance(videoMetadata.getDurationValue());
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(Ids.channels_browse, browseFragment);
            t.commit();
            bottomSheetView.setVisibility(View.VISIBLE);
            setBrowseButtonVisibility(View.VISIBLE);
        }

        if (videoMetadata.isDownloaded()) {
            playerControls.getVideoQualityButton().setVisibility(View.INVISIBLE);
        }

        // Because && binds tighter than ||, this part reads "section is catchup, or a video list
        // was given". Both alternatives still require non-live content, the autoplay-next flag and
        // the autoplay preference.
        if (!videoMetadata.isLiveFlag() && appConfig.isAutoPlayNextEpisodeEnabled() && appConfig.isAutoplayPreferred()
                && (videoMetadata.getSection() != null && videoMetadata.getSection().equalsIgnoreCase("dstv.section.catchup")
                || videoList != null)) {
            // Clearing overlayDialog lets the countdown build a fresh dialog for this video. A
            // watch position of 1,200 s becomes a resumeOffsetMs of 1,200,000, and a 0 position
            // keeps the earlier value.
            fetchNextEpisode(videoMetadata.getGenRefId());
            overlayDialog = null;
            if (videoMetadata.getWatchPosition() != 0L) {
                resumeOffsetMs = videoMetadata.getWatchPosition() * 1000L;
            }
        }

        if (!videoMetadata.isLiveFlag()) {
            // For non-live content the sheet starts hidden, cannot be dragged and can be hidden,
            // with no dim and no browse button.
            bottomSheetView.setVisibility(View.INVISIBLE);
            bottomSheetBehavior.setDraggable(false);
            bottomSheetBehavior.setHideable(true);
            hideDimOverlay();
            setBrowseButtonVisibility(View.INVISIBLE);
        }
    }

    public void fetchNextEpisode(String genRefId) {
        viewModel.loadNextEpisode(genRefId);
        // A found episode hides the UI, which also passes the auto-play flag to the presenter
        // through setUiHidden. No episode restores the UI and clears the flag.
        viewModel.getNextEpisodeLiveData().observe(getViewLifecycleOwner(), episode -> {
            if (episode != null) {
                this.nextEpisode = episode;
                setUiHidden(true);
            } else {
                this.nextEpisode = null;
                setUiHidden(false);
            }
            // Every emission clears the countdown flag, so the handler's countdown branch waits
            // for a new dialog.
            countdownActive = false;
        });
    }

    /**
     * Wraps one message view with a title, a description, two buttons and a copy link, and
     * switches it against the controls and the progress view.
     */
    private class MessageOverlay {
        private final View messageView;
        private final TextView titleView;
        private final TextView descriptionView;
        private final Button button0, button1;
        private final TextView copyToClipboardView;

        MessageOverlay(View view) {
            messageView = view.findViewById(Ids.player_message_view);
            titleView = (TextView) view.findViewById(Ids.player_message_title);
            descriptionView = (TextView) view.findViewById(Ids.player_message_description);
            button0 = (Button) view.findViewById(Ids.player_message_button0);
            button1 = (Button) view.findViewById(Ids.player_message_button1);
            copyToClipboardView = view.findViewById(Ids.player_message_copytoclipboard);
        }

        void hide() {
            setOverlayVisible(false);
        }

        /**
         * A button appears only when it has a listener, so a null listener leaves it GONE even if
         * its text is set. With no error the description is reported as a displayed message. An
         * error other than ExoPlaybackException is reported as fatal, and an ExoPlaybackException
         * is not reported here.
         */
        void show(String title, CharSequence description, String button0Text, View.OnClickListener button0Listener, String button1Text, View.OnClickListener button1Listener, View.OnClickListener copyToClipboardListener, Throwable error) {
            setOverlayVisible(true);
            titleView.setText(title);
            descriptionView.setText(description);
            button0.setText(button0Text);
            button0.setVisibility(button0Listener != null ? View.VISIBLE : View.GONE);
            if (button0Listener != null)
                button0.setOnClickListener(button0Listener);

            button1.setText(button1Text);
            button1.setVisibility(button1Listener != null ? View.VISIBLE : View.GONE);
            if (button1Listener != null)
                button1.setOnClickListener(button1Listener);

            copyToClipboardView.setVisibility(copyToClipboardListener != null ? View.VISIBLE : View.GONE);
            if (copyToClipboardListener != null)
                copyToClipboardView.setOnClickListener(copyToClipboardListener);

            if (error == null) {
                AppComponents.getAppManager().requireTrackingManager().onErrorMessageDisplayed(description.toString(), "");
            } else {
                if (!(error instanceof ExoPlaybackException)) {
                    AppComponents.getAppManager().requireTrackingManager().onFatalError(error);
                }
            }


        }

        void setOverlayVisible(boolean show) {
            timber.log.Timber.d("showOverlay: %s", show);
            // The controls and progress view are hidden whenever the message is visible, and shown
            // again when it is hidden.
            controlsContainer.setVisibility(show ? View.GONE : View.VISIBLE);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            messageView.setVisibility(show ? View.VISIBLE : View.GONE);
            // The surface is hidden when an overlay is shown but not restored on hide. setAspectRatio
            // is what makes it visible again.
            if (show) {
                surfaceContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the error, code and detail for the copy link. A click hands them, with the activity
     * and the clicked view, to ErrorHandler.handleErrorReport.
     */
    private class ErrorClickListener implements View.OnClickListener {
        Throwable error;
        String code, detail;

        private ErrorClickListener(Throwable error, String code, String detail) {
            this.error = error;
            this.code = code;
            this.detail = detail;
        }

        @Override
        public void onClick(View view) {
            ErrorHandler.handleErrorReport(requireActivity(), error, view, null, code, detail);
        }
    }
}

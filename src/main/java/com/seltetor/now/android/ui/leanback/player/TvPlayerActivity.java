/*
 * Hosts video playback on a TV device: the activity reads the video, ad request and resume
 * position from its launch intent, picks a live or VOD layout, and hands playback to a presenter
 * that calls back through the PlayerView methods to report start, end, formats and errors. The
 * playlist arrives separately, through a shared event subject that launchPlayer publishes to and
 * this activity subscribes to. When playback ends, a delayed handler message chooses between
 * autoplaying the next playlist entry, leaving a try-this fragment on screen, or finishing. Ad
 * playback, the autoplay countdown dialog and the controls view model all toggle the controls
 * overlay, so they share the flags autoPlayEnabled, overlayShowing, tryThisShown and
 * playbackEnded. onStart attaches the view and starts playback, and onStop detaches it and
 * releases the player.
 */
package com.seltetor.now.android.ui.leanback.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Rational;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.channel.PlaceholderState;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.EventBus2;
import com.seltetor.now.android.common.events.PlayerClosedEvent;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;
import com.seltetor.now.android.common.events.TryThisShowPageEvent;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;
import com.seltetor.now.android.player.controls.PlayerControlsViewModel;
import com.seltetor.now.android.stats.ErrorDialogState;
import com.seltetor.now.android.stats.PlayerPresenter;
import com.seltetor.now.android.stats.PlayerStatsView;
import com.seltetor.now.android.stats.PlayerView;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;
import com.seltetor.now.android.stats.VideoQualityViewModel;
import com.seltetor.now.android.presentation.video.exo.PlaybackControls;
import com.seltetor.now.android.presentation.video.exo.PlaybackControlsGlue;
import com.seltetor.now.android.presentation.video.exo.SeekThumbnailProvider;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.GuidedMessageFragment;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.R;
import com.seltetor.now.android.ui.leanback.livetv.TVChannelsBrowseFragment;
import com.seltetor.now.android.ui.playlist.PlaylistEvent;
import com.seltetor.now.android.utils.ContentDiscoverIntents;
import com.seltetor.now.android.utils.PulseAdManager;
import com.seltetor.now.android.utils.SessionIdHolder;
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel;
import com.seltetor.now.android.viewmodels.audio.AudioLanguageViewModel;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.startapp.sdk.adsbase.StartAppAd;

import app.network.di.AnalyticsConfigHolder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Pair;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TvPlayerActivity extends FragmentActivity implements PlayerView {
  /**
   * Intent extra keys shared by launchPlayer, onCreate and onNewIntent; ARG_VIDEO is required,
   * because onCreate reads the live flag of that video before any other setup.
   */
  private static final String ARG_VIDEO = "arg_video";
  private static final String ARG_AD_REQUEST = "arg_ad_request";
  private static final String ARG_RESUME_POSITION = "resume_position";
  /**
   * MSG_UPDATE_CONTROLS hides the controls overlay five seconds after restartControlsTimer;
   * MSG_AUTO_PLAY_NEXT is posted two seconds after playback ends so the handler can pick the next
   * step.
   */
  private static final int MSG_UPDATE_CONTROLS = 1;
  private static final int MSG_AUTO_PLAY_NEXT = 2;
  /**
   * Static so it outlives the hand-off from one player instance to the next: playNextEpisode sets
   * it just before relaunching, which stops launchPlayer from publishing the playlist again, and
   * onDestroy clears it.
   */
  private static boolean autoPlayInProgress = false;

  private TextView pulseSkipButton;
  private TextView pulseClickThroughButton;
  private TextView pulseAdNoLabel;
  private DiscreteSeekBar mediaSeekBar;
  private TextView pulseCountdown;
  private TextView pulseSkipTimer;
  private AppPreferences settingsRepository;
  private AutoPlayNextEpisodeViewModel autoPlayViewModel;
  private AutoPlayNextEpisodeModel nextEpisode;
  private List<VideoMetadata> playlist;
  private AnalyticsListener analyticsTracker;
  private io.reactivex.disposables.Disposable busSubscription;
  private PlayerPresenter presenter;
  private ForwardingPlayer exoPlayer;
  private TVChannelsBrowseFragment channelsFragment;
  private PlayerControlsFragment controlsFragment;
  private TryThisFragment tryThisFragment;
  private View statsView;
  private PlayerStatsView playerStats;
  private AspectRatioFrameLayout videoContainer;
  private SurfaceView videoSurface;
  private View messageContainer;
  private View rootView;
  private View dimOverlay;
  private PlaybackControlsGlue<PlayerProgressController> videoPlayer;
  private VideoQualityViewModel videoQualityViewModel;
  private AudioLanguageViewModel languageViewModel;
  private PlayerControlsViewModel controlsViewModel;
  private VideoMetadata videoMetadata;
  /**
   * Read from the intent in onCreate and passed to startPlayback on every onStart; video switches
   * made through the controls view model start at zero instead.
   */
  private org.threeten.bp.Duration resumePosition = org.threeten.bp.Duration.ZERO;
  /**
   * Set when an error was posted as a PlayerErrorEvent, so that onStop does not also post a
   * PlayerClosedEvent for the same session.
   */
  private boolean errorReported = false;
  /**
   * True from the moment showAutoPlayCountdown builds its overlay until the next-episode observer
   * resets it; while true, the handler advances only if no countdown timer is running.
   */
  private boolean overlayShowing = false;
  private boolean autoPlayEnabled = false;
  private AdRequestModel adRequest;
  private PulseAdManager pulseAdController;
  /**
   * Only ever set to true here, by showPlaybackEnded; onAutoPlayCancelled uses it to decide
   * whether cancelling autoplay should also close the player.
   */
  private Boolean playbackEnded = false;
  private CountDownTimer countDownTimer = null;
  private Dialog autoPlayDialog = null;
  /**
   * Guards showTryThis so the try-this fragment is shown at most once until onAutoPlayCancelled
   * resets it; several end-of-playback paths skip finishing while it is true.
   */
  private Boolean tryThisShown = false;
  /**
   * Records how the next episode was triggered: "Countdown", "Watch", or empty after Cancel. It is
   * sent as the URL of the analytics tag and decides whether advanceToNextEpisode stops the
   * current playback first.
   */
  private String autoPlayAction = "Countdown";
  private String tryThisTag = "try_this_fragment";
  /**
   * Limits the channel notification overlay to one showing per activity instance.
   */
  private boolean showNotification = true;

  /**
   * Clears the visibility-changed flag, then shows the controls overlay with auto-hide turned on,
   * and schedules MSG_UPDATE_CONTROLS to hide it after 5000 ms.
   */
  private void restartControlsTimer() {
    controlsViewModel.visibilityChanged.setValue(false);
    controlsFragment.setControlsOverlayAutoHideEnabled(true);
    controlsFragment.showControlsOverlay(true);
    if (videoMetadata != null) {
      // This also reaches showPlaybackStarted, which can raise the channel notification overlay, though
      // only once per activity.
      showPlaybackStarted(videoMetadata.getStartOffset());
    }

    // Removing the pending message first means repeated calls push the hide back by another five
    // seconds rather than stacking several hides.
    messageHandler.removeMessages(MSG_UPDATE_CONTROLS);
    messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_CONTROLS, 5000);
  }

  /**
   * Continue button of the metered-network warning; it restarts playback through the presenter
   * with true.
   */
  private final Runnable playRunnable = new Runnable() {
    @Override
    public void run() {
      presenter.restartPlayback(true);
    }
  };
  /**
   * Continue button of the inactivity warning; the same presenter call as playRunnable, but with
   * false.
   */
  private final Runnable pauseRunnable = new Runnable() {
    @Override
    public void run() {
      presenter.restartPlayback(false);
    }
  };
  private final Runnable finishRunnable = this::finish;

  /**
   * When player events are reported and the error is not a concurrency error, no dialog appears.
   * Newlines are stripped, a PlayerErrorEvent is posted and the activity finishes; title and
   * message are kept only for PLAYER_ERROR and blanked for every other type. Otherwise the message
   * container is made visible and a guided message is shown. Its confirm button runs onConfirm and
   * its cancel button runs onCancel, and each first hides the container again. Null runnables only
   * hide the container.
   */
  private void showErrorDialog(PlayerErrorType type,
                               String title,
                               CharSequence message,
                               String confirm,
                               Runnable onConfirm,
                               String cancel,
                               Runnable onCancel,
                               Throwable throwable) {
    if (settingsRepository.shouldReportPlayerEvents() && type != PlayerErrorType.CONCURRENCY_ERROR) {
      errorReported = true;
      title = title.replaceAll("\n", "");
      message = message.toString().replaceAll("\n", "");
      PlayerErrorEvent event = new PlayerErrorEvent(
          type,
          type == PlayerErrorType.PLAYER_ERROR ? title : "",
          type == PlayerErrorType.PLAYER_ERROR ? message.toString() : ""
      );
      EventBus.getInstance().post(event);
      finishIfAlive();
    } else {
      messageContainer.setVisibility(View.VISIBLE);
      Runnable decoratedOnPositive = () -> {
        messageContainer.setVisibility(View.GONE);
        if (onCancel != null) {
          onCancel.run();
        }
      };
      Runnable decoratedOnNegative = () -> {
        messageContainer.setVisibility(View.GONE);
        if (onConfirm != null) {
          onConfirm.run();
        }
      };
      GuidedMessageFragment.showMessage(getSupportFragmentManager(),
          title, String.valueOf(message),
          confirm, decoratedOnNegative,
          cancel, decoratedOnPositive,
          R.id.message_container, throwable);
    }
  }

  /**
   * Opens the system network settings activity by explicit component name. Where that component is
   * absent, startActivity throws, and the exception is only logged, so the dialog's button leaves
   * the user in place.
   */
  private final Runnable networkSettingsRunnable = () -> {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.setComponent(ComponentName.unflattenFromString("com.android.tv.settings/.connectivity.NetworkActivity"));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  };

  /**
   * Retry button of the error dialogs; it restarts playback through the presenter with false.
   */
  private final Runnable retryRunnable = new Runnable() {
    @Override
    public void run() {
      presenter.restartPlayback(false);
    }
  };
  /**
   * Restarts the main activity in a fresh task, with extras asking it to open the device
   * management entry of the settings menu, and then finishes this player.
   */
  private final Runnable devicesRunnable = () -> {
    Intent intent = new Intent(AppComponents.getInstance(), MainActivity.class);
    intent.putExtra("launch_menu", "settings");
    intent.putExtra("menu_option", getString(R.string.tv_settings_manage_devices));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  };

  /**
   * Packs the video, ad request and resume position into an intent and starts the player. The
   * playlist does not travel as an extra; it is pushed through the shared event subject for a
   * subscribed player to pick up. The push is skipped for a null or empty list, and also while an
   * autoplay relaunch is in progress, when the list being passed is the one the player already
   * holds.
   */
  public static void launchPlayer(Context context,
                                  VideoMetadata videoMetadata,
                                  AnalyticsListener.RequestParamsBuilder tag,
                                  AdRequestModel adRequestModel,
                                  org.threeten.bp.Duration resumePosition, List<VideoMetadata> playlist) {
    Intent intent = new Intent(context, TvPlayerActivity.class);
    intent.putExtra(ARG_VIDEO, videoMetadata);
    intent.putExtra(ARG_AD_REQUEST, adRequestModel);
    intent.putExtra(ARG_RESUME_POSITION, resumePosition);

    if (playlist != null && !playlist.isEmpty() && !autoPlayInProgress) {
      EventBus2.getSharedSubject().onNext(new PlaylistEvent(playlist));
    }
    ContentDiscoverIntents.writeDiscoverData(intent, tag);
    context.startActivity(intent);
  }

  /**
   * Reports the autoplay to analytics with the current playback position, read from the
   * presenter's player. The cast requires the presenter to be a VideoPlaybackPresenter.
   */
  private void sendAutoPlayNotification(VideoMetadata videoMetadata) {
    AnalyticsListener.RequestParamsBuilder tag = new AnalyticsListener.RequestParamsBuilder();
    tag.setName("Autoplay Next Episode");
    tag.setId("Notification Overlay");
    tag.setUrl(autoPlayAction);
    analyticsTracker.trackAutoPlayNext(videoMetadata, org.threeten.bp.Duration.ofMillis(((VideoPlaybackPresenter) presenter).getPlayer()
            .getCurrentPosition()),
        SessionIdHolder.Companion.getOrCreateSessionId(), false, tag);
  }

  /**
   * Runs on the main looper. MSG_UPDATE_CONTROLS hides the overlay. MSG_AUTO_PLAY_NEXT is acted on
   * only when an ad manager exists and no ad is playing. With autoplay off, it finishes if
   * recommendations are off, or, for VOD with no try-this shown, finishes as well. With the
   * countdown overlay built, it advances only when no timer is counting. Otherwise, for VOD with
   * no try-this, it advances. Example: autoplay on, no overlay, VOD, try-this hidden leads to
   * advanceToNextEpisode with action Countdown.
   */
  private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_UPDATE_CONTROLS) {
        if (controlsFragment != null) {
          controlsFragment.hideControlsOverlay(true);
        }
      } else if (msg.what == MSG_AUTO_PLAY_NEXT && pulseAdController != null && !pulseAdController.isPlaybackActive()) {
        if (!isAutoPlayEnabled()) {
          if (!settingsRepository.isRecommendationsEnabled()) {
            finishIfAlive();
          } else if (!tryThisShown && !videoMetadata.isLive()) {
            finishIfAlive();
          }
        } else if (overlayShowing) {
          if (countDownTimer == null) {
            autoPlayAction = "Countdown";
            advanceToNextEpisode();
          }
        } else if (!tryThisShown && !videoMetadata.isLive()) {
          if (isAutoPlayEnabled()) {
            autoPlayAction = "Countdown";
            advanceToNextEpisode();
          } else {
            finishIfAlive();
          }
        }
      }
    }
  };

  /**
   * Copies the title and subtitle to the controls glue, and loads the image asynchronously,
   * setting the art only when the load completes. Nothing happens until both the metadata and the
   * glue exist, which is why setupPlayer and every video switch call it again.
   */
  private void updateArtwork() {
    if (videoMetadata != null && videoPlayer != null) {
      videoPlayer.setTitle(videoMetadata.getTitle());
      videoPlayer.setSubtitle(videoMetadata.getSubtitle());

      GlideAccessor.getForActivity(this)
          .load(videoMetadata.getImageUrl())
          .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource,
                          com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
              videoPlayer.setArt(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
          });
      boolean isLive = videoMetadata.isLive();
      // VOD gets seek actions and a progress bar, and live content gets neither.
      videoPlayer.setSeekActionsEnabled(!isLive);
      videoPlayer.setSeekEnabled(!isLive);
    }
  }

  /**
   * Wraps the player in a ForwardingPlayer, which the activity later releases and queries for
   * tracks. It then builds the leanback glue around a progress controller that receives both the
   * raw and the wrapped player. The callbacks map the seek buttons to progress seeks plus
   * analytics, the settings cog to the playback settings fragment, and the captions button to
   * picture-in-picture when that feature flag is on.
   */
  private void setupPlayer(ExoPlayer player) {
    exoPlayer = new ForwardingPlayer(player);
    PlayerProgressController progress = new PlayerProgressController(this, player, exoPlayer, videoMetadata.isLive());
    videoPlayer = new PlaybackControlsGlue<>(this, progress);
    videoPlayer.setHost(new androidx.leanback.app.PlaybackSupportFragmentGlueHost(controlsFragment));
    videoPlayer.setPlaybackCallbacks(new PlaybackControls() {
      @Override
      public void seekBackward(long millis) {
        progress.seekTo(millis);
        AppComponents.getInstance().getAnalytics().trackRewind(videoMetadata);
      }

      @Override
      public void openSettings() {
        AppComponents.getInstance().getAnalytics()
            .trackPlayerEvent("", "Settings Player Cog", "Live TV");
        if (settingsRepository.isAudioLanguageSelectionEnabled()) {
          // Audio languages are reloaded from the current tracks each time settings open, so the
          // list follows the stream that is playing now.
          languageViewModel.loadAudioLanguages(exoPlayer.getCurrentTracks());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.playback_settings, new PlaybackSettingsFragment());
        transaction.commit();
        controlsViewModel.showPlaybackSettings();
      }

      @SuppressLint("NewApi")
      @Override
      public void openCaptions() {
        if (AnalyticsConfigHolder.getFeatureFlags().isPipEnabled()) {
          enterPip();
          AppComponents.getInstance()
              .getAnalytics()
              .trackPictureInPicture(videoMetadata);
        }
      }

      @Override
      public void seekForward(long millis) {
        progress.seekTo(millis);
        AppComponents.getInstance().getAnalytics().trackFastForward(videoMetadata);
      }
    });
    updateArtwork();
  }


  /**
   * Skips dismissal once the activity is destroyed. The field is left set, so a caller that wants
   * a rebuilt dialog next time must null it itself.
   */
  private void dismissAutoPlayDialog() {
    if (!isDestroyed()) {
      if (autoPlayDialog != null && autoPlayDialog.isShowing()) {
        autoPlayDialog.dismiss();
      }
    }
  }

  public AutoPlayNextEpisodeViewModel getAutoPlayViewModel() {
    return autoPlayViewModel;
  }

  public boolean isAutoPlayEnabled() {
    return autoPlayEnabled;
  }

  /**
   * After disposing, pushes an empty list onto the shared subject. The observer in
   * subscribeToPlaylist ignores it, because it is not a PlaylistEvent.
   */
  private void disposeSubscription() {
    if (busSubscription != null) {
      busSubscription.dispose();
      busSubscription = null;
      EventBus2.getSharedSubject().onNext(Collections.emptyList());
    }
  }

  /**
   * Requests picture-in-picture at a fixed 16:9 ratio, whatever the video's own aspect ratio is.
   */
  private void enterPip() {
    PictureInPictureParams.Builder params = new PictureInPictureParams.Builder();
    params.setAspectRatio(new Rational(16, 9));
    enterPictureInPictureMode(params.build());
  }

  /**
   * Several paths can try to close the player: the handler, the presenter callbacks and error
   * reporting. Skipping finish once the activity is destroyed makes later callers do nothing.
   */
  private void finishIfAlive() {
    if (!isDestroyed()) {
      finish();
    }
  }

  /**
   * Dismisses the try-this dialog, found by its tag, only when it was shown and its fragment is
   * still visible. tryThisShown itself is left unchanged.
   */
  public void dismissTryThis() {
    if (tryThisShown) {
      Fragment fragment = tryThisFragment;
      if (fragment != null && fragment.isVisible()) {
        Fragment tryThisDialog = getSupportFragmentManager().findFragmentByTag(tryThisTag);
        if (tryThisDialog != null && tryThisDialog instanceof androidx.fragment.app.DialogFragment) {
          ((androidx.fragment.app.DialogFragment) tryThisDialog).dismiss();
        }
      }
    }
  }

  /**
   * Shows a guided message built from the popup title, body and button label in settings, with an
   * empty confirm label and no confirm action. The single button only hides the message container
   * again.
   */
  public void showNotificationOverlay() {
    AppPreferences settings = AnalyticsConfigHolder.getSettings();
    final Runnable runnable = () -> {
    };
    messageContainer.setVisibility(View.VISIBLE);
    Runnable decoratedOnPositive = () -> {
      messageContainer.setVisibility(View.GONE);
      if (runnable != null) {
        runnable.run();
      }
    };

    GuidedMessageFragment.showMessage(getSupportFragmentManager(),
        settings.getLeanbackPopupTitle(), settings.getLeanbackPopupBody(),
        "",
        null,
        settings.getPopupButtonLabel(),
        decoratedOnPositive,
        R.id.message_container, null);
  }

  /**
   * Besides applying the ratio, makes the video container visible.
   */
  @Override
  public void setAspectRatio(float aspectRatio) {
    videoContainer.setAspectRatio(aspectRatio);
    videoContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Builds the bottom-right overlay only while no dialog exists, so repeated calls during one
   * episode only hide the controls. With a next episode known, it shows the dialog and starts a
   * countdown that advances when it finishes. Without one, it shows try-this instead and leaves
   * the dialog null. Cancel discards the dialog and restarts the controls timer, Watch advances at
   * once, and Back cancels the countdown and finishes the activity.
   */
  @Override
  public void showAutoPlayCountdown(Long millis) {
    if (autoPlayDialog == null) {
      autoPlayDialog = new Dialog(this);
      autoPlayDialog.setContentView(R.layout.auto_play_player_overlay);
      autoPlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      autoPlayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      Window window = autoPlayDialog.getWindow();
      window.setClipToOutline(true);
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.copyFrom(autoPlayDialog.getWindow().getAttributes());
      layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
      autoPlayDialog.getWindow().setAttributes(layoutParams);
      window.setAttributes(layoutParams);
      TextView countdownView = autoPlayDialog.findViewById(R.id.ten_second_timer);
      TextView episodeTitle = autoPlayDialog.findViewById(R.id.episode_title);
      TextView seasonNumberEpisodeNo = autoPlayDialog.findViewById(R.id.season_episode_info_tv);
      Button cancelButton = autoPlayDialog.findViewById(R.id.cancel_button);
      Button watchButton = autoPlayDialog.findViewById(R.id.watch_button);
      watchButton.setBackgroundResource(R.drawable.button_shape_selector);
      watchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow_white_24dp, 0, 0, 0);
      cancelButton.setBackgroundResource(R.drawable.button_shape_selector);

      watchButton.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
      cancelButton.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
      cancelButton.setFocusable(true);
      watchButton.setFocusable(true);
      cancelButton.setFocusableInTouchMode(true);
      watchButton.setFocusableInTouchMode(true);

      // Set before the next-episode check, so it is also true when try-this was shown instead of
      // the dialog.
      overlayShowing = true;

      cancelButton.setOnClickListener(view -> {
        analyticsTracker.trackButtonClick(getAutoPlayTitle(), "Cancel", "Autoplay Next Episode");
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        dismissAutoPlayDialog();
        // Nulling the field lets a later call build a new dialog for the same episode.
        autoPlayDialog = null;
        autoPlayAction = "";
        restartControlsTimer();
      });
      watchButton.setOnClickListener(view -> {
        analyticsTracker.trackButtonClick(getAutoPlayTitle(), "Watch", "Autoplay Next Episode");
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        dismissAutoPlayDialog();
        autoPlayAction = "Watch";
        advanceToNextEpisode();
      });

      autoPlayDialog.setOnShowListener(dialog -> {
        // Focus is requested after the dialog is shown, so Watch is the selected button by
        // default.
        watchButton.post(watchButton::requestFocus);
        analyticsTracker.trackOverlayShown(getAutoPlayTitle(), "Autoplay Next Episode");
      });

      if (nextEpisode != null) {
        autoPlayDialog.setCancelable(false);
        autoPlayDialog.show();
        episodeTitle.setText(nextEpisode.getTitle());
        // Standalone program types show the next episode's title; all others show formatted season
        // and episode numbers.
        if (videoMetadata.isStandaloneType(videoMetadata.getProgramType())) {
          seasonNumberEpisodeNo.setText(nextEpisode.getEpisodeTitle());
        } else {
          seasonNumberEpisodeNo.setText(getString(R.string.season_episode_formatting,
              nextEpisode.getSeason(), nextEpisode.getEpisode()));
        }
        // The extra second gives the countdown room to display its full value. With millis 10000,
        // the timer runs for about 11 s; remaining times just under 11000 floor to 10 and count
        // down to 1, and 0 is never written. onFinish then advances with action Countdown.
        countDownTimer = new CountDownTimer(millis + 1000, 1000) {
          public void onTick(long millisUntilFinished) {
            long countdown = (millisUntilFinished / 1000);
            if (countdown > 0) {
              countdownView.setText(String.format(Locale.getDefault(), "%d", countdown));
            }
          }

          public void onFinish() {
            dismissAutoPlayDialog();
            if (countDownTimer != null) {
              countDownTimer.cancel();
              countDownTimer = null;
            }
            autoPlayAction = "Countdown";
            advanceToNextEpisode();
          }
        }.start();
      } else {
        showTryThis();
        autoPlayDialog = null;
      }
      if (autoPlayDialog != null) {
        // The listener returns false for every key, so no key, including Back, is consumed here
        // after its handling.
        autoPlayDialog.setOnKeyListener((dialog, keyCode, event) -> {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (countDownTimer != null) {
              countDownTimer.cancel();
            }
            dismissAutoPlayDialog();
            AppComponents.getInstance().getAnalytics().trackPlayerEvent("",
                "Back",
                "Live TV");
            finish();
          }
          return false;
        });
      }
    }
    // Reached on every call, so the controls stay hidden while the countdown or try-this is
    // pending.
    keepControlsHidden();
  }

  @Override
  public void showInactivityWarning() {
    // Close finishes the activity. Continue runs pauseRunnable, which calls restartPlayback with
    // false.
    showErrorDialog(PlayerErrorType.TIMED_OUT_ERROR, getString(R.string.inactivity_detected),
        getString(R.string.live_tv_continue_after_inactivity),
        getString(R.string.player_close), finishRunnable, getString(R.string.player_continue), pauseRunnable, null);
  }

  @Override
  public void showPlaybackStarted(org.threeten.bp.Duration time) {
    showProgress(false);
    timber.log.Timber.d("Player started");

    // Seek thumbnails are only attached for VOD content.
    if (videoMetadata != null && !videoMetadata.isLive()) {
      SeekThumbnailProvider.attachThumbnails(videoPlayer, time, getApplicationContext());
    }
    if (videoMetadata != null && videoMetadata.isLive()) {
      // The channel id is turned into a string for the per-channel notification check in settings.
      String channelId = Objects.isNull(Long.valueOf(videoMetadata.getChannelId())) ? "" : String.valueOf(videoMetadata.getChannelId());
      if (showNotification && settingsRepository.shouldShowChannelNotification(channelId)) {
        showNotificationOverlay();
        showNotification = false;
      }
    }
  }

  @Override
  public void setLoading(boolean loading) {
    showProgress(loading);
  }

  @Override
  public void showLoading() {
    showProgress(true);
  }

  @Override
  public void showPlaybackPaused() {
    // Paused: no spinner while the player waits.
    showProgress(false);
  }

  @Override
  public void showMeteredNetworkWarning() {
    timber.log.Timber.d("showMeteredNetworkWarning() called");
    showProgress(false);
    showErrorDialog(PlayerErrorType.METERED_NETWORK_WARNING,
        settingsRepository.getMeteredNetworkWarningTitle(),
        settingsRepository.getMeteredNetworkWarningMessage(),
        getString(R.string.player_continue),
        playRunnable,
        getString(R.string.player_close),
        finishRunnable, null);
  }

  /**
   * With an ad manager, MSG_AUTO_PLAY_NEXT is re-armed to fire after 2000 ms, and the handler
   * chooses the next step. Without one, the handler path is skipped, and the activity finishes
   * unless try-this is on screen.
   */
  @Override
  public void showPlaybackEnded() {
    showProgress(false);
    playbackEnded = true;
    if (pulseAdController != null) {
      messageHandler.removeMessages(MSG_AUTO_PLAY_NEXT);
      messageHandler.sendEmptyMessageDelayed(MSG_AUTO_PLAY_NEXT, 2000);
    } else {
      if (!tryThisShown) {
        finishIfAlive();
      }
    }
  }

  @Override
  public void setResizeModeFit() {

  }

  @Override
  public void showVideoFormat(Format format) {
    playerStats.updateVideoStats(format);
  }

  /**
   * An error intent from the mapping takes priority and starts another activity. Otherwise only
   * states marked live produce a dialog: network errors offer retry and network settings, the two
   * listed error codes are classed as concurrency errors, and anything else is a generic player
   * error. A non-live state without an intent shows nothing.
   */
  @Override
  public void showError(Throwable throwable) {
    showProgress(false);
    ErrorDialogState errorDialogState = ErrorHandler.toErrorDialogState(throwable, this);
    Intent errorIntent = errorDialogState.getIntent();
    if (errorIntent != null) {
      startActivity(errorIntent);
    } else if (errorDialogState.isLive()) {
      if (errorDialogState.isNetworkError()) {
        showErrorDialog(PlayerErrorType.NETWORK_ERROR, errorDialogState.getKey(), errorDialogState.getLabel(),
            getString(R.string.retry_button_text), retryRunnable,
            getString(R.string.network_settings_button_text), networkSettingsRunnable, throwable);
      } else if (TextUtils.equals(errorDialogState.errorCode, String.valueOf(130401))
          || TextUtils.equals(errorDialogState.errorCode, String.valueOf(130402))) {
        showErrorDialog(PlayerErrorType.CONCURRENCY_ERROR, errorDialogState.getKey(), errorDialogState.getLabel(),
            getString(R.string.player_close), finishRunnable, getString(R.string.downloads_retry_text), retryRunnable, throwable);
      } else {
        showErrorDialog(PlayerErrorType.PLAYER_ERROR, errorDialogState.getKey(), errorDialogState.getLabel(),
            getString(R.string.player_close), finishRunnable,
            getString(R.string.downloads_retry_text), retryRunnable, throwable);
      }
    }
  }

  /**
   * Unlike showError, there is no intent path; every live state is reported as PROXIMITY_ERROR
   * with close and retry.
   */
  @Override
  public void showPlaybackError(Throwable throwable) {
    showProgress(false);
    ErrorDialogState errorDialogState = ErrorHandler.toErrorDialogState(throwable, this);
    if (errorDialogState.isLive()) {
      showErrorDialog(PlayerErrorType.PROXIMITY_ERROR, errorDialogState.getKey(), errorDialogState.getLabel(),
          getString(R.string.player_close), finishRunnable,
          getString(R.string.downloads_retry_text), retryRunnable, throwable);
    }
  }

  /**
   * Same handling as showPlaybackError: live states become a PROXIMITY_ERROR with close and retry,
   * and others show nothing.
   */
  @Override
  public void showLoadError(Throwable throwable) {
    showProgress(false);
    ErrorDialogState errorDialogState = ErrorHandler.toErrorDialogState(throwable, this);
    if (errorDialogState.isLive()) {
      showErrorDialog(PlayerErrorType.PROXIMITY_ERROR, errorDialogState.getKey(), errorDialogState.getLabel(),
          getString(R.string.player_close), finishRunnable,
          getString(R.string.downloads_retry_text), retryRunnable, throwable);
    }
  }

  /**
   * Live auth failures are reported as a device limit error; the second button opens device
   * management through devicesRunnable.
   */
  @Override
  public void showAuthError(Throwable throwable) {
    showProgress(false);
    ErrorDialogState errorDialogState = ErrorHandler.toErrorDialogState(throwable, this);
    if (errorDialogState.isLive()) {
      showErrorDialog(PlayerErrorType.DEVICE_LIMIT_REACHED_ERROR,
          errorDialogState.getKey(), errorDialogState.getLabel(),
          getString(R.string.player_close),
          finishRunnable, getString(R.string.settings_devices), devicesRunnable, throwable);
    }
  }

  public void showProgress(boolean show) {
  }

  @Override
  public void hideLoading() {
    showProgress(false);
  }

  @Override
  public void showAudioFormat(Format trackSelections) {
    playerStats.updateAudioStats(trackSelections);
  }

  @Override
  public void setResizeModeFill() {
  }

  /**
   * Binds the secure surface view found in onCreate to the new player, then builds the controls
   * glue around it.
   */
  @Override
  public void onPlayerCreated(ExoPlayer player) {
    player.setVideoSurfaceView(videoSurface);
    setupPlayer(player);
  }

  /**
   * A token the controller rejects throws IllegalArgumentException, which is only logged, and no
   * media controller is attached.
   */
  @Override
  public void setMediaSession(MediaSessionCompat.Token token) {
    try {
      MediaControllerCompat.setMediaController(this, new MediaControllerCompat(getApplicationContext(), token));
    } catch (IllegalArgumentException e) {
      timber.log.Timber.e(e);
    }
  }

  /**
   * Back is handled in priority order. It first closes playback settings if they are open. It is
   * then swallowed while the channel browser reports itself available. It finishes the activity if
   * a guided step, such as an error message, is on screen. Otherwise it runs the default back
   * handling and then the ad SDK's back hook. A null controls state counts as hidden.
   */
  @Override
  public void onBackPressed() {
    Integer controlsState = controlsViewModel.getState().getValue() != null
        ? controlsViewModel.getState().getValue()
        : PlayerControlsViewModel.STATE_HIDDEN;
    if (controlsState.intValue() == PlayerControlsViewModel.STATE_PLAYBACK_SETTINGS.intValue()) {
      controlsViewModel.onPlaybackSettingsDismissed();
      return;
    }

    if (channelsFragment != null && channelsFragment.isAvailable()) {
      return;
    }

    if (androidx.leanback.app.GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager()) != null) {
      finish();
    } else {
      super.onBackPressed();
      StartAppAd.onBackPressed(this);
    }
  }

  /**
   * FLAG_SECURE is added before super.onCreate and the surface is marked secure, so screenshots
   * and screen recordings do not capture the video. The live flag of the intent's video picks the
   * layout before any view lookup. Views, presenter, view models and settings are then wired, and
   * for VOD with recommendations and autoplay enabled, the next episode and try-this data start
   * loading.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    super.onCreate(savedInstanceState);
    controlsViewModel = new ViewModelProvider(this).get(PlayerControlsViewModel.class);
    // Subscribes only when no subscription exists; onStop disposes it and onNewIntent subscribes
    // again.
    if (busSubscription == null) {
      subscribeToPlaylist();
    }
    Intent intent = getIntent();
    videoMetadata = intent.getParcelableExtra(ARG_VIDEO);
    adRequest = intent.getParcelableExtra(ARG_AD_REQUEST);
    resumePosition = (org.threeten.bp.Duration) intent.getSerializableExtra(ARG_RESUME_POSITION);
    setContentView(videoMetadata.isLive() ? R.layout.tv_player_live : R.layout.tv_player);

    controlsFragment = (PlayerControlsFragment) getSupportFragmentManager().findFragmentById(R.id.controls);
    if (controlsFragment != null) {
      controlsFragment.setBackgroundType(0);
    }

    statsView = findViewById(R.id.stats);
    playerStats = new PlayerStatsView(statsView);
    playerStats.updateVisibility();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    videoSurface = findViewById(R.id.video);
    videoContainer = findViewById(R.id.video_container);
    messageContainer = findViewById(R.id.message_container);
    rootView = findViewById(R.id.tv_player_root);
    dimOverlay = findViewById(R.id.player_dim_overlay);
    pulseSkipButton = findViewById(R.id.pulse_skip_button);
    pulseSkipTimer = findViewById(R.id.pulse_skip_timer);
    pulseClickThroughButton = findViewById(R.id.pulse_click_through_button);
    pulseAdNoLabel = findViewById(R.id.pulse_ad_no_label);
    mediaSeekBar = findViewById(R.id.mediacontroller_seekbar);
    pulseCountdown = findViewById(R.id.pulse_countdown);
    videoSurface.setSecure(true);
    analyticsTracker = AppComponents.getInstance().getAnalytics();
    presenter = AppComponents.getInstance().createPlayerPresenter(this);
    videoQualityViewModel = new ViewModelProvider(this).get(VideoQualityViewModel.class);
    languageViewModel = new ViewModelProvider(this).get(AudioLanguageViewModel.class);
    settingsRepository = AnalyticsConfigHolder.getSettings();
    autoPlayViewModel = new ViewModelProvider(this).get(AutoPlayNextEpisodeViewModel.class);
    observeViewModels();

    Fragment channelsFragment = getSupportFragmentManager().findFragmentById(R.id.browse);
    if (channelsFragment instanceof TVChannelsBrowseFragment) {
      this.channelsFragment = (TVChannelsBrowseFragment) channelsFragment;
      // Highlights the current channel in the browse fragment; the long channel id is narrowed to
      // int for the call.
      this.channelsFragment.selectChannel((int) videoMetadata.getChannelId());
    }
    if (!videoMetadata.isLive() && settingsRepository.isRecommendationsEnabled() && settingsRepository.isAutoPlayNextEpisodeEnabled()) {
      autoPlayViewModel.loadNextEpisode(videoMetadata.getGenRefId());
      autoPlayViewModel.loadTryThis(videoMetadata.getShowId());
    }
  }

  /**
   * Releases what onStop may already have released, and cancels any countdown and dialog so
   * nothing fires into a destroyed activity. It also clears autoPlayInProgress, so the next launch
   * publishes its playlist again.
   */
  @Override
  public void onDestroy() {
    if (exoPlayer != null) {
      exoPlayer.release();
    }
    presenter.onEnded();
    if (pulseAdController != null) {
      pulseAdController.removeRunnablesFrom(PulseAdManager.contentProgressHandler);
      pulseAdController.releasePlayer();
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    if (autoPlayDialog != null && autoPlayDialog.isShowing()) {
      autoPlayDialog.dismiss();
    }
    autoPlayInProgress = false;
    super.onDestroy();
  }

  private AnalyticsListener.RequestParamsBuilder getLaunchExtras() {
    return ContentDiscoverIntents.readDiscoverData(getIntent());
  }

  /**
   * Live and VOD use different layouts, chosen only in onCreate, so a switch between them finishes
   * this instance and relaunches with the new extras and the current playlist. A switch between
   * videos of the same kind keeps the activity. It replaces the intent so getLaunchExtras reads
   * the new tag, and routes the video through the controls view model, whose observer restarts
   * playback.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    if (busSubscription == null) {
      subscribeToPlaylist();
    }
    VideoMetadata videoMetadata = intent.getParcelableExtra(ARG_VIDEO);
    AdRequestModel adRequestModel = intent.getParcelableExtra(ARG_AD_REQUEST);
    org.threeten.bp.Duration resumePosition = (org.threeten.bp.Duration) intent.getSerializableExtra(ARG_RESUME_POSITION);
    AnalyticsListener.RequestParamsBuilder tag = ContentDiscoverIntents.readDiscoverData(intent);

    if (videoMetadata.isLive() != this.videoMetadata.isLive()) {
      finish();
      launchPlayer(this, videoMetadata, tag, adRequestModel, resumePosition, playlist);
    } else {
      super.onNewIntent(intent);
      setIntent(intent);
      controlsViewModel.selectVideo(videoMetadata, tag);
    }
  }

  /**
   * Pending hide and autoplay messages are dropped so neither fires while paused; onResume does
   * not post the autoplay message again.
   */
  @Override
  public void onPause() {
    if (messageHandler.hasMessages(MSG_UPDATE_CONTROLS)) {
      messageHandler.removeMessages(MSG_UPDATE_CONTROLS);
    }
    if (messageHandler.hasMessages(MSG_AUTO_PLAY_NEXT)) {
      messageHandler.removeMessages(MSG_AUTO_PLAY_NEXT);
    }
    presenter.onLifecyclePause();
    super.onPause();
  }

  /**
   * In picture-in-picture the stats view and the controls are hidden; on return, the stats
   * visibility is recomputed rather than simply set visible.
   */
  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    if (isInPictureInPictureMode) {
      statsView.setVisibility(View.GONE);
      controlsFragment.hideControlsOverlay(false);
    } else {
      playerStats.updateVisibility();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onLifecycleResume();
  }

  /**
   * The view is attached before startPlayback so the presenter's callbacks reach this activity.
   * Playback starts again from the intent's video and resume position on every start.
   */
  @Override
  public void onStart() {
    super.onStart();
    presenter.attachView(this);
    presenter.startPlayback(videoMetadata, getLaunchExtras(), resumePosition, Collections.emptyList());
    presenter.onLifecycleStart();
  }

  /**
   * Posts a PlayerClosedEvent unless an error event already closed the session, then releases the
   * player and ads and detaches the view. With picture-in-picture enabled, the whole task is
   * finished on stop.
   */
  @Override
  public void onStop() {
    disposeSubscription();
    if (!errorReported && settingsRepository.shouldReportPlayerEvents()) {
      boolean isLive = videoMetadata != null && videoMetadata.isLive();
      EventBus.getInstance().post(new PlayerClosedEvent(isLive));
    }
    presenter.onLifecycleStop();
    if (exoPlayer != null) {
      exoPlayer.release();
    }
    presenter.detachView();
    if (pulseAdController != null) {
      pulseAdController.removeRunnablesFrom(PulseAdManager.contentProgressHandler);
      pulseAdController.releasePlayer();
    }
    if (AnalyticsConfigHolder.getFeatureFlags().isPipEnabled()) {
      finishAffinity();
    }
    super.onStop();
  }

  /**
   * Every key or touch posts a PlaceholderState event on the bus before the default handling.
   */
  @Override
  public void onUserInteraction() {
    EventBus.getInstance().post(new PlaceholderState());
    super.onUserInteraction();
  }

  /**
   * Quality and language choices are forwarded to the presenter, and nulls are ignored. The
   * controls state maps to the overlay and the dim layer: hidden clears both and returns focus to
   * the root, peek shows both, current keeps the dim layer without controls, and playback settings
   * hides the controls. A video selection swaps the metadata and restarts at zero, initiating
   * playback only when autoplay is off. A next-episode result sets nextEpisode and the autoplay
   * flag and resets overlayShowing.
   */
  private void observeViewModels() {
    videoQualityViewModel.getBitrateLiveData().observe(this, videoQuality -> {
      if (videoQuality != null) {
        presenter.setMaxVideoBitrate(videoQuality);
      }
    });
    languageViewModel.getSelectedLanguage().observe(this, audioLanguage -> {
      if (audioLanguage != null) {
        presenter.setAudioLanguage(audioLanguage);
      }
    });

    controlsViewModel.getState().observe(this, state -> {
      timber.log.Timber.d("CONTROLS STATE [%s]", state);
      if (PlayerControlsViewModel.STATE_HIDDEN.equals(state)) {
        controlsFragment.hideControlsOverlay(true);
        dimOverlay.setVisibility(View.GONE);
        rootView.requestFocus();
      } else if (PlayerControlsViewModel.STATE_PEEK.equals(state)) {
        controlsFragment.showControlsOverlay(true);
        dimOverlay.setVisibility(View.VISIBLE);
      } else if (PlayerControlsViewModel.STATE_CURRENT.equals(state)) {
        controlsFragment.hideControlsOverlay(true);
        dimOverlay.setVisibility(View.VISIBLE);
      } else if (PlayerControlsViewModel.STATE_PLAYBACK_SETTINGS.equals(state)) {
        controlsFragment.hideControlsOverlay(true);
      }
    });

    controlsViewModel.getVideoSelection().observe(this, metaPair -> {
      videoMetadata = metaPair.first;
      updateArtwork();
      presenter.startPlayback(videoMetadata, metaPair.second, org.threeten.bp.Duration.ZERO, Collections.emptyList());
      if (!autoPlayEnabled) {
        presenter.initiatePlayback(videoMetadata);
      }
      if (!videoMetadata.isLive() && settingsRepository.isRecommendationsEnabled() && settingsRepository.isAutoPlayNextEpisodeEnabled()) {
        autoPlayViewModel.loadNextEpisode(videoMetadata.getGenRefId());
        // The overlay is cleared so showAutoPlayCountdown builds a fresh one for the new episode.
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        dismissAutoPlayDialog();
        autoPlayDialog = null;
      }
    });

    autoPlayViewModel.getNextEpisodeLiveData().observe(this, autoPlayNextEpisodeModel -> {
      if (autoPlayNextEpisodeModel != null) {
        nextEpisode = autoPlayNextEpisodeModel;
        setAutoPlayEnabled(true);
      } else {
        nextEpisode = null;
        setAutoPlayEnabled(false);
      }
      overlayShowing = false;
    });
  }

  /**
   * Fills the title template with the next episode's title and episode title, in the US locale. It
   * requires nextEpisode to be non-null.
   */
  private String getAutoPlayTitle() {
    return String.format(Locale.US, getString(R.string.notification_overlay_title), nextEpisode.getTitle(),
        nextEpisode.getEpisodeTitle());
  }

  /**
   * Marks the visibility as changed and hides the controls overlay without animation.
   */
  private void keepControlsHidden() {
    controlsViewModel.visibilityChanged.setValue(true);
    controlsFragment.hideControlsOverlay(false);
  }

  /**
   * Needs VOD, non-trailer content with recommendations on, and a non-empty list in the second
   * slot of the try-this pair. A null pair makes requireNonNull throw; that exception, like any
   * failure here, is only logged, and the fragment stays unshown.
   */
  private void showTryThis() {
    if (tryThisShown) {
      return;
    }
    try {
      if (canShowTryThis() && !((List) Objects.requireNonNull((Pair) autoPlayViewModel.getTryThisLiveData().getValue())
          .getSecond()).isEmpty()) {
        tryThisFragment = TryThisFragment.Companion.create();
        tryThisFragment.show(getSupportFragmentManager().beginTransaction(), tryThisTag);
        tryThisShown = true;
        analyticsTracker.trackOverlayShown(null, "Try This");
      } else {
        tryThisShown = false;
      }
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  }

  private Boolean canShowTryThis() {
    if (videoMetadata != null) {
      return !videoMetadata.isLive() && !videoMetadata.isTrailer() && AnalyticsConfigHolder.getSettings()
          .isRecommendationsEnabled();
    } else {
      return false;
    }
  }

  /**
   * The supplier rebuilds the filtered stream because a Java stream can be consumed only once and
   * it is needed twice: first to test for a match, then to collect. Each entry's genRefId is
   * compared to the next episode id, ignoring case. The first match is relaunched from zero with
   * no ad request, after autoPlayInProgress is set so launchPlayer does not publish the list
   * again.
   */
  private void playNextEpisode() {
    // Look up the next episode in the playlist and launch it, otherwise close the player
    if (playlist != null && nextEpisode != null) {
      Supplier<Stream<VideoMetadata>> filteredPlaylist = () -> playlist.stream()
          .filter(meta -> meta.getGenRefId()
              .equalsIgnoreCase(nextEpisode.getId()));
      if (filteredPlaylist.get()
          .findAny()
          .isPresent()) {
        List<VideoMetadata> nextPlaylist = filteredPlaylist.get()
            .collect(Collectors.toList());
        VideoMetadata meta = nextPlaylist.get(0);
        sendAutoPlayNotification(meta);
        autoPlayInProgress = true;
        launchPlayer(this, meta, getLaunchExtras(), null, org.threeten.bp.Duration.ZERO, playlist);
      } else {
        finishIfAlive();
      }
    } else {
      finishIfAlive();
    }
  }

  /**
   * Only the Watch and Countdown actions stop the current playback before any ads are released and
   * the next episode is launched. The controls timer restarts afterwards in every case.
   */
  private void advanceToNextEpisode() {
    if (autoPlayAction.equalsIgnoreCase("Watch") || autoPlayAction.equalsIgnoreCase("Countdown")) {
      ((VideoPlaybackPresenter) presenter).stopPlayback();
    }
    if (pulseAdController != null) {
      pulseAdController.releaseAds();
    }
    // Clearing the ad request stops setupAds from creating another ad manager for this
    // content.
    adRequest = null;
    playNextEpisode();
    restartControlsTimer();
  }

  /**
   * Replaces the playlist on each PlaylistEvent and ignores every other object. When a different
   * list instance arrives, the previous list is cleared in place first.
   */
  public void subscribeToPlaylist() {
    busSubscription = EventBus2.getSharedSubject()
        .subscribeWith(new ErrorLoggingObserver<Object>() {
          @Override
          public void onNext(Object object) {
            if (object instanceof PlaylistEvent) {
              if (playlist != null && playlist != ((PlaylistEvent) object).getPlaylist()) {
                playlist.clear();
              }
              playlist = ((PlaylistEvent) object).getPlaylist();
            }
          }
        });
  }

  /**
   * Posts an event asking for the show page of the chosen item, then closes the player.
   */
  public void openTryThisShowPage(final String videoId, final String itemType) {
    TryThisShowPageEvent event = new TryThisShowPageEvent(videoId, itemType);
    EventBus.getInstance()
        .post(event);
    finishIfAlive();
  }

  /**
   * Resets tryThisShown so try-this may appear again, and closes the player if the content has
   * already ended.
   */
  public void onAutoPlayCancelled() {
    restartControlsTimer();
    tryThisShown = false;
    if (playbackEnded) {
      finishIfAlive();
    }
  }

  /**
   * Keeps the activity's flag and the presenter's autoplay setting in step.
   */
  public void setAutoPlayEnabled(boolean autoPlayEnabled) {
    this.autoPlayEnabled = autoPlayEnabled;
    presenter.setAutoPlayEnabled(autoPlayEnabled);
  }

  public AnalyticsListener getAnalyticsTracker() {
    return analyticsTracker;
  }

  /**
   * Ads are set up only for non-trailer content with an ad request, and for live content only when
   * live ads are enabled. The controls stay hidden while the ad manager plays ads, and the
   * controls timer restarts when ad playback stops. Because advanceToNextEpisode clears adRequest,
   * a later call creates no new manager.
   */
  @Override
  public void setupAds() {
    if (!videoMetadata.isTrailer() && adRequest != null && (!videoMetadata.isLive() || settingsRepository.isLiveAdsEnabled())) {
      keepControlsHidden();
      pulseAdController = new PulseAdManager(this, ((VideoPlaybackPresenter) presenter).getPlayer(),
          pulseSkipButton, pulseSkipTimer, pulseAdNoLabel, pulseClickThroughButton,
          adRequest, mediaSeekBar, pulseCountdown);
      pulseAdController.setPlaybackListener(new PulseAdManager.PlaybackListener() {
        @Override
        public void onPlaybackStart() {
          keepControlsHidden();
        }

        @Override
        public void onPlaybackStop() {
          restartControlsTimer();
        }
      });
    }
  }
}

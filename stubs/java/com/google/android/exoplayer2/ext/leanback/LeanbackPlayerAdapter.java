// Stand-in for ExoPlayer's leanback extension (com.google.android.exoplayer:extension-leanback),
// which is not served here: a leanback PlayerAdapter driving an ExoPlayer Player, written on the
// public APIs of ExoPlayer and leanback with the members that the app's PlayerProgressController uses.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

public class LeanbackPlayerAdapter extends PlayerAdapter {

  private final Context context;
  private final Player player;
  /** The player that play, pause and seek commands go through. */
  private final Player controlPlayer;
  private final int updatePeriodMs;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable updateProgress = new Runnable() {
    @Override
    public void run() {
      Callback callback = getCallback();
      callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
      callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
      handler.postDelayed(this, updatePeriodMs);
    }
  };
  private final Player.Listener listener = new Player.Listener() {
    @Override
    public void onPlaybackStateChanged(int playbackState) {
      notifyStateChanged();
      if (playbackState == Player.STATE_ENDED) {
        getCallback().onPlayCompleted(LeanbackPlayerAdapter.this);
      }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      notifyStateChanged();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
      getCallback().onError(LeanbackPlayerAdapter.this, error.errorCode, error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity(
        Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
      getCallback().onBufferedPositionChanged(LeanbackPlayerAdapter.this);
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {
      getCallback().onDurationChanged(LeanbackPlayerAdapter.this);
      getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
      getCallback().onVideoSizeChanged(LeanbackPlayerAdapter.this, videoSize.width, videoSize.height);
    }
  };
  private boolean lastNotifiedPreparedState;

  public LeanbackPlayerAdapter(Context context, Player player, Player controlPlayer, int updatePeriodMs) {
    this.context = context;
    this.player = player;
    this.controlPlayer = controlPlayer != null ? controlPlayer : player;
    this.updatePeriodMs = updatePeriodMs;
  }

  /**
   * Unlike the ExoPlayer extension, this stub only adds the listener here: it does not route a
   * SurfaceHolderGlueHost's surface to the player and sends no state update on attach.
   */
  @Override
  public void onAttachedToHost(PlaybackGlueHost host) {
    player.addListener(listener);
  }

  /**
   * The extension also clears the video surface and resets the last notified prepared state here;
   * this stub keeps lastNotifiedPreparedState.
   */
  @Override
  public void onDetachedFromHost() {
    player.removeListener(listener);
    handler.removeCallbacks(updateProgress);
  }

  @Override
  public void setProgressUpdatingEnabled(boolean enabled) {
    handler.removeCallbacks(updateProgress);
    if (enabled) {
      handler.postDelayed(updateProgress, updatePeriodMs);
    }
  }

  @Override
  public boolean isPlaying() {
    int state = player.getPlaybackState();
    return state != Player.STATE_IDLE && state != Player.STATE_ENDED && player.getPlayWhenReady();
  }

  @Override
  public long getDuration() {
    long durationMs = player.getDuration();
    return durationMs == C.TIME_UNSET ? -1 : durationMs;
  }

  @Override
  public long getCurrentPosition() {
    return player.getPlaybackState() == Player.STATE_IDLE ? -1 : player.getCurrentPosition();
  }

  @Override
  public long getBufferedPosition() {
    return player.getBufferedPosition();
  }

  @Override
  public void play() {
    if (player.getPlaybackState() == Player.STATE_IDLE) {
      controlPlayer.prepare();
    } else if (player.getPlaybackState() == Player.STATE_ENDED) {
      controlPlayer.seekToDefaultPosition(player.getCurrentMediaItemIndex());
    }
    controlPlayer.setPlayWhenReady(true);
  }

  @Override
  public void pause() {
    controlPlayer.setPlayWhenReady(false);
  }

  @Override
  public void seekTo(long positionInMs) {
    controlPlayer.seekTo(player.getCurrentMediaItemIndex(), positionInMs);
  }

  /**
   * Only the playback state counts in this stub; the extension also waits for a
   * SurfaceHolderGlueHost's surface.
   */
  @Override
  public boolean isPrepared() {
    return player.getPlaybackState() != Player.STATE_IDLE;
  }

  private void notifyStateChanged() {
    int playbackState = player.getPlaybackState();
    Callback callback = getCallback();
    boolean isPrepared = isPrepared();
    if (lastNotifiedPreparedState != isPrepared) {
      lastNotifiedPreparedState = isPrepared;
      callback.onPreparedStateChanged(this);
    }
    callback.onPlayStateChanged(this);
    callback.onBufferingStateChanged(this, playbackState == Player.STATE_BUFFERING);
    if (playbackState == Player.STATE_READY) {
      callback.onDurationChanged(this);
    }
  }
}

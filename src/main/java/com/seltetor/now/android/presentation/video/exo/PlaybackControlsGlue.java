/*
 * Extends Leanback's transport control glue with rewind, fast forward, settings and, when
 * configured, captions buttons, placed after the base primary actions. Clicks on those four go to
 * a PlaybackControls callback. Seek targets are the current position moved by the seek step from
 * AppPreferences, clamped to zero and to the duration. The callback stays null until
 * setPlaybackCallbacks is called, so clicks before then do nothing, and other actions keep the
 * base glue's handling. setSeekActionsEnabled(false) can later drop the seek buttons from the
 * built row.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.app.Activity;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import app.network.di.NetworkModule;

import com.seltetor.now.settings.repository.AppPreferences;

import app.tv.player.res.AppDrawables;

/**
 * Playback controls glue that adds rewind, fast forward, settings and captions actions
 * and forwards them to {@link PlaybackControls}.
 */
public class PlaybackControlsGlue<T extends androidx.leanback.media.PlayerAdapter> extends androidx.leanback.media.PlaybackTransportControlGlue<T>  {


    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControls playbackCallbacks;
    private PlaybackControlsRow.MoreActions settingsAction;
    /**
     * Fetched once per glue from the config holder, and its seek step is read again on every seek
     * click.
     */
    private AppPreferences settings = NetworkModule.analyticsConfigHolder.getSettings();
    private PlaybackControlsRow.PictureInPictureAction captionsAction;
    private PlaybackControlsRow.PlayPauseAction playPauseAction;

    public PlaybackControlsGlue(Activity activity, T adapter) {
        super(activity, adapter);


        playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);
        rewindAction = new PlaybackControlsRow.RewindAction(activity);
        settingsAction = new PlaybackControlsRow.MoreActions(activity);
        captionsAction = new PlaybackControlsRow.PictureInPictureAction(activity);

        // Custom drawables replace the default seek and more-actions icons, while the captions
        // action keeps its default icon.
        fastForwardAction.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), AppDrawables.ic_player_ffwd_round_android));
        rewindAction.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), AppDrawables.ic_player_rew_round_android));
        settingsAction.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), AppDrawables.ic_settings_tv_white));
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);

        // The order of the add() calls fixes the button order after the base actions: rewind, fast
        // forward, settings, then captions.
        primaryActionsAdapter.add(rewindAction);
        primaryActionsAdapter.add(fastForwardAction);
        primaryActionsAdapter.add(settingsAction);

        // Evaluated each time the primary actions are built, reading the holder's current settings
        // rather than the settings field. Captions appear only when the config enables them and
        // the settings feature flag is off.
        if (NetworkModule.analyticsConfigHolder.getConfig().isCaptionsEnabled() && !NetworkModule.analyticsConfigHolder.getSettings().isFeatureEnabled()) {
            primaryActionsAdapter.add(captionsAction);
        }
    }

    private boolean isCustomAction(androidx.leanback.widget.Action action) {
        // These are identity checks, so only the exact instances created in the constructor count
        // as custom.
        return action == fastForwardAction || action == rewindAction || action == settingsAction || action == captionsAction;
    }

    @Override
    public void onActionClicked(androidx.leanback.widget.Action action) {
        if (isCustomAction(action)) {
            dispatchAction(action);
        } else {
            // Every other action, including those added by the base glue, gets the base handling.
            super.onActionClicked(action);
        }
    }

    private void dispatchAction(androidx.leanback.widget.Action action) {
        if (action == playPauseAction) {
            super.onActionClicked(action);
            PlaybackControlsRow.MultiAction playAction = (PlaybackControlsRow.MultiAction) action;
            playAction.nextIndex();
            notifyActionChanged(playAction);
        } else if (action == fastForwardAction) {
            if (playbackCallbacks != null) {
                // The target never passes getDuration(). For example, position 50000, step 30000
                // and getDuration() of 60000 give min(80000, 60000) = 60000. Nothing happens until
                // setPlaybackCallbacks is called.
                playbackCallbacks.seekForward(Math.min(getPlayerAdapter().getCurrentPosition() + settings.getSeekStep().toMillis(), getDuration()));
            }
        } else if (action == rewindAction) {
            if (playbackCallbacks != null) {
                // Clamped at zero: position 10000 with a 30000 step gives max(0, -20000) = 0.
                playbackCallbacks.seekBackward(Math.max(0, getPlayerAdapter().getCurrentPosition() - settings.getSeekStep().toMillis()));
            }
        } else if (action == settingsAction) {
            if (playbackCallbacks != null) {
                playbackCallbacks.openSettings();
            }
        } else if (action == captionsAction) {
            if (playbackCallbacks != null) {
                playbackCallbacks.openCaptions();
            }
        } else {
            // Briefly shows the action's toString() for any action without a branch above.
            Toast.makeText(getContext(), action.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the {@link PlaybackControls} callbacks.
     *
     * @param callbacks Callbacks to invoke for transport control events.
     */
    public void setPlaybackCallbacks(PlaybackControls callbacks) {
        this.playbackCallbacks = callbacks;
    }

    /**
     * Null until the base glue has a controls row, and the cast relies on the row holding an
     * ArrayObjectAdapter.
     */
    private ArrayObjectAdapter getPrimaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return ((ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter());
    }

    private ArrayObjectAdapter getSecondaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return ((ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter());
    }

    /**
     * Refreshes the single row item holding the action, searching primary actions first and
     * secondary actions only when it is absent there. An action in neither adapter, or a missing
     * row, leaves both adapters untouched.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action) {
        int index = -1;
        if (getPrimaryActionsAdapter() != null) {
            index = getPrimaryActionsAdapter().indexOf(action);
        }
        if (index >= 0) {
            getPrimaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
        } else if (getSecondaryActionsAdapter() != null) {
            index = getSecondaryActionsAdapter().indexOf(action);
            if (index >= 0) {
                getSecondaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    /**
     * Passing true leaves the adapter unchanged.
     */
    public void setSeekActionsEnabled(boolean enabled) {
        // With no controls row yet the adapter is null and nothing is removed, so a later
        // onCreatePrimaryActions still adds both seek buttons.
        if (!enabled) {
            ArrayObjectAdapter primaryActionsAdapter = getPrimaryActionsAdapter();
            if (primaryActionsAdapter != null) {
                primaryActionsAdapter.remove(fastForwardAction);
                primaryActionsAdapter.remove(rewindAction);
            }
        }
    }
}

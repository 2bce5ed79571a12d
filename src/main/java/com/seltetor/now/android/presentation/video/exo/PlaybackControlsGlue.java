package com.seltetor.now.android.presentation.video.exo;

import android.app.Activity;
import android.widget.Toast;

import androidx.leanback.widget.e_2;
import androidx.leanback.widget.y0;

import app.network.di.NetworkModule;

import com.seltetor.now.settings.repository.AppPreferences;

import app.tv.player.res.AppDrawables;

/**
 * Playback controls glue that adds rewind, fast forward, settings and captions actions
 * and forwards them to {@link PlaybackControls}.
 */
public class PlaybackControlsGlue<T extends b.q.r.e_2> extends b.q.r.d_2<T>  {


    private y0.a fastForwardAction;
    private y0.g_2 rewindAction;
    private PlaybackControls playbackCallbacks;
    private y0.b_2 settingsAction;
    /**
     * Captured once at construction; getSeekStep() is still read on every seek press.
     */
    private AppPreferences settings = NetworkModule.analyticsConfigHolder.getSettings();
    private y0.e_2 captionsAction;
    private y0.f_2 playPauseAction;

    public PlaybackControlsGlue(Activity activity, T adapter) {
        super(activity, adapter);


        playPauseAction = new y0.f_2(activity);
        fastForwardAction = new y0.a(activity);
        rewindAction = new y0.g_2(activity);
        settingsAction = new y0.b_2(activity);
        captionsAction = new y0.e_2(activity);

        // Only these three actions get custom icons; play/pause and captions keep their defaults.
        fastForwardAction.g(b.a.k.a.a.b(c(), AppDrawables.ic_player_ffwd_round_android));
        rewindAction.g(b.a.k.a.a.b(c(), AppDrawables.ic_player_rew_round_android));
        settingsAction.g(b.a.k.a.a.b(c(), AppDrawables.ic_settings_tv_white));
    }

    @Override
    protected void B(e_2 primaryActionsAdapter) {
        super.B(primaryActionsAdapter);

        // The order of the t() calls fixes the button order after the base actions: rewind, fast
        // forward, settings, then captions.
        primaryActionsAdapter.t(rewindAction);
        primaryActionsAdapter.t(fastForwardAction);
        primaryActionsAdapter.t(settingsAction);

        // Captions are added only when the config enables them and isFeatureEnabled() is false.
        if (NetworkModule.analyticsConfigHolder.getConfig().isCaptionsEnabled() && !NetworkModule.analyticsConfigHolder.getSettings().isFeatureEnabled()) {
            primaryActionsAdapter.t(captionsAction);
        }
    }

    /**
     * Actions in this set go to dispatchAction; every other action is handled by the base class.
     */
    private boolean isCustomAction(androidx.leanback.widget.d_2 action) {
        return action == fastForwardAction || action == rewindAction || action == settingsAction || action == captionsAction;
    }

    @Override
    public void a(androidx.leanback.widget.d_2 action) {
        if (isCustomAction(action)) {
            dispatchAction(action);
        } else {
            super.a(action);
        }
    }

    private void dispatchAction(androidx.leanback.widget.d_2 action) {
        if (action == playPauseAction) {
            super.a(action);
            y0.c_2 playAction = (y0.c_2) action;
            playAction.m();
            notifyActionChanged(playAction);
        } else if (action == fastForwardAction) {
            if (playbackCallbacks != null) {
                // The target never passes r(). For example, position 50000, step 30000 and r() of
                // 60000 give min(80000, 60000) = 60000. Nothing happens until setPlaybackCallbacks
                // is called.
                playbackCallbacks.seekForward(Math.min(t().c() + settings.getSeekStep().M(), r()));
            }
        } else if (action == rewindAction) {
            if (playbackCallbacks != null) {
                // Clamped at zero; for example, position 10000 with step 30000 gives max(0,
                // -20000) = 0.
                playbackCallbacks.seekBackward(Math.max(0, t().c() - settings.getSeekStep().M()));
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
            Toast.makeText(c(), action.toString(), Toast.LENGTH_SHORT).show();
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

    private e_2 getPrimaryActionsAdapter() {
        if (p() == null) {
            return null;
        }
        return ((e_2) p().l());
    }

    private e_2 getSecondaryActionsAdapter() {
        if (p() == null) {
            return null;
        }
        return ((e_2) p().m());
    }

    /**
     * Searches the primary adapter first, then the secondary one, and notifies only the single
     * matching position.
     */
    private void notifyActionChanged(y0.c_2 action) {
        int index = -1;
        if (getPrimaryActionsAdapter() != null) {
            index = getPrimaryActionsAdapter().w(action);
        }
        if (index >= 0) {
            getPrimaryActionsAdapter().x(index, 1);
        } else if (getSecondaryActionsAdapter() != null) {
            index = getSecondaryActionsAdapter().w(action);
            if (index >= 0) {
                getSecondaryActionsAdapter().x(index, 1);
            }
        }
    }

    /**
     * Passing false leaves the adapter unchanged.
     */
    public void setSeekActionsEnabled(boolean enabled) {
        if (enabled) {
            e_2 primaryActionsAdapter = getPrimaryActionsAdapter();
            if (primaryActionsAdapter != null) {
                primaryActionsAdapter.y(fastForwardAction);
                primaryActionsAdapter.y(rewindAction);
            }
        }
    }
}

/*
 * Keeps the player-controls display state as one of five boxed Integer constants in a LiveData,
 * and also publishes the current channel and the latest video selection for observers. Each event
 * method reads state.getValue() and either sets the next state or ignores an event that does not
 * apply to the current state. The state starts with no value, so null takes part in every
 * comparison: it matches no constant. Every setValue call has to run on the main thread, as
 * LiveData requires.
 */
package com.seltetor.now.android.player.controls;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.utils.Pair;

public class PlayerControlsViewModel extends ViewModel {
    /**
     * The constants are boxed Integers and are always compared with equals, so a null state equals
     * none of them.
     */
    public static final Integer STATE_HIDDEN = 0;
    public static final Integer STATE_PEEK = 1;
    public static final Integer STATE_CURRENT = 2;
    public static final Integer STATE_EXTENDED = 3;
    public static final Integer STATE_PLAYBACK_SETTINGS = 4;

    /**
     * Built with no initial value, so getValue() returns null until the first transition.
     */
    private MutableLiveData<Integer> state = new MutableLiveData<Integer>();
    /**
     * A plain field that no observer sees; it stays null until setControlsVisible is called.
     */
    private Boolean controlsVisible;

    public Boolean getControlsVisible() {
        return controlsVisible;
    }

    private MutableLiveData<Pair<VideoMetadata, AnalyticsListener.RequestParamsBuilder>> videoSelection = new
            MutableLiveData<>();
    private MutableLiveData<ChannelItem> currentChannel = new MutableLiveData<ChannelItem>();

    /**
     * Public and mutable; nothing in this class writes to it.
     */
    public MutableLiveData<Boolean> visibilityChanged = new MutableLiveData<>();

    public LiveData<Integer> getState() {
        return state;
    }

    public LiveData<ChannelItem> getCurrentChannel() {
        return currentChannel;
    }

    public LiveData<Pair<VideoMetadata, AnalyticsListener.RequestParamsBuilder>> getVideoSelection
            () {
        return videoSelection;
    }

    /**
     * Only CURRENT handles back, dropping to PEEK and returning true; every other state, null
     * included, returns false so the caller can handle back itself.
     */
    public boolean onBackPressed() {
        timber.log.Timber.v("onBackPressed");
        boolean isBackHandled = false;
        Integer value = state.getValue();
        if (STATE_CURRENT.equals(value)) {
            timber.log.Timber.v("Switching to 'peek' view");
            state.setValue(STATE_PEEK);
            isBackHandled = true;
        }
        return isBackHandled;
    }

    /**
     * Any state other than HIDDEN, null included, becomes HIDDEN; the check avoids sending HIDDEN
     * to observers again when already hidden.
     */
    public void onBrowseCurrentDismissed() {
        timber.log.Timber.v("onBrowseCurrentDismissed");
        Integer value = state.getValue();
        if (!STATE_HIDDEN.equals(value)) {
            timber.log.Timber.v("Hiding all controls");
            state.setValue(STATE_HIDDEN);
        }
    }

    /**
     * Sets HIDDEN without a check, so observers get HIDDEN even if the controls are already
     * hidden.
     */
    public void onChannelChanged() {
        timber.log.Timber.v("onChannelChanged");
        state.setValue(STATE_HIDDEN);
    }

    /**
     * A null item is ignored, so the last published channel stays current.
     */
    public void updateCurrentEvent(ChannelItem channelItem) {
        if (channelItem != null) {
            timber.log.Timber.v("onCurrentEventDataUpdated: %s", channelItem.getCurrentEvent());
            currentChannel.setValue(channelItem);
        }
    }

    /**
     * EXTENDED is left alone, so focusing the current view does not collapse the extended one;
     * HIDDEN, PEEK, PLAYBACK_SETTINGS or null move to CURRENT.
     */
    public void onCurrentFocused() {
        timber.log.Timber.v("onCurrentFocused");
        Integer value = state.getValue();
        if (STATE_CURRENT.equals(value)) {
            return;
        }

        if (STATE_EXTENDED.equals(value)) {
            return;
        }

        timber.log.Timber.v("Switching to 'current' view");
        state.setValue(STATE_CURRENT);
    }

    /**
     * Only EXTENDED steps back to CURRENT; a dismissal in any other state does nothing.
     */
    public void onExtendedDismissed() {
        timber.log.Timber.v("onExtendedDismissed");
        Integer value = state.getValue();
        if (!STATE_EXTENDED.equals(value)) {
            timber.log.Timber.v("not in extended state, ignoring");
            return;
        }

        timber.log.Timber.v("showing browse current");
        state.setValue(STATE_CURRENT);
    }

    public void onExtendedFocused() {
        timber.log.Timber.v("onExtendedFocused");
        Integer value = state.getValue();
        if (STATE_EXTENDED.equals(value)) {
            return;
        }

        timber.log.Timber.v("Switching to 'extended' view");
        state.setValue(STATE_EXTENDED);
    }

    /**
     * Each call publishes a new Pair, so observers are notified again even for the same arguments.
     */
    public void selectVideo(VideoMetadata videoMetadata, AnalyticsListener.RequestParamsBuilder requestParamsBuilder) {
        videoSelection.setValue(new Pair<VideoMetadata, AnalyticsListener.RequestParamsBuilder>
                (videoMetadata , requestParamsBuilder));
    }

    /**
     * Any state but HIDDEN, null included, goes to HIDDEN.
     */
    public void onPlaybackSettingsDismissed() {
        timber.log.Timber.v("onPlaybackSettingsDismissed");
        Integer value = state.getValue();
        if (STATE_HIDDEN.equals(value)) {
            return;
        }

        timber.log.Timber.v("showing no controls");
        state.setValue(STATE_HIDDEN);
    }

    public void onPlaybackSettingsFocused() {
        timber.log.Timber.v("onPlaybackSettingsFocused");
        Integer value = state.getValue();
        if (STATE_PLAYBACK_SETTINGS.equals(value)) {
            return;
        }

        timber.log.Timber.v("Switching to 'Playback Settings' view");
        state.setValue(STATE_PLAYBACK_SETTINGS);
    }

    /**
     * shown=true moves any state except PEEK to PEEK, including CURRENT and EXTENDED; shown=false
     * hides only from PEEK, so the deeper views stay when the controls report they are hidden.
     */
    public void onControlsShownChanged(boolean shown) {
        final Integer value = state.getValue();
        timber.log.Timber.v("Players controls shown: %s, current state: %s", shown, value);
        if (shown) {
            if (!STATE_PEEK.equals(value)) {
                timber.log.Timber.v("Showing peek");
                state.setValue(STATE_PEEK);
            } else {
                timber.log.Timber.v("Already in peek state. Ignoring.");
            }
        } else {
            if (STATE_PEEK.equals(value)) {
                timber.log.Timber.v("Showing no controls");
                state.setValue(STATE_HIDDEN);
            } else {
                timber.log.Timber.v("Not in a peek state. Ignoring.");
            }
        }
    }

    /**
     * Toggles only between HIDDEN and PEEK; a tap in CURRENT, EXTENDED, PLAYBACK_SETTINGS or with
     * no state yet changes nothing.
     */
    public void onSingleTap() {
        final Integer value = state.getValue();
        timber.log.Timber.v("onSingleTap, current state: %s", value);
        if (STATE_HIDDEN.equals(value)) {
            timber.log.Timber.v("showing peek");
            state.setValue(STATE_PEEK);
        } else if (STATE_PEEK.equals(value)) {
            timber.log.Timber.v("showing no controls");
            state.setValue(STATE_HIDDEN);
        }
    }

    public void setControlsVisible(Boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * Unlike onPlaybackSettingsFocused, this sets the state with no check, so it notifies
     * observers even when settings are already showing.
     */
    public void showPlaybackSettings() {
        timber.log.Timber.v("showPlaybackSettings");
        state.setValue(STATE_PLAYBACK_SETTINGS);
    }
}

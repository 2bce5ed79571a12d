package com.seltetor.now.android.viewmodels.splash;

/**
 * View model State class for Splash Screen
 * This state wraps the arbitrary result value.
 */
public class SplashViewModelState {

    /**
     * Splash Screen State Enum
     */
    public enum SplashState {
        VERSION_CHECK_PROGRESS, // version is checking
        FIRST_TIME_SYNC_CHECK_REQUEST, // first time sync check is requested
        REALM_CHECK_REQUEST, // realm cache check is requested
        LOGIN_CHECK_REQUEST, // login check is requested
        VERSION_CHECK_REQUEST, // version check is requested
        DATETIME_CHECK_REQUEST, // datetime check is requested
        PLAY_SERVICES_CHECK, // play services check begins
        PLAY_SERVICES_CHECK_UPDATE_REQUEST, // play services needs to update, and the update is requested
        PLAY_SERVICES_CHECK_ERROR_REQUEST, // play services check has error and re-try is requested
        PLAY_SERVICES_CHECK_DONE, // play services check is done, nothing more
        REALM_CHECK_DONE,
        LOGIN_CHECK_DONE,
        FIRST_TIME_SYNC_CHECK_DONE,
        VERSION_CHECK_DONE, // version check is done
        DATETIME_CHECK_DONE, // datetime check done

        PROFILE_CHECK_PROGRESS, // profile checking/profile loading
        PROFILE_EDIT_REQUEST, // editing profile is needed
        PROFILE_EDIT_DONE, // profile edit done
        PROFILE_CHECK_DONE,
        PROFILE_SELECTION_REQUEST, // profile selection activity needs to continue
        PROFILE_CHECK_ERROR,
        MENU_REFRESH_DONE, // menu is refreshed
        FLAGR_CHECK_DONE,
        FINISHED, // splash has successfully completed
        ANIMATION_CHECK_DONE,
        LOGIN_CHECK_REQUEST_POST_ANIMATION
    }

    /**
     * Splash Screen State
     */
    private SplashState state;
    /**
     * Arbitrary Result Value
     */
    private Object data;

    /**
     * Package-private, so states are built only inside this package. Nothing checks that data
     * suits the state, and data may be null.
     */
    SplashViewModelState(SplashState state, Object data) {
        this.state = state;
        this.data = data;
    }

    /**
     *
     * @return arbitrary result value
     */
    public Object getData() {
        // Untyped: the caller picks the cast, and nothing here ties the data's type to the current
        // state.
        return data;
    }

    /**
     *
     * @return splash screen state.
     */
    public SplashState getState() {
        return state;
    }

    @Override
    public String toString() {
        // Only the state is printed. Data is left out of the text.
        return "SplashViewModelState{" +
                "splashState='" + state + '\'' +
                '}';
    }
}

/*
 * Callbacks a ConnectView offers: progress, a user id, fetch, credential, login and network
 * errors, activation success or failure, a device-limit state, and device details with code and
 * URL.
 */
package com.seltetor.now.android.connect;

import com.seltetor.now.android.presentation.base.MvpView;

public interface ConnectView extends MvpView {
    void showDeviceLimitReached();

    void hideProgress();

    void showProgress();

    void showFetchError(String message);

    void showCredentialsInvalid();

    void showNetworkError();

    void showDeviceDetails(int errorCode, String description, String failingUrl);

    void showActivationSuccess();

    void showNotLoggedIn();

    void showActivationError(String message);

    void showCredentials(String userId);
}

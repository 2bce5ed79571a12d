/*
 * View contract for the activation presenter. It shows a code, a title, progress, error, retry,
 * empty and cancelled states, messages and warnings, and storage-limit details with a device
 * message and name.
 */
package com.seltetor.now.android.activation;

import com.seltetor.now.android.presentation.base.MvpView;

public interface ActivationView extends MvpView {
    void showCode(String pin);

    void showCancelled();

    void showTitle(String pin);

    void showProgress();

    void showError(String error);

    void showRetry();

    void showDetails(int storageLimitReachedFlags, String deviceMessageMd, String deviceName);

    void showEmpty();

    void showMessage(String message);

    void showWarning(String message);
}

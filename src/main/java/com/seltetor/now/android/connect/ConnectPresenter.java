package com.seltetor.now.android.connect;

import com.seltetor.now.android.presentation.base.MvpPresenter;

/**
 * Connect screen: shows the account credentials and activates a device with a PIN.
 */
public interface ConnectPresenter extends MvpPresenter<ConnectView> {

    void refresh();

    void fetchCredentials();

    void restart();

    void activateDevice(String pin,
                        String os,
                        String appName,
                        String applicationVersion);
}

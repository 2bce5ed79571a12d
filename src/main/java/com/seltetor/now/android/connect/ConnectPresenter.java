package com.seltetor.now.android.connect;

import com.seltetor.now.android.presentation.base.MvpPresenter;

/**
 * Connect screen: shows the account credentials and downloads files the web page offers.
 */
public interface ConnectPresenter extends MvpPresenter<ConnectView> {

    void refresh();

    void fetchCredentials();

    void restart();

    void activateDevice(String url,
                        String mimeType,
                        String contentDisposition,
                        String description);
}

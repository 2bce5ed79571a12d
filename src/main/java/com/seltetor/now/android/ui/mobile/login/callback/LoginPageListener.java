package com.seltetor.now.android.ui.mobile.login.callback;

/**
 * Told by the login web view client when a page starts, finishes or fails to load.
 */
public interface LoginPageListener {

    void onPageFinished(boolean unavailable);

    void onPageStarted();

    void onPageError(int errorCode, String description, String failingUrl);
}

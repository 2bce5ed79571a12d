package com.seltetor.now.android.ui.mobile.login.callback;

/**
 * Told by the login web view client how the sign-in redirect ended.
 */
public interface LoginCallback {

    void onSuccessfulAuthentication(String responseUrl);

    void onFailAuthentication(String errorCode, String errorDescription, String redirectUrl);
}

package com.seltetor.now.android.ui.mobile.login.callback;

/**
 * Told by the login web view client how the sign-in redirect ended.
 */
public interface LoginCallback {

    void onLoginError(String responseUrl);

    void onCredentialsSubmitted(String errorCode, String errorDescription, String redirectUrl);
}

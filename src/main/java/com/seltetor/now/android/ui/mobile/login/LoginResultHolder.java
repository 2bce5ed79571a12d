/*
 * Provides one eagerly created shared instance that receives login results and that waiting
 * threads lock on.
 */
package com.seltetor.now.android.ui.mobile.login;

public class LoginResultHolder {

    private static LoginResultHolder instance = new LoginResultHolder();

    private LoginResultHolder() {

    }

    public static LoginResultHolder getInstance() {
        return instance;
    }

    public void deliverResult(int resultCode) {

    }
}

package com.seltetor.now.android.api;

/**
 * getToken returns a bare String. clearToken gives no result to check.
 */
public interface TokenProvider {
    String getToken();

    void clearToken();
}

/*
 * Defines the stored login session: reading tokens, tracking id and username, setting and testing
 * the auto-logout and refresh flags, saving a user-info map, and clearing it.
 */
package com.velraro.android.connectlitecontrols.domain;

import java.util.Map;

public interface UserSession {
    String getTrackingId();

    String getPreferredUsername();

    void clearSession();

    void setAutoLogout(String autoLogout);

    boolean hasRefreshJwt();

    void setRefreshJwt(String refreshJWT);

    void saveUserInfo(Map<String, String> userInfo);

    String getAccessToken();

    boolean isOtpValid();

    boolean isLoggedIn();

    String getIdToken();

    void clearStorage();

    void clearOtpValid();

    boolean isAutoLogout();
}

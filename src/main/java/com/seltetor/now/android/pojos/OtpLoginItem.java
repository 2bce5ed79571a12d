/*
 * Carries the state of a one-time-password login: the entered code, the tokens and tracking id
 * that go with it, and an integer login state that starts at STATE_WAITING. toMap packs the two
 * tokens and the tracking id into string pairs. The OTP code and the state are not included.
 */
package com.seltetor.now.android.pojos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class OtpLoginItem {

    /**
     * The four states are the distinct integers 1 to 4. None of them is 0, so an int left at its
     * default never matches a state.
     */
    public static final int STATE_ERROR = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_CONNECTING = 4;

    /**
     * Source retention means the annotation is discarded after compilation. It has no effect at
     * runtime, and any int can still be passed to setLoginState.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LoginState {
    }

    private String idToken;
    private String authToken;
    private String trackingId;
    private String otpCode;
    private int loginState = STATE_WAITING;

    public String getAuthToken() {
        return authToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public int getLoginState() {
        return loginState;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setLoginState(@LoginState int loginState) {
        this.loginState = loginState;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Builds a fresh HashMap on each call. A null field is stored as a null value under its key,
     * because HashMap allows null values. authToken goes under the key "access_token".
     */
    public Map<String, String> toMap() {
        final Map<String, String> resultMap = new HashMap<>();
        resultMap.put("id_token", idToken);
        resultMap.put("access_token", authToken);
        resultMap.put("trackingId", trackingId);
        return resultMap;
    }
}

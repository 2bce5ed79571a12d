/*
 * Declares session operations: OTP login and status checks, access and refresh tokens, login
 * state, logout and credential confirmation. Most remote calls return RxJava 2 Singles.
 * getDeviceId and confirmCredentials are synchronous, though, and throw checked exceptions the
 * caller must catch, so they should not run where blocking matters.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.pojos.OtpDevice;
import com.seltetor.now.android.pojos.OtpLoginItem;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import io.reactivex.Single;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public interface SessionManager {
    void saveSession(int notificationId, String message, int iconId);

    Single<OtpLoginItem> submitOtpLogin(OtpLoginItem otpResponse);

    Single<com.seltetor.now.android.datastate.DataState<OtpLoginItem>> getOtpLoginStatus(String deviceId);

    Single<OtpDevice> getOtpDevice(String deviceId);

    String getAccessToken();

    boolean isLoggedIn();

    Single<Boolean> logout();

    String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException, NoSuchAlgorithmException;

    String getRefreshToken();

    void clearSession();

    ConfirmCredentialsResponse confirmCredentials(String password) throws IOException;

    Single<String> getUserIdObservable();
}

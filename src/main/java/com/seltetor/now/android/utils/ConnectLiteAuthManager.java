/*
 * Wraps a user session, a credentials store and an auth REST service behind one object. Identity,
 * login state and sign-out are read from or applied to the session, credential checks pass the
 * session's preferred username with the given password to the store, and token fetching builds a
 * lazy RxJava Single from the session and auth service.
 */
package com.seltetor.now.android.utils;

import com.velraro.android.connectlitecontrols.data.ConnectCredentialsApi;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;
import com.velraro.android.connectlitecontrols.domain.ConnectAuthRestService;
import com.velraro.android.connectlitecontrols.domain.UserSession;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Connect Auth Manager
 */
public class ConnectLiteAuthManager {
    private UserSession liteService;
    private ConnectCredentialsApi dataStore;
    private ConnectAuthRestService authService;

    public ConnectLiteAuthManager(UserSession liteService, ConnectCredentialsApi dataStore, ConnectAuthRestService authService) {
        this.liteService = liteService;
        this.dataStore = dataStore;
        this.authService = authService;
    }

    public ConfirmCredentialsResponse confirmCredentials(String decryptedPassword) throws IOException {
        return dataStore.confirmCredentials(liteService.getPreferredUsername(), decryptedPassword);
    }


    public io.reactivex.Single<String> fetchAuthToken() {
        // defer postpones building the Single until subscription, so each subscriber gets its own
        // new TokenRefreshOnSubscribe created from the current session and auth service.
        return io.reactivex.Single.defer(new Callable<io.reactivex.Single<String>>() {
            @Override
            public io.reactivex.Single<String> call() throws Exception {
                return io.reactivex.Single.create(new TokenRefreshOnSubscribe(liteService, authService));
            }
        });
    }

    public String getUserId() {
        return liteService.getTrackingId();
    }

    public String getAccessToken() {
        return liteService.getPreferredUsername();
    }

    public void resetConnection() {
        // The OTP flag is cleared only in a secure environment, but the refresh flag below is set
        // to the string "true" in every environment.
        if (EnvironmentHolder.getEnvironment().isSecure()) {
            liteService.clearOtpValid();
        }

        liteService.setRefreshJwt(Boolean.TRUE.toString());
    }

    public boolean isLoggedIn() {
        return liteService.isLoggedIn();
    }

    public void disconnect() {
        liteService.clearSession();
    }

    /** The account's tracking id, which analytics reports as its base36 id. */
    public String getBase36Id() {
        return getUserId();
    }
}

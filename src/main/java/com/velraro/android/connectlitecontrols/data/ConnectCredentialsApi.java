package com.velraro.android.connectlitecontrols.data;

import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;

import java.io.IOException;

/**
 * Checks a user name and password against the Connect service.
 */
public interface ConnectCredentialsApi {

    ConfirmCredentialsResponse confirmCredentials(String user, String password) throws IOException;
}

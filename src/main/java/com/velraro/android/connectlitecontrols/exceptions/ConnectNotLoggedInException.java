package com.velraro.android.connectlitecontrols.exceptions;

public class ConnectNotLoggedInException extends RuntimeException {
    public ConnectNotLoggedInException(String message) {
        super(message);
    }
}

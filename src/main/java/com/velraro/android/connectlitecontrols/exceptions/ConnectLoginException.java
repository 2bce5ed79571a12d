package com.velraro.android.connectlitecontrols.exceptions;

public class ConnectLoginException extends RuntimeException {
    public ConnectLoginException(String message) {
        super(message);
    }
}

package com.huawei.agconnect.applinking;

/**
 * Failure of an App Linking call, with the library's or the server's result code.
 */
public class AppLinkingException extends Exception {
    private final int code;

    public AppLinkingException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}

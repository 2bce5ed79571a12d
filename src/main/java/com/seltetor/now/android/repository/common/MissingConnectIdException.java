package com.seltetor.now.android.repository.common;

public class MissingConnectIdException extends RuntimeException {
    public MissingConnectIdException() {
    }
}

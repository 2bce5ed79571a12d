package com.seltetor.now.android.repository.common;

public class DeviceRegisteredToAnotherUserException extends RuntimeException {
    public DeviceRegisteredToAnotherUserException() {
    }
}

package com.seltetor.now.android.pojos;

/**
 * Outcome of a TV code verification: the device id, or an empty id and the server's message.
 */
public class OtpDevice {
    private final String id;
    private final String message;

    public OtpDevice(String id, String message) {
        this.id = id;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}

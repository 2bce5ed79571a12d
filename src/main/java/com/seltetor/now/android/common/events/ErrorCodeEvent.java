/*
 * EventBus event carrying one integer code, fixed at construction.
 */
package com.seltetor.now.android.common.events;

public class ErrorCodeEvent implements EventBus.Event {
    private final int code;

    public ErrorCodeEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

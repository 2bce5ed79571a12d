package com.seltetor.now.android.presentation.player.concurrency;

public class ConcurrencyException extends RuntimeException {
    public ConcurrencyException(Throwable cause) {
        super(cause);
    }
}

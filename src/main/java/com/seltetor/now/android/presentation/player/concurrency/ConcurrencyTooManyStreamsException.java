package com.seltetor.now.android.presentation.player.concurrency;

public class ConcurrencyTooManyStreamsException extends RuntimeException {
    public ConcurrencyTooManyStreamsException() {
    }
}

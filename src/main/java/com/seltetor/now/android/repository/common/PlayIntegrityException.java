package com.seltetor.now.android.repository.common;

public class PlayIntegrityException extends RuntimeException {
    public PlayIntegrityException() {
    }
}

package com.seltetor.now.android.repository.common;

public class DrmInitialisationException extends RuntimeException {
    public DrmInitialisationException() {
    }
}

package com.seltetor.now.android.repository.common;

public class UserNotEligibileException extends RuntimeException {
    public UserNotEligibileException() {
    }
}

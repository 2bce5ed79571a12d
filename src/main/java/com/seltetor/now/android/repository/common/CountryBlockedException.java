package com.seltetor.now.android.repository.common;

public class CountryBlockedException extends RuntimeException {
    public CountryBlockedException() {
    }
}

package com.seltetor.now.android.model;

public final class R {
    private R() {
    }
}

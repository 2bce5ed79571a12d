/*
 * Three outcomes a load can have: it succeeded, is still running or failed.
 */
package com.seltetor.now.android.ui.mobile.loadstate;

public enum LoadState {
    SUCCESS,
    LOADING,
    ERROR
}

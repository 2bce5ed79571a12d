/*
 * Timber tree that sends log messages at info level and above to Crashlytics as log lines. It
 * records any attached throwable as an exception, except host, timeout and SSL failures that
 * happen while the device is offline.
 */
package com.seltetor.now.android.logging;

import android.content.Context;
import android.util.Log;

import com.seltetor.now.android.common.network.NetworkUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class CrashlyticsTree extends timber.log.Timber.Tree {

    private Context context;

    public CrashlyticsTree(Context context) {
        // Keeps the application context rather than the one passed in, for the connectivity check.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return;
        }

        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.log(message);

        if (throwable == null) {
            return;
        }
        // Connectivity is checked when the log call is made, not when the error happened.
        boolean networkState = NetworkUtils.isConnected(context);
        boolean crashable = throwable instanceof UnknownHostException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof SSLException;

        // Network errors while offline are not reported
        if (crashable && !networkState) {
            return;
        }

        firebaseCrashlytics.recordException(throwable);
    }
}

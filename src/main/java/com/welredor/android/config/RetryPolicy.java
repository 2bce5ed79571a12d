/*
 * Decides whether a failure is worth retrying: any IOException is, an HttpException only when
 * HttpErrorLogger.isServerError accepts its status code, and anything else, including null, is
 * not.
 */
package com.welredor.android.config;

import com.welredor.android.storage.HttpErrorLogger;

import java.io.IOException;

import retrofit2.HttpException;

public final class RetryPolicy {

    public static final boolean isRetryable(Throwable throwable) {
        return isRetryableThrowable(throwable);
    }

    private static final boolean isRetryableThrowable(Throwable throwable) {
        if (throwable instanceof IOException) {
            return true;
        } else if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            return HttpErrorLogger.isServerError(code);
        }
        return false;
    }
}

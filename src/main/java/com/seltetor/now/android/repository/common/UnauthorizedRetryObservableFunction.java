/*
 * RxJava 2 Observable counterpart of RetryOnAuthErrorFunction, for retryWhen on Observables. Only
 * HttpException errors are considered, and their status goes to decideRetry. A 401 or 1200 clears
 * the session and retries. Another status retries without clearing while a refresh JWT is stored;
 * otherwise the error is emitted to stop. Retries are counted per instance, never reset, and
 * limited to two by default.
 */
package com.seltetor.now.android.repository.common;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.velraro.android.connectlitecontrols.domain.UserSession;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import timber.log.Timber;

import retrofit2.HttpException;

public class UnauthorizedRetryObservableFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    /**
     * Shared by both retry branches and only ever incremented.
     */
    private int retryCount = 0;
    private SessionManager sessionManager;
    private AnalyticsListener errorReporter = AppComponents.getAppManager().getAnalyticsListener();
    private UserSession connectLiteChecker = new SharedPreferencesUserSession(AppComponents.getAppManager().getContext());

    public UnauthorizedRetryObservableFunction(SessionManager sessionManager) {
        this(sessionManager, 2);
    }

    /**
     * A maxRetries of 0 disables retrying, because the count check fails on the first error and
     * the error is emitted at once.
     */
    public UnauthorizedRetryObservableFunction(SessionManager sessionManager, int maxRetries) {
        this.sessionManager = sessionManager;
        this.maxRetries = maxRetries;
    }

    // Retries after clearing the session on auth failures, or when a refresh token is available
    private Observable<?> decideRetry(final int errorCode, Throwable throwable) {
        // Example with the default limit: three consecutive 401s give retry, retry, then the third
        // 401 goes downstream.
        if (retryCount < maxRetries) {
            if (errorCode == 401 || errorCode == 1200) {
                retryCount++;
                // Cleared before emitting the retry signal, so the resubscribed source starts from
                // a cleared session.
                sessionManager.clearSession();
                Timber.d("call: HttpUnauthorizedRetryObservableChecker: retryCount: %d", retryCount);
                return Observable.just(true);
            } else if (connectLiteChecker != null && connectLiteChecker.hasRefreshJwt()) {
                retryCount++;
                Timber.d("call: HttpUnauthorizedRetryObservableChecker other than 401 and 1200: retryCount: %d", retryCount);
                return Observable.just(true);
            }
        }
        return Observable.error(throwable);
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
        // Each HttpException is reported to analytics before the retry decision.
        return observable.flatMap((error) -> {
            if (error instanceof HttpException) {
                HttpException httpException = (HttpException) error;
                errorReporter.onHttpError(httpException);
                return decideRetry(httpException.code(), error);
            }
            // Non-HTTP errors are never retried and pass through unchanged.
            return Observable.error(error);
        });
    }
}

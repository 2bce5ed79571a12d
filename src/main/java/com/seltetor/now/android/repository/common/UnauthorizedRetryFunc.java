/*
 * Deprecated RxJava 1 retryWhen function with the same retry rule as RetryOnAuthErrorFunction, but
 * only for HttpException. A 401 or 1200 status clears the session and retries. Any other status
 * retries only while a refresh JWT is stored, and both paths share a per-instance limit of two
 * retries. Every other throwable is passed through unchanged.
 */
package com.seltetor.now.android.repository.common;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.velraro.android.connectlitecontrols.domain.UserSession;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;

@Deprecated
public class UnauthorizedRetryFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    /**
     * Starts at zero and is never reset, so an instance allows two retries over its whole
     * lifetime; a failing call runs at most three times.
     */
    private int retryCount;
    private SessionManager sessionManager;
    private AnalyticsListener errorReporter = AppComponents.getAppManager().getAnalyticsListener();
    /**
     * Created from the app context at construction, so AppComponents must be ready before this
     * function is built.
     */
    private UserSession connectLiteChecker = new SharedPreferencesUserSession(AppComponents.getAppManager().getContext());

    public UnauthorizedRetryFunc(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
        this.maxRetries = 2;
    }

    // Retries after clearing the session on auth failures, or when a refresh token is available
    private Observable<?> decideRetry(final int errorCode, Throwable throwable) {
        // Example: a 403 with no refresh JWT stored fails at once; with one stored, it retries
        // until the count reaches two.
        if (retryCount < maxRetries) {
            if (errorCode == 401 || errorCode == 1200) {
                retryCount++;
                sessionManager.clearSession();
                return Observable.just(true);
            } else if (connectLiteChecker != null && connectLiteChecker.hasRefreshJwt()) {
                retryCount++;
                return Observable.just(true);
            }
        }
        return Observable.error(throwable);
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> observable) {
        // Each HttpException is reported to analytics before the decision, whether or not a retry
        // follows.
        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    HttpException httpException = (HttpException) throwable;
                    errorReporter.onHttpError(httpException);
                    return decideRetry(httpException.code(), throwable);
                }
                // Non-HTTP failures, including network errors, end the chain without a retry.
                return Observable.error(throwable);
            }
        });
    }
}

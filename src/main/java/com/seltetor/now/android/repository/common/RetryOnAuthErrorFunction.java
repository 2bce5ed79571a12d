/*
 * Decides, for RxJava 2 retryWhen on a Single or Flowable, whether a failed request is
 * resubscribed. Each error is reduced to a code: the HTTP status, or the code of a ProfileError or
 * WatchlistError. decideRetry then emits true to retry, or the error to stop. The retry counter
 * lives in the instance and is never reset, so one instance caps retries across everything it
 * serves; WatchlistRepositoryImpl creates one per call.
 */
package com.seltetor.now.android.repository.common;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.model.profiles.WatchlistError;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.velraro.android.connectlitecontrols.domain.UserSession;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import timber.log.Timber;

import retrofit2.HttpException;

public class RetryOnAuthErrorFunction implements Function<Flowable<? extends Throwable>, Publisher<?>> {

    /**
     * Defaults to 2 through the one-argument constructor; with 2, a failing call runs at most
     * three times.
     */
    private final int maxRetries;
    /**
     * Only ever incremented, by both retry branches.
     */
    private int retryCount = 0;
    private SessionManager sessionManager;
    /**
     * Both collaborators are fetched from AppComponents at construction, so the app manager and
     * its context must already exist when an instance is built.
     */
    private AnalyticsListener errorReporter = AppComponents.getAppManager().getAnalyticsListener();
    private UserSession connectLiteChecker = new SharedPreferencesUserSession(AppComponents.getAppManager().getContext());

    public RetryOnAuthErrorFunction(SessionManager sessionManager) {
        this(sessionManager, 2);
    }

    public RetryOnAuthErrorFunction(SessionManager sessionManager, int maxRetries) {
        this.sessionManager = sessionManager;
        this.maxRetries = maxRetries;
    }

    // Retries after clearing the session on auth failures, or when a refresh token is available
    private Publisher<?> decideRetry(final int errorCode, Throwable throwable) {
        // Both branches count against one limit. Example with maxRetries 2: a 401, then a 500 with
        // a refresh JWT stored, then another 401 give retry, retry, then that last 401 is emitted
        // as the error.
        if (retryCount < maxRetries) {
            // Code 1200 is treated exactly like HTTP 401, so a ProfileError or WatchlistError
            // carrying it also clears the session.
            if (errorCode == 401 || errorCode == 1200) {
                retryCount++;
                // The session is cleared before the retry signal is emitted, so the resubscribed
                // chain starts from a cleared session.
                sessionManager.clearSession();
                Timber.d("call: HttpUnauthorizedRetryChecker2: retryCount: %d", retryCount);
                return Flowable.just(true);
            } else if (connectLiteChecker != null && connectLiteChecker.hasRefreshJwt()) {
                retryCount++;
                Timber.d("call: HttpUnauthorizedRetryChecker2 other than 401 and 1200: retryCount: %d", retryCount);
                return Flowable.just(true);
            }
        }
        // Emitting the error ends retryWhen, which passes this throwable downstream.
        return Flowable.error(throwable);
    }

    @Override
    public Publisher<?> apply(Flowable<? extends Throwable> observable) throws Exception {
        // Each error is handled as it arrives. Emitting true resubscribes the source; an error
        // terminates the whole chain.
        return observable.flatMap(error -> {
            if (error instanceof HttpException) {
                HttpException httpException = (HttpException) error;
                // Only HttpException errors are reported to analytics; ProfileError and
                // WatchlistError go straight to the decision.
                errorReporter.onHttpError(httpException);
                return decideRetry(httpException.code(), error);
            } else if (error instanceof ProfileError){
                final ProfileError errorToCheck = (ProfileError) error;
                return decideRetry(errorToCheck.getErrorCode(), error);
            } else if (error instanceof WatchlistError){
                final WatchlistError errorToCheck = (WatchlistError) error;
                return decideRetry(errorToCheck.getErrorCode(), error);
            }
            // Any other throwable, such as a network IOException, is passed on without a retry.
            return Flowable.error(error);
        });
    }
}

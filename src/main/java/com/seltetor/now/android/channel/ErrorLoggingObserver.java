/*
 * A base observer for subclasses that supply onNext; completion and errors are only logged at
 * error level through Timber and are not rethrown.
 */
package com.seltetor.now.android.channel;

public abstract class ErrorLoggingObserver<T> extends io.reactivex.observers.DisposableObserver<T> {
    @Override
    public void onComplete() {
        timber.log.Timber.e("onComplete in RxObserver, shouldn't happen...");
    }

    @Override
    public void onError(Throwable e) {
        timber.log.Timber.e(e, "onError in RxObserver, shouldn't happen...");
    }
}

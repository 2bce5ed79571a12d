/*
 * Logs the current user out when an attached view asks, first waiting for stored downloads to be
 * flushed when the device-info service does not report downloads as disabled. logout() checks the
 * view and login state and shows progress. It then either calls doLogout() directly or waits on
 * the event bus for one BooleanStateAlt event before calling downloadRepository.flush(); that
 * event, a bus error or a 10 second timeout all lead to doLogout(). doLogout() runs the session
 * logout on a background scheduler and reports the result on the main thread, hiding progress in
 * both outcomes. RxJava 1 and RxJava 2 types are mixed, with RxJavaInterop bridging the session
 * call.
 */
package com.seltetor.now.android.presentation.settings.logout;

import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.BooleanStateAlt;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.presentation.base.BasePresenter;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogoutPresenter extends BasePresenter<LogoutContract.View> implements LogoutContract.Presenter {

    /**
     * Used twice: isLoggedIn() guards the flow and logout() performs it.
     */
    private final SessionManager loginRepository;
    private final DownloadStore downloadRepository;

    public LogoutPresenter(SessionManager loginRepository, DownloadStore downloadRepository) {
        this.loginRepository = loginRepository;
        this.downloadRepository = downloadRepository;
    }


    /**
     * Reached from three places in logout(): the direct branch, the bus event, and the bus error
     * or timeout; it assumes progress is already showing. The RxJava 2 Single from logout() is
     * turned into an RxJava 1 Single so it fits the SingleSubscriber and addSubscription used
     * here.
     */
    private void doLogout() {
        Timber.d("logout started");

        addSubscription(hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(loginRepository.logout())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // The view is looked up again when the result arrives, so if getView()
                        // returns null by then the outcome is dropped without a callback.
                        LogoutContract.View view = getView();
                        if (view != null) {
                            view.showProgress(false);
                            view.onLogoutFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        // The Boolean result is not inspected: any successful emission, true or
                        // false, is reported as a success.
                        LogoutContract.View view = getView();
                        if (view != null) {
                            view.showProgress(false);
                            view.onLogoutSuccess();
                        }
                    }
                }));

    }

    @Override
    public void logout() {
        // Without a view there is nothing to report to, so the request is dropped before the login
        // state is checked.
        LogoutContract.View view = getView();
        if (view == null) {
            return;
        }

        if (!loginRepository.isLoggedIn()) {
            view.showNotLoggedInMessage();
            return;
        }

        // Shown before either branch; only the callbacks in doLogout() hide it again.
        view.showProgress(true);

        // The observer is registered before flush() is called, so an event posted while flush()
        // runs still reaches it. When downloads are reported disabled, the wait and flush are
        // skipped and logout starts at once.
        if (!app.network.di.AnalyticsConfigHolder.getDeviceInfoServiceApi().isDownloadsAppDisabled()) {

            // wait until the downloads have been removed (or the wait times out), then log out
            addDisposable(EventBus.getInstance().ofType(BooleanStateAlt.class)
                    .take(1)
                    .timeout(10, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new ErrorLoggingObserver<BooleanStateAlt>() {

                        // Covers the 10 second timeout as well as bus errors. Because of take(1),
                        // at most one of onNext or onError fires, so doLogout() runs once from
                        // this observer.
                        @Override
                        public void onError(Throwable t) {
                            Timber.e(t, "Removing downloads on logout: onError (imeout or some other error - just ignore and continue logout)");

                            // continue the logout anyway, the user is still waiting on the progress indicator
                            doLogout();
                        }

                        @Override
                        public void onNext(BooleanStateAlt booleanStateAlt) {
                            Timber.d("Removing downloads on logout: completed");

                            // The event's value is not checked, and take(1) completes the stream
                            // after it, so later BooleanStateAlt posts do not start a second
                            // logout.
                            doLogout();
                        }
                    }));

            // remove all downloads from storage
            downloadRepository.flush();
        }
        else {
            doLogout();
        }
    }



}

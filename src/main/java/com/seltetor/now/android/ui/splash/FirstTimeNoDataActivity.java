/*
 * Keeps a first-run loading screen up until two things have happened, then closes it with
 * RESULT_OK. The two things are an attempt to install the security provider (success and failure
 * both count) and a non-empty channel genre list from the menu repository. The two boolean flags
 * are the shared state: each callback sets one flag and calls finishIfReady, which finishes only
 * when both are set. onResume starts the work and onPause cancels the repository subscription. An
 * empty or failed load shows the retry panel, whose button starts the work again, and credential
 * or not-logged-in errors open the login screen instead.
 */
package com.seltetor.now.android.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.note.stopwatch.R;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import app.channel.model.ChannelMetadata;

public class FirstTimeNoDataActivity extends BaseActivity {

    /**
     * Both completion flags are only ever set to true, never reset, so once both are set any later
     * finishIfReady call closes the screen.
     */
    private boolean menusLoaded = false;
    private View progressBar;
    private ErrorPanel retryView;
    private View preparingView;
    /**
     * Kept so the repository stream can be cancelled on pause and before each new subscription;
     * unsubscribeMenus resets it to null.
     */
    private Subscription menuSubscription = null;
    private boolean syncFinished = false;

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_no_data);
        View retryContentView = findViewById(R.id.retry_screen);
        retryView = new ErrorPanel(retryContentView);
        retryView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the panel back into its loading state and shows the progress views before
                // the work restarts.
                showRetry(false);
                loadMenus();
            }
        });

        progressBar = findViewById(R.id.activity_first_time_progressbar);
        preparingView = findViewById(R.id.activity_first_time_preparing);

        // Starts in the loading view; the loading itself begins in onResume, which runs after
        // onCreate.
        showRetry(false);
    }

    private void unsubscribeMenus() {
        if (menuSubscription != null) {
            menuSubscription.unsubscribe();
            menuSubscription = null;
        }
    }

    // Closes the screen once both the menus and the sync have completed.
    private boolean finishIfReady() {
        // Runs on every call, finishing or not, so the panel leaves its loading state whenever
        // either callback reports.
        retryView.setLoading(false);
        if (menusLoaded && syncFinished) {
            setResult(RESULT_OK);
            finish();
            // The true result tells onResume the screen is closing, so it starts no new load.
            return true;
        }
        return false;
    }

    private void loadMenus() {
        timber.log.Timber.d("rescheduleSync called.");
        // The provider install is requested again on every loadMenus call, including retries and
        // each resume; a failed install still marks this step done, so it never holds the screen
        // open.
        com.google.android.gms.security.ProviderInstaller.installIfNeededAsync(this,
                new com.google.android.gms.security.ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        syncFinished = true;
                        finishIfReady();
                    }

                    @Override
                    public void onProviderInstallFailed(int resultCode, Intent data) {
                        syncFinished = true;
                        finishIfReady();
                    }
                });

        // When a non-empty list has already arrived, only the provider step is re-run, for example
        // when the screen resumes before that step has reported.
        if (!menusLoaded) {
            menuSubscription = AppComponents.getAppManager().getMenuRepository()
                    .getChannelGenreStream()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ChannelMetadata>>() {

                        @Override
                        public void onNext(List<ChannelMetadata> channelMetadatas) {
                            timber.log.Timber.d("getMenus - onNext: %s", channelMetadatas);
                            // Empty lists are ignored, so the screen keeps waiting for a later
                            // emission or for completion.
                            if (!channelMetadatas.isEmpty()) {
                                menusLoaded = true;
                                finishIfReady();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            timber.log.Timber.d("getMenus - onCompleted");
                            // The stream ended without any non-empty list, so the user is offered
                            // a retry.
                            if (!menusLoaded) {
                                showRetry(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            timber.log.Timber.e(e, "getmenus - Error occurred while getting menus");
                            // Authentication errors send the user to login without showing the
                            // retry panel; all other errors fill the panel through ErrorHandler.
                            if (e instanceof CredentialsInvalidException || e instanceof ConnectNotLoggedInException) {
                                AppComponents.getAppManager().getNavigator(FirstTimeNoDataActivity.this).openLogin(FirstTimeNoDataActivity.this);
                            } else {
                                ErrorHandler.applyErrorPanel(FirstTimeNoDataActivity.this, e, retryView);
                                showRetry(true);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        // Stops stream callbacks from reaching the views while the screen is paused; onResume
        // subscribes again.
        unsubscribeMenus();
        super.onPause();
        StartAppAd.showAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any leftover subscription first, so two subscriptions never run at the same time
        // after a resume.
        unsubscribeMenus();
        if (!finishIfReady()) {
            loadMenus();
        }
    }

    private void setLoadingVisibility(int visibility) {
        progressBar.setVisibility(visibility);
        preparingView.setVisibility(visibility);
    }

    /**
     * Switches between two exclusive views: the error panel with its retry button, or the progress
     * bar and preparing text.
     */
    private void showRetry(boolean show) {
        if (show) {
            retryView.setLoading(false);
            retryView.showError();
            setLoadingVisibility(View.GONE);

        } else {
            retryView.setLoading(true);
            retryView.hide();
            setLoadingVisibility(View.VISIBLE);
        }
    }
}

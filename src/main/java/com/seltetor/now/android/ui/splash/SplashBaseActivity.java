/*
 * Provides the shared base for splash screens: the layout with its Lottie animation, a
 * NavigationRouter, the StartupViewModel and a lazily built GodzillaViewModel. onCreate reads an
 * optional deep-link flag and checks whether the session is logged in, scheduling a menu sync if
 * so. The handler methods are called by subclasses for each startup state. Each handler either
 * shows a dialog or notification, or opens another screen with a request code. onActivityResult
 * maps those request codes (5432, 5433, 5434, 2, 3, 4) back to StartupViewModel callbacks, so the
 * view model can move to its next state.
 */
package com.seltetor.now.android.ui.splash;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.repository.worker.WorkScheduler;
import com.seltetor.now.android.ui.leanback.TvDateMessageActivity;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.NavigationRouter;
import com.seltetor.now.android.viewmodels.godzilla.GodzillaViewModel;
import com.seltetor.now.android.viewmodels.splash.SplashViewModelState;
import com.seltetor.now.android.viewmodels.splash.StartupViewModel;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.note.stopwatch.R;
import com.startapp.sdk.adsbase.StartAppAd;

import kotlin.Lazy;
import app.network.di.NetworkModule;

public abstract class SplashBaseActivity extends AppCompatActivity {

    /**
     * A fixed ID means a repeated date/time notification replaces the earlier one instead of
     * stacking.
     */
    protected static final int NOTIFICATION_ID = -1415953277;

    /**
     * Shared by the clear-data and Play Services dialogs, and dismissed in onDestroy.
     */
    protected DialogHelper dialogHelper = new DialogHelper();
    protected StartupViewModel stateViewModel;
    protected NavigationRouter navigator;
    /**
     * Package-private so SplashActivity can reach it. It is built on the first getValue through a
     * Koin view model factory scoped to this activity.
     */
    Lazy<GodzillaViewModel> godzillaViewModelProvider;
    public LottieAnimationView animationView;

    protected boolean loggedIn;
    /**
     * The only dialog that dismissDialog acts on; showVersionCheck creates a new one on each call.
     */
    private Dialog versionDialog;
    /**
     * When true and the user is logged in, checkLoginOrExit returns RESULT_OK to the caller
     * instead of opening home.
     */
    protected boolean deepLinkFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catch_up_splash);
        animationView = findViewById(R.id.animationView);
        DeviceInfoServiceApi deviceInfoServiceApi = NetworkModule.AnalyticsConfigHolder.getDeviceInfoServiceApi();
        this.navigator = new NavigationRouter(this, deviceInfoServiceApi, getSupportFragmentManager());
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, the flag keeps its false default.
            if (intent.hasExtra("is_deep_link_flag")) {
                deepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);
            }
        }
        // ViewModelProvider returns the same instance across configuration changes, so the startup
        // state survives a rotation.
        this.stateViewModel = new ViewModelProvider(this).get(StartupViewModel.class);
        this.godzillaViewModelProvider = kotlin.LazyKt.lazy(() -> new ViewModelProvider(this, org.koin.androidx.viewmodel.ext.android.GetViewModelFactoryKt.getViewModelFactory(() -> org.koin.androidx.viewmodel.ViewModelOwner.Companion.from(this, this), kotlin.jvm.JvmClassMappingKt.getKotlinClass(GodzillaViewModel.class), null, null, null, org.koin.android.ext.android.AndroidKoinScopeExtKt.getKoinScope(this))).get(GodzillaViewModel.class));
        this.loggedIn = AppComponents.getAppManager().getSession().isLoggedIn();
        // The login state is read once at creation, and the menu sync is only scheduled for a
        // logged-in session.
        if (loggedIn) {
            WorkScheduler.Companion.scheduleMenuSync();
        }
    }

    @Override
    protected void onDestroy() {
        // Both the helper's dialog and the version dialog are closed before super.onDestroy, so
        // neither outlives the window.
        this.dialogHelper.dismissDialog();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartAppAd.showAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void showLoginScreen() {
        navigator.openLogin(this);
    }

    // Passes the state on right away, or once the running animation has reached its end.
    protected void proceedAfterAnimation(SplashViewModelState.SplashState state) {
        // If the animation is not running, the state is reported at once. Otherwise the listener
        // below runs on every frame and reports only when the animated fraction is exactly 1, the
        // final frame.
        if (!animationView.isAnimating()) {
            timber.log.Timber.d("Animation Status not animating");
            stateViewModel.onAnimationComplete(state);
        } else {
            animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedFraction() == 1) {
                        timber.log.Timber.d("Animation complete");
                        stateViewModel.onAnimationComplete(state);
                    }
                }
            });
        }
    }

    protected void dismissDialog() {
        Dialog dialog = this.versionDialog;
        if (dialog != null && dialog.isShowing()) {
            this.versionDialog.dismiss();
        }
    }

    protected DialogInterface.OnCancelListener createCancelListener(boolean force) {
        return new DialogInterface.OnCancelListener() {
            // Captures force at creation, so each listener keeps the mandatory or optional mode of
            // the dialog it was made for.
            private boolean finishOnCancel = force;

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissDialog();
                // Backing out of a mandatory update closes the app, while an optional one is
                // treated like pressing "later".
                if (finishOnCancel) {
                    finish();
                } else {
                    stateViewModel.onVersionUpdateSkipped();
                }
            }
        };
    }

    /**
     * Bound to the "later" button of an optional update, and lets startup continue past the
     * version check.
     */
    protected View.OnClickListener createRetryListener() {
        return v -> {
            dismissDialog();
            stateViewModel.onVersionUpdateSkipped();
        };
    }

    /**
     * The splash finishes after sending the user to the store, so startup does not go on with the
     * old version.
     */
    protected View.OnClickListener createUpdateListener() {
        return v -> {
            dismissDialog();
            openPlayStore();
            finish();
        };
    }

    protected abstract void openPlayStore();

    protected void showErrorAndExit(String error) {
        timber.log.Timber.e(error);
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        finish();
    }

    protected void showClearDataError() {
        // The dialog cannot be cancelled, and its one button asks the view model to clear app
        // data.
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> stateViewModel.onClearAppData();

        String title = getString(R.string.error_generic_title);
        String message = getString(R.string.error_clear_app_data_request);
        dialogHelper.showDialog(this, title, message, false, getString(R.string.ok), listener, null, null, null, null);
    }

    protected void requestPlayServicesResolution() {
        // Request code 5434 returns to onActivityResult, which calls onFirstTimeDone whatever the
        // result.
        navigator.openFirstTimeNoData(this, 5434);
    }

    protected void checkLoginOrExit() {
        // A deep-link launch with a live session returns RESULT_OK to the caller; every other case
        // opens home. The splash finishes in both branches.
        if ((deepLinkFlag && AppComponents.getAppManager().getSession().isLoggedIn())) {
            setResult(RESULT_OK);
            finish();
        } else {
            navigator.openHome();
            finish();
        }

    }

    protected void handleDateTimeCheck(boolean setDateViaNotification) {
        if (setDateViaNotification) {
            // Request code 5433 leads to onDateTimeNotificationDisplayed, the same callback the
            // notification branch calls directly.
            startActivityForResult(new Intent(this, TvDateMessageActivity.class), 5433);
        } else {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification manager the method returns before telling the view model, so
            // the state machine does not advance from here.
            if (notificationManager == null) {
                timber.log.Timber.e("Notification manager missing...");
                return;
            }

            Intent dateIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for request code 1 with this
            // intent, and FLAG_IMMUTABLE is required when targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    1, dateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, getString(R.string.channel_default_id))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getResources().getString(R.string.time_date_title))
                            .setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(getResources().getString(R.string.time_date_message));
            builder.setStyle(style);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            // Startup goes on right after posting; it does not wait for the user to open the
            // notification.
            stateViewModel.onDateTimeNotificationDisplayed();
        }
    }

    protected void showVersionCheck() {
        AppPreferences appPreferences = NetworkModule.AnalyticsConfigHolder.getAppPreferences();
        String versionStatus = appPreferences.getVersionStatus();
        // Precondition: this is only reached when the stored status is not CURRENT, and it throws
        // otherwise.
        if (versionStatus.equalsIgnoreCase("CURRENT")) {
            throw new IllegalStateException("No version to update? Please check your code.");
        }

        // HARD makes the update mandatory; any other non-CURRENT status is treated as optional.
        boolean showingMandatoryUpdate = versionStatus.equalsIgnoreCase("HARD");
        String title = appPreferences.getVersionStatusMessage();
        // The message view is filled with the stored support URL value.
        String message = appPreferences.getSupportUrl();
        boolean isAtv = NetworkModule.AnalyticsConfigHolder.getDeviceInfoServiceApi().isAndroidTv();

        // The fullscreen theme covers the splash for as long as the dialog is up.
        versionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        versionDialog.setContentView(isAtv ? R.layout.version_check_dialog_tv : R.layout.version_check_dialog);

        TextView titleView = (TextView) versionDialog.findViewById(R.id.title);
        TextView messageView = (TextView) versionDialog.findViewById(R.id.message);
        final Button update = (Button) versionDialog.findViewById(R.id.update);
        final Button later = (Button) versionDialog.findViewById(R.id.later);

        titleView.setText(title);
        messageView.setText(message);

        // A mandatory update hides "later" and removes its listener, leaving update or cancel as
        // the only choices.
        later.setVisibility(showingMandatoryUpdate ? View.GONE : View.VISIBLE);
        later.setOnClickListener(showingMandatoryUpdate ? null : createRetryListener());

        update.setOnClickListener(createUpdateListener());

        // The mandatory flag decides whether cancelling closes the app or skips the update.
        versionDialog.setOnCancelListener(createCancelListener(showingMandatoryUpdate));

        // On TV, focus goes to the update button so a D-pad can act on it right away.
        if (isAtv) {
            update.requestFocus();
        }

        if (!versionDialog.isShowing()) {
            versionDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        timber.log.Timber.v("requestCode: %s, resultCode: %s", requestCode, resultCode);
        String error;
        // Request codes not listed here are ignored. Within 5432, only RESULT_OK, RESULT_CANCELED
        // and 2 are handled.
        switch (requestCode) {
            case 5432:
                switch (resultCode) {
                    case RESULT_OK:
                        timber.log.Timber.i("STATE_LOGIN_SUCCESS");
                        stateViewModel.onLoggedIn();
                        break;

                    case RESULT_CANCELED:
                        timber.log.Timber.i("STATE_LOGIN_CANCELLED");
                        finish();
                        break;

                    // Result code 2 marks a failed login; the "error" extra, when present, is put
                    // into the message, and the app then closes.
                    case 2:
                        timber.log.Timber.i("STATE_LOGIN_ERROR");
                        if (data != null) {
                            error = data.getStringExtra("error");
                            showErrorAndExit(getString(R.string.login_error_with_error_code, error));
                        } else {
                            showErrorAndExit(getString(R.string.login_error));
                        }
                        break;
                }
                break;

            case 5433:
                stateViewModel.onDateTimeNotificationDisplayed();
                break;

            case 5434:
                stateViewModel.onFirstTimeDone();
                break;

            case 2:
                // Result of the Play Services error dialog from showPlayServicesUpdate; the view
                // model is told it was shown whatever the result code.
                stateViewModel.onPlayServicesNotificationShown();
                timber.log.Timber.d("Result code: %s", resultCode);
                break;

            case 3:
                stateViewModel.onProfileEdited();
                break;

            case 4:
                // Backing out of profile selection closes the splash instead of continuing
                // startup.
                if (resultCode == RESULT_OK) {
                    stateViewModel.onProfileSelected();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }
}

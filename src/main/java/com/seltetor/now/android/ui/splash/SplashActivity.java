/*
 * Runs the startup checks as a chain of LiveData observers. onCreate schedules an integrity check.
 * A failed result shows a blocking full-screen error whose only button closes the app, and a
 * passing result fetches the godzilla state. If that state is true, the navigator opens the
 * godzilla screen. Otherwise the activity starts observing the StartupViewModel state and passes
 * each state to a handler in SplashBaseActivity. Screens opened from those handlers report back
 * through request codes that SplashBaseActivity.onActivityResult turns into view model calls.
 */
package com.seltetor.now.android.ui.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.viewmodels.splash.SplashViewModelState;
import com.google.android.gms.common.GoogleApiAvailability;
import com.note.stopwatch.R;

import kotlin.Lazy;
import app.deviceinfo.model.DeviceInfoViewModel;

public class SplashActivity extends SplashBaseActivity {

    /**
     * Holds the verification dialog so onDestroy can dismiss it if it is still showing.
     */
    protected AlertDialog dialog;
    /**
     * Resolved through Koin on the first getValue call, which happens in startSessionCheck.
     */
    private final Lazy<DeviceInfoViewModel> viewModel = org.koin.java.KoinJavaComponent.inject(DeviceInfoViewModel.class);

    private void showVerificationError() {
        AlertDialog.Builder builder = DialogHelper.buildDialog(this, getString(R.string.verification_error_title), getString(R.string.verification_error_message));
        // The dialog cannot be cancelled, so this button is the only way out, and it closes the
        // activity.
        builder.setNegativeButton(R.string.ok, (dialogInterface, i) -> finish());

        dialog = builder.create();
        dialog.setCancelable(false);
        // show() must come first, since the dialog's buttons are created then, and the cast throws
        // ClassCastException if the positive button's parent is not a LinearLayout.
        dialog.show();
        // center the button bar and hide its second child
        LinearLayout parent = (LinearLayout) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        View leftSpacer = parent.getChildAt(1);
        leftSpacer.setVisibility(View.GONE);

        // Stretches the dialog over the whole screen on a black background, so nothing of the app
        // shows behind it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything else in the startup flow hangs off this call.
        startSessionCheck();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void observeState() {
        // Each state calls exactly one handler, and states not listed here are only logged.
        stateViewModel.getState().observe(this, splashState -> {
            timber.log.Timber.v("new state: %s", splashState.getState());
            SplashViewModelState.SplashState state = splashState.getState();

            switch (state) {

                case REALM_CHECK_REQUEST:
                    showClearDataError();
                    break;

                case FINISHED:
                    // Waits for the splash animation to end, then hands the same state back to the
                    // view model through onAnimationComplete; LOGIN_CHECK_REQUEST takes the same
                    // path.
                    proceedAfterAnimation(state);
                    break;

                case ANIMATION_CHECK_DONE:
                    checkLoginOrExit();
                    break;

                case FIRST_TIME_SYNC_CHECK_REQUEST:
                    requestPlayServicesResolution();
                    break;

                case LOGIN_CHECK_REQUEST:
                    proceedAfterAnimation(state);
                    break;

                case LOGIN_CHECK_REQUEST_POST_ANIMATION:
                    showLoginScreen();
                    break;

                case PLAY_SERVICES_CHECK_ERROR_REQUEST:
                    showPlayServicesError();
                    break;

                case PLAY_SERVICES_CHECK_UPDATE_REQUEST:
                    // The payload is unboxed as an Integer error code here and as a Boolean for
                    // DATETIME_CHECK_REQUEST; a null payload or one of another type throws at the
                    // cast.
                    showPlayServicesUpdate((int) splashState.getData());
                    break;

                case DATETIME_CHECK_REQUEST:
                    handleDateTimeCheck((boolean) splashState.getData());
                    break;
                case VERSION_CHECK_REQUEST:
                    showVersionCheck();
                    break;

                case PROFILE_EDIT_REQUEST:
                    Profile profile = (Profile) splashState.getData();
                    // Request code 3 comes back in onActivityResult, which calls onProfileEdited
                    // whatever the result code.
                    AppComponents.getAppManager().getNavigator(this).editProfile(profile, 3);
                    break;

                case PROFILE_CHECK_ERROR:
                    Toast.makeText(this, SplashViewModelState.SplashState.PROFILE_CHECK_ERROR.toString() + " - please implement", Toast.LENGTH_SHORT).show();
                    break;

                case PROFILE_SELECTION_REQUEST:
                    // Request code 4 comes back in onActivityResult: RESULT_OK calls
                    // onProfileSelected and any other result closes the splash.
                    AppComponents.getAppManager().getNavigator(this).openProfileSelection(4);
                    break;

                default:
                    timber.log.Timber.v("State not handled explicitly: %s", state);
            }
        });
    }

    private void startSessionCheck() {
        // The check is scheduled before the observer is attached; the result arrives later through
        // the LiveData.
        viewModel.getValue().schedulePlayIntegrity();
        viewModel.getValue().getIntegrityResult().observe(this, result -> {
            if (!result) {
                showVerificationError();
            } else {
                fetchGodzillaState();
            }
        });
    }

    private void fetchGodzillaState() {
        // The fetch starts first and the observer then decides: true leaves the splash flow for
        // the godzilla screen, and false begins the startup state machine.
        godzillaViewModelProvider.getValue().fetchGodzillaState();
        godzillaViewModelProvider.getValue().getState().observe(this, result -> {
            if (result) {
                navigator.openGodzilla(this);
            } else {
                observeState();
            }
        });
    }

    private void showPlayServicesError() {
        DialogInterface.OnClickListener listener = (dialogInterface, i) -> finish();
        String title = getString(R.string.google_play_service_unrecoverable_error_title);
        String message = getString(R.string.google_play_service_unrecoverable_error_message);

        dialogHelper.showDialog(this, title, message, false, getString(R.string.dialog_exit), listener, null, null, null, null);
    }

    private void showPlayServicesUpdate(int errorCode) {
        // Request code 2 leads to onPlayServicesNotificationShown in onActivityResult, and
        // cancelling the dialog closes the activity. getErrorDialog returns null for codes the
        // user cannot resolve, which falls back to the unrecoverable-error dialog.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 2, dialog -> finish());
        if (errorDialog != null) {
            errorDialog.show();
        } else {
            showPlayServicesError();
        }
    }

    /**
     * Starts a fresh splash from any Context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void openPlayStore() {
        timber.log.Timber.d("Opening Play Store Vidora");
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        final String baseUrl = "https://play.google.com/store/apps/details?id=";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(baseUrl + appPackageName));
        startActivity(intent);
    }
}

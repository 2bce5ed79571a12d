/*
 * Welcome screen before kids mode that offers to enable a kids PIN or skip it. Enabling needs a
 * login: without one, login runs under request 4354, and success leads to PIN setup under 1010.
 * The PIN setup result opens KidsActivity and closes this screen. loginPrompt and pinPrompt record
 * a pending child activity and survive recreation; a loginPrompt still true on resume restarts
 * login.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.presentation.widgets.SquishyButton;
import com.seltetor.now.android.presentation.widgets.animation.ScaleAnimator;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinActivity;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.NetworkModule;

public class KidsWelcomeActivity extends BaseActivity {

    /**
     * Seeded from the launch extra and set true after a successful login.
     */
    private boolean loggedIn;
    private boolean pinPrompt;
    private boolean loginPrompt;


    private void startLoginPrompt() {
        // Set before launching so onResume can relaunch login if the result never clears it.
        loginPrompt = true;
        startLogin();
    }

    @Override
    protected void startLogin() {
        startActivityForResult(new Intent(this, ConnectLoginActivity.class), 4354);
    }

    @Override
    public int getActivityType() {
        return 2;
    }

    public void openKidsActivity() {
        // Public entry used after PIN setup, so KidsActivity shows the PIN-created toast.
        openKidsActivity(true);
    }

    private void openKidsActivity(boolean pinCreated) {
        Intent intent = new Intent(this, KidsActivity.class);

        intent.putExtra("com.seltetor.now.android.common.loggedin", sessionRepository.isLoggedIn());
        // from=1 makes KidsActivity pick the PIN-created toast. finish() removes this screen, so
        // back from kids mode does not return here.
        if (pinCreated) {
            intent.putExtra("com.seltetor.now.android.common.from", 1);
        }
        startActivity(intent);
        finish();
    }

    public void openPinSetup() {
        pinPrompt = true;
        Intent intent = new Intent(this, KidsPinActivity.class);
        intent.putExtra("kids_pin_screen_title", getString(Strings.settings_kids_enable_pin));
        intent.putExtra("kids_pin_intent_flag", "kids_pin_enable_pin_flag");
        startActivityForResult(intent, 1010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login results are handled for any result code; every other request only on RESULT_OK.
        // Example: PIN setup cancelled (1010, RESULT_CANCELED) is ignored, pinPrompt stays true
        // and the user stays here.
        if (resultCode == RESULT_OK || requestCode == 4354) {
            if (requestCode == 4354) {
                // Cleared before checking the outcome so onResume does not relaunch login after
                // any result, including a cancel.
                loginPrompt = false;
                switch (resultCode) {
                    case RESULT_OK:
                        timber.log.Timber.d("STATE_LOGIN_SUCCESS");
                        loggedIn = true;
                        openPinSetup();
                        break;
                    case RESULT_CANCELED:
                        timber.log.Timber.d("STATE_LOGIN_CANCELLED");
                        break;
                    case 2:
                        timber.log.Timber.d("STATE_LOGIN_ERROR");
                        break;
                }
            } else if (requestCode == 1010) {
                pinPrompt = false;
                AnalyticsListener analyticsListener = AppComponents.getAppManager().requireTrackingManager();
                // The tracked state comes from the "kids_enable_pin" preference, not from the
                // activity result.
                boolean pinEnabled = preferences.getBoolean("kids_enable_pin");
                String pinState = pinEnabled ? "enable" : "disable";
                analyticsListener.trackKidsPin(new AnalyticsListener.KidsPinParams(pinState, pinEnabled, AppSection.KIDS));
                openKidsActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KidsStickerAnimator.applyNextTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_kids_welcome);

        // Defaults to false when the extra is absent, which routes Enable through login first.
        loggedIn = getIntent().getBooleanExtra("com.seltetor.now.android.common.loggedin", false);

        final SquishyButton enableKidsPinButton = findViewById(Ids.enable_kids_pin);
        final SquishyButton enableKidsPinSkipButton = findViewById(Ids.enable_kids_pin_skip);

        final View logoView = findViewById(Ids.kids_welcome_logo);
        final View rootView = findViewById(Ids.kids_welcome_root);

        AppPreferences settingsRepo = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();

        // Tablet-only chain of pulses: logo, then enable button, then skip button. Each step
        // checks isFinishing so no pulse starts once the activity is closing.
        if (settingsRepo.isTablet()) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ScaleAnimator.pulse(logoView, () -> {
                        if (isFinishing())
                            return;
                        ScaleAnimator.pulse(enableKidsPinButton, () -> {
                            if (isFinishing())
                                return;
                            ScaleAnimator.pulse(enableKidsPinSkipButton, null);
                        });
                    });
                    return true;
                }
            });

        }

        enableKidsPinButton.setOnMenuClickListener(view -> {
            AppComponents.getAppManager().requireTrackingManager().trackClick("", "Enable Kids Lock", "Kids");
            if (loggedIn) {
                openPinSetup();
            } else {
                startLoginPrompt();
            }
        });

        // Skip opens kids mode without the from extra, so KidsActivity uses its lock-enabled toast
        // text.
        enableKidsPinSkipButton.setOnMenuClickListener(view -> {
            AppComponents.getAppManager().requireTrackingManager().trackClick("", "Skip Kids Lock", "Kids");
            Toast.makeText(this, getString(Strings.settings_kids_create_pin_skip), Toast.LENGTH_LONG).show();
            openKidsActivity(false);
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pinPrompt = savedInstanceState.getBoolean("kids_pin_prompt");
        loginPrompt = savedInstanceState.getBoolean("login_prompt");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setOverride(false) is applied on every return to this screen.
        NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().setOverride(false);
        // onActivityResult runs before onResume, so a delivered login result has already cleared
        // the flag. It is still true only when login was pending with no result, such as after
        // recreation.
        if (loginPrompt) {
            loginPrompt = false;
            startLoginPrompt();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Any open PinDialogHelper dialog is dismissed before the prompt flags are saved.
        PinDialogHelper.dismissCurrentDialog();
        savedInstanceState.putBoolean("kids_pin_prompt", pinPrompt);
        savedInstanceState.putBoolean("login_prompt", loginPrompt);
    }
}

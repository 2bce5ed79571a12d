/*
 * Runs kids mode: a two-page ViewPager whose "New" and "My Videos" buttons stay in sync with the
 * visible page, plus a back button. Leaving goes through onBackPressed, which exits at once or
 * first asks for a PIN when the settings repository reports both isEulaAccepted and
 * isCastConnected. Two flags, pinDialogShown and resetDialogShown, record which dialog is open.
 * onPinEntered reads them to route each dialog result, and they are saved and restored when the
 * activity is recreated. onCreate sets the default language to "child" and turns autoplay off, and
 * the PIN-confirmed exit paths set "parent" and turn autoplay back on.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.presentation.widgets.SquishyButton;
import com.seltetor.now.android.presentation.widgets.SquishyImageView;
import com.seltetor.now.android.presentation.widgets.animation.KidsPageTransformer;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.settings.kids.KidsResetPinDialogFragment;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.seltetor.now.settings.repository.AppPreferences;
import com.startapp.sdk.adsbase.StartAppAd;

import app.network.di.NetworkModule;

public class KidsActivity extends BaseActivity implements PinDialogHelper.PinListener {

    private SquishyButton newMenuButton;
    private SquishyButton videosMenuButton;
    private SquishyImageView backButton;
    private ViewPager viewPager;

    private KidsStickerAnimator stickerAnimator;

    /**
     * True while the reset-PIN dialog is open. It stops a second reset dialog from stacking on the
     * first, and showKidsPinPrompt clears it.
     */
    private boolean resetDialogShown = false;

    private boolean pinDialogShown;

    /**
     * No-op callback handed to the sticker animator as its completion action. onCreate also runs
     * it directly on recreation.
     */
    private Runnable pendingAction = () -> {
    };
    /**
     * Assigned at the start of onCreate and read by the back, PIN and resume handlers, so none of
     * them may run before onCreate.
     */
    protected AppPreferences settingsRepository;

    /**
     * Handles only positions 0 and 1; any other value leaves both buttons as they are. The button
     * being selected is used without a null check, so setupViews must have bound it first.
     */
    private void selectTab(int position) {
        if (position == 0) {
            newMenuButton.setSelected(true);
            if (videosMenuButton != null) {
                videosMenuButton.setSelected(false);
            }
        } else if (position == 1) {
            videosMenuButton.setSelected(true);
            if (newMenuButton != null) {
                newMenuButton.setSelected(false);
            }
        }
    }

    /**
     * The click lambdas read viewPager only when tapped, so assigning it after the listeners are
     * attached is fine.
     */
    private void setupViews() {
        newMenuButton = findViewById(Ids.kids_menu_new);
        newMenuButton.setSelected(true);
        videosMenuButton = findViewById(Ids.kids_menu_videos);
        videosMenuButton.setSelected(false);

        newMenuButton.setOnMenuClickListener(v -> {
            viewPager.setCurrentItem(0);
            // Same screen name that onStart sets, so tab 0 and a fresh start report identically.
            AppComponents.getAppManager().requireTrackingManager().setCurrentScreen("Kids - Catch Up");
            AppComponents.getAppManager().requireTrackingManager().trackClick("", "New", "Kids");
            selectTab(0);
        });

        videosMenuButton.setOnMenuClickListener(v -> {
            viewPager.setCurrentItem(1);
            selectTab(1);
            AppComponents.getAppManager().requireTrackingManager().setCurrentScreen("Kids - Downloads");
            AppComponents.getAppManager().requireTrackingManager().trackClick("", "My Videos", "Kids");
        });

        backButton = findViewById(Ids.kids_back);
        backButton.setOnMenuClickListener(v -> onBackPressed());

        viewPager = findViewById(Ids.activity_kids_viewpager);

        KidsPagerAdapter pagerAdapter = new KidsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // false keeps the normal child drawing order while KidsPageTransformer animates the pages.
        viewPager.setPageTransformer(false, new KidsPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the menu buttons matched to the page after a swipe, not only after a
                // button tap.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });
    }


    /**
     * Static entry point into kids mode. Example: isDownloadsOnWifi true and isEulaAccepted false
     * opens KidsWelcomeActivity; any other combination opens KidsActivity directly. Both targets
     * receive the current login state.
     */
    public static void startKidsActivity(Context context) {
        ServiceModule serviceModule = AppComponents.getAppManager();
        AppPreferences settingsRepo = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        SessionManager sessionManager = serviceModule.getSessionManager();

        Intent intent;
        if (settingsRepo.isDownloadsOnWifi() && !settingsRepo.isEulaAccepted())
            intent = new Intent(context, KidsWelcomeActivity.class);
        else
            intent = new Intent(context, KidsActivity.class);

        boolean sessionLoggedIn = sessionManager.isLoggedIn();

        // KidsWelcomeActivity reads this extra into its loggedIn flag to decide whether to ask for
        // login before PIN setup.
        intent.putExtra("com.seltetor.now.android.common.loggedin", sessionLoggedIn);
        context.startActivity(intent);
    }

    @Override
    public void showKidsSettingsPrompt() {
        // The flag stays set until onPinEntered clears it, so repeated calls while the dialog is
        // open do nothing.
        if (!resetDialogShown) {
            resetDialogShown = true;
            KidsResetPinDialogFragment.newInstance().show(getSupportFragmentManager(), null);

        }
    }

    @Override
    public void showKidsPinPrompt() {
        if (!pinDialogShown) {
            pinDialogShown = true;
            // Clearing the reset flag makes onPinEntered route the next result through the PIN
            // branch.
            resetDialogShown = false;
            KidsPinDialogFragment.newInstance(false, true).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void startLogin() {
        startActivityForResult(new Intent(this, ConnectLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    @Override
    public int getActivityType() {
        return 2;
    }

    /**
     * Dispatches a dialog result by which flag is set, and the PIN branch wins if both are. PIN
     * modes: 0 keeps the dialog flag; 1 re-enables autoplay and, if the lock is still active,
     * shows a toast, sets "parent" and exits; 2 reopens the PIN prompt; 3 only closes; 4 switches
     * to the reset dialog; any other mode closes.
     */
    @Override
    public void onPinEntered(int mode, String msg) {
        if (pinDialogShown) {
            switch (mode) {
                case 0:
                    break;
                case 1:
                    pinDialogShown = false;
                    settingsRepository.setAutoplayEnabled(true);
                    if (settingsRepository.isEulaAccepted() && settingsRepository.isCastConnected()) {
                        Toast.makeText(this, getString(Strings.kids_pin_disabled), Toast.LENGTH_LONG).show();
                        settingsRepository.setDefaultLanguage("parent");
                        exitKidsMode();
                    }
                    break;
                case 2:
                    // The flag must be cleared before the call, because showKidsPinPrompt returns
                    // early while it is still true.
                    pinDialogShown = false;
                    showKidsPinPrompt();
                    break;
                case 3:
                    pinDialogShown = false;
                    break;
                case 4:
                    pinDialogShown = false;
                    showKidsSettingsPrompt();
                    break;
                default:
                    pinDialogShown = false;
                    break;
            }
        } else if (resetDialogShown) {
            // Reset modes other than 1 to 4 are ignored, and resetDialogShown stays set.
            switch (mode) {
                case 1:
                    resetDialogShown = false;
                    AppComponents.getAppManager().requireTrackingManager().trackKidsPin(new AnalyticsListener.KidsPinParams("reset", settingsRepository.isCastConnected(), AppSection.HOME));
                    settingsRepository.setDefaultLanguage("parent");
                    // msg must parse as an int. Integer.valueOf throws NumberFormatException
                    // otherwise, before the success toast and the exit run.
                    preferences.putInt("kids_1234", Integer.valueOf(msg));
                    settingsRepository.setAutoplayEnabled(true);
                    Toast.makeText(this, getString(Strings.settings_kids_reset_pin_success), Toast.LENGTH_LONG).show();
                    exitKidsMode();
                    break;
                case 2:
                    if (!StringUtils.isEmpty(msg)) {
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    // Cleared first so showKidsSettingsPrompt's guard lets the dialog open again.
                    resetDialogShown = false;
                    showKidsSettingsPrompt();
                    break;
                case 3:
                    resetDialogShown = false;
                    break;
                case 4:
                    resetDialogShown = false;
                    showKidsSettingsPrompt();
                    break;
            }
        }
    }

    /**
     * Records the exit event, then leaves through the default back handling. If that throws
     * IllegalStateException, finish() closes the activity instead.
     */
    public void exitKidsMode() {
        AppComponents.getAppManager().requireTrackingManager().trackEvent(AnalyticsEvent.EXIT_KIDS_MODE, AppSection.KIDS, null, null);
        try {
            // super is used so the call skips this class's onBackPressed and cannot loop back into
            // the PIN gate.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With both settings true the user must pass the PIN dialog, whose success result (mode 1)
        // calls exitKidsMode.
        if (settingsRepository.isEulaAccepted() && settingsRepository.isCastConnected()) {
            showKidsPinPrompt();
        } else {
            exitKidsMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the repository and the "child" language are set before the
        // base activity initialises.
        settingsRepository = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        settingsRepository.setDefaultLanguage("child");
        // Called before super.onCreate and setContentView so whatever it applies is in place
        // before views are inflated.
        KidsStickerAnimator.applyNextTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_kids);

        stickerAnimator = new KidsStickerAnimator(this);
        View rootView = findViewById(Ids.kids_root);
        Intent intent = getIntent();
        // True only on a first creation launched with from=1, which KidsWelcomeActivity sends
        // after a PIN is created; the default -1 gives false.
        boolean fromWelcome = savedInstanceState == null && intent.getIntExtra("com.seltetor.now.android.common.from", -1) == 1;
        setupViews();

        // Tablet-only intro animation. Waiting for pre-draw means views are laid out, and removing
        // the listener first makes it run once.
        if (settingsRepository.isTablet()) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    stickerAnimator.animateIn(pendingAction, backButton, newMenuButton, videosMenuButton, viewPager);
                    stickerAnimator.positionStickers();
                    return true;
                }
            });

        }

        if (savedInstanceState != null) {
            pendingAction.run();
        }
        // Autoplay stays off in kids mode; only onPinEntered turns it back on.
        settingsRepository.setAutoplayEnabled(false);
        // Shown only on first creation, not after rotation. It uses the PIN-created text when
        // arriving from the welcome screen and the lock-enabled text otherwise.
        if (settingsRepository.isEulaAccepted() && settingsRepository.isCastConnected() && savedInstanceState == null) {
            Toast.makeText(this, getString(fromWelcome ? Strings.settings_kids_create_pin_success : Strings.kids_pin_enabled), Toast.LENGTH_LONG).show();
        }
        stickerAnimator.loadStickers();
        AppComponents.getAppManager().requireTrackingManager().trackEvent(AnalyticsEvent.ENTER_KIDS_MODE, AppSection.KIDS, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the ad SDK's showAd on every pause, then closes any dialog PinDialogHelper has
        // open.
        StartAppAd.showAd(this);
        PinDialogHelper.dismissCurrentDialog();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restores the dialog flags so results arriving after recreation still reach the right
        // branch of onPinEntered; the keys match onSaveInstanceState.
        pinDialogShown = state.getBoolean("pin_dialog");
        resetDialogShown = state.getBoolean("reset_dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume because exit paths set the language to "parent".
        settingsRepository.setDefaultLanguage("child");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pin_dialog", pinDialogShown);
        outState.putBoolean("reset_dialog", resetDialogShown);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the first tab's screen name whatever page is showing.
        AppComponents.getAppManager().requireTrackingManager().setCurrentScreen("Kids - Catch Up");
        AppComponents.getAppManager().requireTrackingManager().setCurrentContent(null);
    }

}

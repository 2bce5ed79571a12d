/*
 * Builds the main settings screen from an XML preference resource and wires each entry to a screen
 * launch, an analytics event or a settings-repository write. onCreate looks up every preference by
 * key and attaches click and change listeners. It then sets developer visibility, shows or hides
 * the account and kids entries for the current login state, builds the shared-preferences listener
 * and acts on any deep-link extras. That listener is live only between onResume and onPause; it
 * turns a toggle of the kids PIN switch into the enable or verify PIN flow and copies the autoplay
 * and mobile-data values into the repository. Three activity-result launchers bring the login and
 * PIN outcomes back, and kidsPinOldValue with the pending and showing flags lets a cancelled or
 * interrupted PIN flow restore the switch.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceManager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.presentation.widgets.TwoLinesListPreference;
import com.seltetor.now.android.presentation.widgets.TwoLinesListPreferenceDialogFragment;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinActivity;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.Navigator;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.seltetor.now.android.utils.TestStreamFactory;
import com.seltetor.now.deviceinfo.presentation.DeviceInfoActivity;
import com.seltetor.now.settings.repository.AppPreferences;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.velraro.android.connectlitecontrols.domain.UserSession;

import app.network.di.AnalyticsConfigHolder;
import app.analytics.AppPreferences.PrefsMode;
import app.ui.res.base.AppStrings;
import app.ui.res.base.Xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Request code handed to the two-line list dialog through setTargetFragment in
     * onDisplayPreferenceDialog.
     */
    private static final int TWO_LINES_FRAGMENT = 0;

    /**
     * Store opened in DEFAULT_SHARED mode in onCreate; it is read for "kids_has_pin" and written
     * for "kids_session_allowed" and "kids_enable_pin".
     */
    private app.analytics.AppPreferences sharedPreferencesStore;

    /**
     * Both launch methods derive this as the inverse of the switch, because the switch already
     * holds the new value when the listener fires; e.g. the user turns the switch on, isChecked is
     * true, so the old value is false and a cancel unchecks it.
     */
    private boolean kidsPinOldValue; // restore value changes on cancel

    /**
     * Current remote-config sync, or null when none is held; forceRemoteConfigSync replaces it and
     * disposeSync clears it.
     */
    private io.reactivex.disposables.Disposable syncSubscription = null;
    /**
     * These preferences are kept as fields because updateAccountPreferences removes them from
     * their categories, and a removed preference can no longer be found by key to be added back.
     */
    private DialogPreference kidsChangePinPref;
    private DialogPreference kidsResetPinPref;
    private Preference loginPref;
    private Preference logoutPref;
    private Preference manageDevicesPref;
    private SwitchPreferenceCompat kidsEnablePinPref, pushNotificationsPref;

    /**
     * The hosting activity, captured in onCreate and used as the context for screen launches and
     * toasts.
     */
    private Context appContext;

    /**
     * Shown only when the next-episode autoplay feature is on; see bindPreferenceListeners.
     */
    private Preference autoplayPref, mobileDataAutoplayPref;

    /**
     * Its login state decides which account and kids entries are shown and which state the
     * remote-config sync sends.
     */
    private SessionManager userSession;

    /**
     * Receives the push-notification switch value through setAutoRenew.
     */
    private UserDeviceApi notificationsManager;

    // Pending and showing states of the kids PIN verify and enable flows
    private boolean verifyPinPending, enablePinPending, showingVerifyPin, showingEnablePin;

    /**
     * Result of the flow started by launchKidsPinForDisable. It is registered as a field
     * initializer because registerForActivityResult has to be called before the fragment is
     * created. On OK it clears the verify flags and stores the session flag; on cancel it puts
     * back the pre-toggle value. In both cases the switch, which was disabled when the flow began,
     * becomes usable again.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> kidsPinLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                verifyPinPending = showingVerifyPin = false;

                final boolean isPinEnabled = kidsEnablePinPref.isChecked();

                // The session flag is the inverse of the switch: a switch left on stores false,
                // and a switch left off stores true.
                sharedPreferencesStore.putBoolean("kids_session_allowed", !isPinEnabled);

                kidsEnablePinPref.setEnabled(true);

            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                kidsEnablePinPref.setChecked(kidsPinOldValue);
                kidsEnablePinPref.setEnabled(true);
            }
        }
    });

    /**
     * Result of the flow started by launchKidsPinForEnable; a cancel restores the switch the same
     * way as the verify flow does.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> enablePinLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                enablePinPending = showingEnablePin = false;

                kidsChangePinPref.setEnabled(true);
                kidsEnablePinPref.setEnabled(true);

                // Re-reads "kids_has_pin", so the change and reset entries appear once the new PIN
                // has been set.
                updateAccountPreferences();
            } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                kidsEnablePinPref.setChecked(kidsPinOldValue);
                kidsEnablePinPref.setEnabled(true);
            }
        }
    });

    /**
     * Result of ConnectLoginActivity. OK refreshes the account entries, cancel only logs, and
     * result code 2 is handled as a login error.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
                switch (result.getResultCode()) {
                    case Activity.RESULT_OK:
                        timber.log.Timber.d("STATE_LOGIN_SUCCESS");
                        refreshAccountOnUiThread();
                        break;
                    case Activity.RESULT_CANCELED:
                        timber.log.Timber.d("STATE_LOGIN_CANCELLED");
                        break;
                    case 2:
                        timber.log.Timber.d("STATE_LOGIN_ERROR");
                        // The error code is shown only when the result carries data; otherwise the
                        // generic login error message is used.
                        if (result.getData() != null) {
                            String errorCode = result.getData().getStringExtra("error");
                            showLoginErrorOnUiThread(getString(AppStrings.login_error_with_error_code, errorCode));
                        } else {
                            showLoginErrorOnUiThread(getString(AppStrings.login_error));
                        }
                        break;
                }
        }
    });

    /** The main settings screen used */
    private PreferenceScreen preferenceScreen;

    /**
     * Kept so updateAccountPreferences can add and remove them; kidsCategory is taken off the
     * screen entirely when logged out.
     */
    private PreferenceCategory kidsCategory, accountCategory;

    /**
     * Built in bindPreferenceListeners and registered on the default SharedPreferences only
     * between onResume and onPause.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Settings repository used to store synchronised pref values
     */
    private AppPreferences settingsRepository;

    /**
     * Receives settings-change and user-settings events from the listeners set up below.
     */
    private AnalyticsListener analyticsTracker;

    /**
     * Dials the number passed in a deep-link intent's "phone_number" extra.
     */
    private Navigator phoneNumberHandler;

    /**
     * The abstract method must exist, but it stays empty because onCreate loads the XML itself
     * with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Scaffolding method needs to be present
    }

    /**
     * The outcome of the login screen arrives in loginLauncher.
     */
    protected void launchLogin() {
        Intent intent = new Intent(getActivity(), ConnectLoginActivity.class);
        loginLauncher.launch(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run first, because it sets up the PreferenceManager that
        // addPreferencesFromResource and findPreference rely on.
        super.onCreate(savedInstanceState);

        appContext = getActivity();
        ServiceModule serviceModule = AppComponents.getAppManager();
        userSession = serviceModule.getSessionManager();

        sharedPreferencesStore = new app.analytics.AppPreferences(appContext, PrefsMode.DEFAULT_SHARED);

        // Every findPreference below relies on this resource: a missing key returns null and the
        // next call throws NullPointerException, and a preference of a different type fails its
        // cast.
        addPreferencesFromResource(Xml.preferences_main);

        settingsRepository = AnalyticsConfigHolder.getSettingsRepository();

        analyticsTracker = serviceModule.requireTrackingManager();
        preferenceScreen = getPreferenceScreen();
        notificationsManager = serviceModule.getUserDeviceApi();
        phoneNumberHandler = AppComponents.getAppManager().getNavigator(appContext);

        // Only reports the new value to analytics and returns true so the switch persists it;
        // while the fragment is resumed, that write reaches the shared-preferences listener, which
        // starts the PIN flow.
        final Preference.OnPreferenceChangeListener kidsPinChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean newValueBoolean = (Boolean) newValue;
                final String actionName = newValueBoolean ? "enable" : "disable";
                analyticsTracker.onSettingsChanged(new AnalyticsListener.KidsPinParams(actionName, newValueBoolean, AppSection.SETTINGS));
                return true;
            }
        };

        kidsEnablePinPref = (SwitchPreferenceCompat) findPreference("kids_enable_pin");
        kidsEnablePinPref.setOnPreferenceChangeListener(kidsPinChangeListener);

        pushNotificationsPref = (SwitchPreferenceCompat) findPreference("pref_push_notifications");
        // The switch's title and summary come from the repository's country and store URL.
        pushNotificationsPref.setTitle(settingsRepository.getCountry());
        pushNotificationsPref.setSummary(settingsRepository.getStoreUrl());
        // Returning true lets the switch persist the value after it has been passed on.
        pushNotificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enable = (Boolean) newValue;
                notificationsManager.setAutoRenew(enable);
                return true;
            }
        });

        // The change and reset flows start KidsPinActivity without a result launcher, each with
        // its own flag string.
        kidsChangePinPref = (DialogPreference) findPreference("kids_change_pin");
        kidsChangePinPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                KidsPinActivity.start(getActivity(), getString(AppStrings.settings_kids_change_pin),
                        "kids_pin_change_pin_flag");
                return true;
            }
        });
        kidsResetPinPref = (DialogPreference) findPreference("kids_reset_pin");
        kidsResetPinPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                KidsPinActivity.start(getActivity(), getString(AppStrings.settings_kids_reset_pin), "kids_pin_reset_pin_flag");
                return true;
            }
        });

        //Max Bitrate
        final Preference maxBitratePref = findPreference("pref_max_bitrate");
        maxBitratePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // List values are stored as strings; Long.valueOf turns "2000" into 2000L and
                // throws NumberFormatException for a non-numeric value.
                final AnalyticsListener.MaxBitrateParams params = new AnalyticsListener.MaxBitrateParams(Long.valueOf((String) newValue));
                analyticsTracker.onSettingsChanged(params);
                return true;
            }
        });

        final PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("cat_about");
        kidsCategory = (PreferenceCategory) findPreference("cat_kids");

        accountCategory = (PreferenceCategory) findPreference("cat_account");
        // Looked up here; its change listener is attached further down.
        final ListPreference liveStreamTimeoutPref = (ListPreference) findPreference("pref_live_stream_timeout_int");
        loginPref = findPreference("pref_login");
        loginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchLogin();
                return true;
            }
        });
        logoutPref = findPreference("pref_logout");
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LogoutActivity.start(appContext);
                return true;
            }
        });

        manageDevicesPref = findPreference("pref_manage_devices");
        manageDevicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ManageDevicesActivity.start(appContext);
                return true;
            }
        });

        Preference homeDevicesPref = findPreference("pref_home_device");
        homeDevicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HomeDeviceActivity.start(appContext);
                return true;
            }
        });

        Preference myRemindersPref = findPreference("pref_manage_reminders");
        myRemindersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ManageRemindersActivity.start(appContext);
                return true;
            }
        });

        Preference faqPref = findPreference("pref_faq");
        faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FaqActivity.start(appContext);
                return true;
            }
        });

        Preference liveChatPref = findPreference("livechat");
        liveChatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final UserSession session = new SharedPreferencesUserSession(appContext);

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority(AppComponents.getAppConfig().getChatHost()).appendQueryParameter("accessToken", session.getAccessToken());

                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.build().toString()));
                    startActivity(intent);
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                }

                return true;
            }
        });


        final Preference versionPref = findPreference("about_version");
        versionPref.setSummary(settingsRepository.getVersionNameAndCode());
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs after the cache is cleared.
                settingsRepository.clearCache();
                return false;
            }
        });
        final Preference remotePref = findPreference("pref_remote_config");
        remotePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                Navigator navigator = AppComponents.getAppManager().getNavigator(requireContext());
                navigator.openRemoteConfig();
                return true;
            }
        });
        final Preference remoteSyncPref = findPreference("pref_remote_config_force_sync");
        remoteSyncPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                forceRemoteConfigSync();
                return true;
            }
        });
        final Preference testStreamLivePref = findPreference("pref_test_stream_live_tv");
        testStreamLivePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Both test entries launch a player with an empty request-params builder; the VOD
                // player starts at Duration.ZERO with empty lists.
                LiveTvPlayerActivity.launch(requireContext(), TestStreamFactory.liveTestStream(), new AnalyticsListener.RequestParamsBuilder(), null);
                return true;
            }
        });
        final Preference testStreamVodPref = findPreference("pref_test_stream_vod");
        testStreamVodPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PlayerActivity.launch(requireContext(), TestStreamFactory.vodTestStream(),
                        new AnalyticsListener.RequestParamsBuilder(), null, org.threeten.bp.Duration.ZERO, Collections.emptyList(), Collections.emptyList());
                return true;
            }
        });
        final Preference termsPref = findPreference("pref_terms");
        termsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TermsAndConditionsActivity.launch(appContext);
                return true;
            }
        });
        final Preference thirdPartyPref = findPreference("pref_third_party");
        thirdPartyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ThirdPartyActivity.launch(appContext);
                return true;
            }
        });

        final Preference tooltipsPref = findPreference("tooltip_first_time_accessed");
        tooltipsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sets three parental-lock entries to true under these keys, then confirms with a
                // toast.
                settingsRepository.setParentalLock(true, "LIVE_TV_SINGLE_USE");
                settingsRepository.setParentalLock(true, "TV_GUIDE_SINGLE_USE");
                settingsRepository.setParentalLock(true, "CATCH_UP_SINGLE_USE");
                Toast.makeText(appContext, AppStrings.toast_reset_tooltips, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        final Preference drmInfoPref = findPreference("device_drm_info");
        drmInfoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DeviceInfoActivity.start(appContext);
                return true;
            }
        });

        liveStreamTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Parsed the same way as the max bitrate value, so a non-numeric entry throws.
                final AnalyticsListener.LiveTimeoutParams params = new AnalyticsListener.LiveTimeoutParams(Long.valueOf((String) newValue));
                analyticsTracker.onSettingsChanged(params);
                return true;
            }
        });

        autoplayPref = findPreference("pref_autoplay");
        mobileDataAutoplayPref = findPreference("pref_mobile_data_autoplay");

        // The order matters. updateAccountPreferences needs the categories and account preferences
        // assigned above. handleDeepLinkIntent may open the bitrate dialog, so it runs last, once
        // every preference is set up.
        updateDeveloperSettingsVisibility();
        updateAccountPreferences();
        bindPreferenceListeners();
        handleDeepLinkIntent(maxBitratePref);
    }

    /**
     * Acts only when the launch intent has is_deep_link_flag set to true. The data URI is matched
     * by substring, so a single URI can both open the video quality dialog and turn on
     * notifications. The phone number extra is dialed even when there is no data URI.
     */
    private void handleDeepLinkIntent(Preference maxBitratePref) {
        final Intent intent = getActivity().getIntent();
        if (intent != null) {
            final boolean isDeepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);

            if (isDeepLinkFlag) {
                final Uri data = intent.getData();

                if (data != null) {
                    final String queryUri = data.toString();

                    if (queryUri.contains("videoquality")) {
                        onDisplayPreferenceDialog(maxBitratePref);
                    }

                    if (queryUri.contains("/notifications/enable")) {
                        if (!pushNotificationsPref.isChecked()) {
                            // setChecked persists the value but does not run the change listener
                            // attached in onCreate, so setAutoRenew is not called from this path.
                            pushNotificationsPref.setChecked(true);
                        }
                    }
                }

                if (intent.hasExtra("phone_number")) {
                    String phoneNumber = intent.getStringExtra("phone_number");
                    phoneNumberHandler.dialNumber(phoneNumber);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Launchers are unregistered and any running sync is disposed before the fragment goes
        // away.
        enablePinLauncher.unregister();
        loginLauncher.unregister();
        kidsPinLauncher.unregister();
        disposeSync();
        super.onDestroy();
    }

    /**
     * Rebuilds the account and kids entries from the current login state; it is called from
     * onCreate, after a successful enable-PIN flow and after login. When logged in: logout and
     * manage devices are shown, login is hidden, the kids category is added, change and reset
     * appear only if "kids_has_pin" is true, and the OTP category follows the feature config. When
     * logged out: only login is shown and the kids category is removed.
     */
    private void updateAccountPreferences() {
        if (userSession.isLoggedIn()) {
            accountCategory.addPreference(logoutPref);
            accountCategory.addPreference(manageDevicesPref);
            accountCategory.removePreference(loginPref);

            preferenceScreen.addPreference(kidsCategory);
            if (sharedPreferencesStore.getBoolean("kids_has_pin")) {
                kidsCategory.addPreference(kidsChangePinPref);
                kidsCategory.addPreference(kidsResetPinPref);
            } else {
                kidsCategory.removePreference(kidsChangePinPref);
                kidsCategory.removePreference(kidsResetPinPref);
            }

            boolean showOTPVoiceSettingBasedOnFlow = AnalyticsConfigHolder.getFeatureConfig().shouldShowOtpVoiceSetting();
            // "cat_otp" must be in the XML; it is looked up only on the logged-in path.
            PreferenceCategory otpCategory = (PreferenceCategory) findPreference("cat_otp");
            otpCategory.setVisible(showOTPVoiceSettingBasedOnFlow);
        } else {
            accountCategory.addPreference(loginPref);
            accountCategory.removePreference(logoutPref);
            accountCategory.removePreference(manageDevicesPref);

            preferenceScreen.removePreference(kidsCategory);
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        final AppPreferences preferences = AnalyticsConfigHolder.getSettingsRepository();
        final long streamQuality = preferences.getMaxBitrateSetting();
        final List<VideoQuality> videoQualityList = preferences.getVideoQualities();

        if (preference instanceof TwoLinesListPreference) {
            if ("pref_max_bitrate".equals(preference.getKey())) {
                TwoLinesListPreference preferenceCasted = (TwoLinesListPreference) preference;
                preferenceCasted.setTitles(getQualityEntries(1, videoQualityList));
                preferenceCasted.setValues(getQualityEntries(3, videoQualityList));
                preferenceCasted.setSubtitles(getQualityEntries(2, videoQualityList));
                // e.g. a stored setting of 2000 preselects "2000", while -1 preselects the entry
                // flagged as default.
                preferenceCasted.setSelectedValue(getDefaultQualityValue(streamQuality, videoQualityList));
            }

            final TwoLinesListPreferenceDialogFragment twoLinesListPreferenceDialogFragment = TwoLinesListPreferenceDialogFragment.newInstance(preference.getKey());
            final String fragmentTag = TwoLinesListPreference.class.getSimpleName();

            if (!twoLinesListPreferenceDialogFragment.isAdded() && !twoLinesListPreferenceDialogFragment.isStateSaved()) {
                // The target fragment is how the dialog reaches back to this fragment's preference
                // with the chosen value.
                twoLinesListPreferenceDialogFragment.setTargetFragment(this, TWO_LINES_FRAGMENT);
                twoLinesListPreferenceDialogFragment.show(requireFragmentManager(), fragmentTag);
            }
        } else if (preference instanceof ListPreference) {
            super.onDisplayPreferenceDialog(preference);
        } else if (preference instanceof EditTextPreference) {
            super.onDisplayPreferenceDialog(preference);
        } else if (preference instanceof MultiSelectListPreference) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Called when a PIN already exists; sends the request-pin flag, and the result comes back
     * through kidsPinLauncher.
     */
    private void launchKidsPinForDisable() {
        kidsPinOldValue = !kidsEnablePinPref.isChecked();
        KidsPinActivity.startForResult(getActivity(), getString(AppStrings.settings_kids_enable_pin), "kids_pin_request_pin_flag", kidsPinLauncher);
    }

    /**
     * Does nothing when no sync is held; nulling the field makes a second call a no-op.
     */
    private void disposeSync() {
        if (syncSubscription != null) {
            syncSubscription.dispose();
            syncSubscription = null;
        }
    }

    /**
     * Disposes any earlier sync first, so at most one runs at a time. It fetches feature flags for
     * the profile id and login state, delivers the result on the main thread and logs both
     * completion and errors.
     */
    private void forceRemoteConfigSync() {
        disposeSync();
        final boolean loggedIn = userSession.isLoggedIn();
        final String userId = AnalyticsConfigHolder.provideSettingsRepository().getProfileId();
        io.reactivex.Completable syncCompletable = settingsRepository.fetchFeatureFlag(userId, loggedIn).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.observers.DisposableCompletableObserver syncObserver = new io.reactivex.observers.DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                timber.log.Timber.v("sync onComplete");
            }

            @Override
            public void onError(Throwable e) {
                timber.log.Timber.e(e);
            }
        };
        syncCompletable.subscribe(syncObserver);
        // The observer itself is the disposable that disposeSync later cancels.
        syncSubscription = syncObserver;
    }

    /**
     * Mobile-data autoplay can be changed only while autoplay next episode is preferred.
     */
    private void updateMobileDataAutoplay() {
        mobileDataAutoplayPref.setEnabled(settingsRepository.isAutoplayPreferred());
    }

    /**
     * With -1 it returns the value of the first quality flagged default; e.g. for [1000, 2000
     * (default)] it gives "2000", and if none is flagged it gives an empty string. Any other
     * setting is returned as its own number, e.g. 5000 gives "5000".
     */
    private String getDefaultQualityValue(long streamQuality, List<VideoQuality> videoQualityList) {
        String videoQualityDefaultValue;

        if (streamQuality == -1) {
            for (VideoQuality videoQualityItem : videoQualityList) {
                if (videoQualityItem.isDefault()) {
                    videoQualityDefaultValue = String.valueOf(videoQualityItem.getValue());
                    return videoQualityDefaultValue;
                }
            }

            videoQualityDefaultValue = "";
        } else {
            videoQualityDefaultValue = String.valueOf(streamQuality);
        }

        return videoQualityDefaultValue;
    }

    // code: 1 = titles, 2 = subtitles, 3 = values
    private String[] getQualityEntries(final int code, List<VideoQuality> qualities) {
        // Each code reads one field from the same list in the same order, so the titles, subtitles
        // and values arrays line up by index; an unknown code gives an empty array.
        final List<String> entries = new ArrayList<>();
        String[] qualityEntriesArray;

        switch (code) {
            case 1:
                for (VideoQuality quality : qualities) {
                    entries.add(quality.getTitle());
                }
                break;
            case 2:
                for (VideoQuality quality : qualities) {
                    entries.add(quality.getSubtitle());
                }
                break;
            case 3:
                for (VideoQuality quality : qualities) {
                    entries.add(String.valueOf(quality.getValue()));
                }
                break;
        }

        qualityEntriesArray = new String[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            qualityEntriesArray[i] = entries.get(i);
        }

        return qualityEntriesArray;
    }

    private void launchKidsPinForEnable() {
        kidsPinOldValue = !kidsEnablePinPref.isChecked();
        KidsPinActivity.startForResult(getActivity(), getString(AppStrings.settings_kids_enable_pin), "kids_pin_enable_pin_flag", enablePinLauncher);
    }

    /**
     * Posts to the UI thread and drops the dialog if the activity is finishing; requireActivity
     * throws if the fragment has been detached by the time the runnable runs.
     */
    private void showLoginErrorOnUiThread(final String error) {

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requireActivity().isFinishing())
                        return;

                    showAlertDialog(getString(AppStrings.login_error), error);
                }
            });
    }

    /**
     * Skipped when the activity is finishing; the OK button has no listener, so it only dismisses
     * the dialog.
     */
    public void showAlertDialog(String title, String message) {
        Activity activity = requireActivity();
        if (!activity.isFinishing()) {
            final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = DialogHelper.buildDialog(activity, title, message);
            dialogBuilder.setPositiveButton(getString(AppStrings.ok), null);
            final androidx.appcompat.app.AlertDialog shownDialog = dialogBuilder.create();
            shownDialog.show();
        }
    }

    /**
     * Uses the same finishing guard before rebuilding the account entries after a successful
     * login.
     */
    private void refreshAccountOnUiThread() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requireActivity().isFinishing())
                    return;
                updateAccountPreferences();
            }
        });
    }

    /**
     * The developer settings category is visible only when isTutorialShown returns true.
     */
    private void updateDeveloperSettingsVisibility() {
        final boolean shouldBeVisible = settingsRepository.isTutorialShown();
        findPreference("pref_category_developer_settings").setVisible(shouldBeVisible);
    }

    /**
     * Sets up the autoplay entries and builds the shared-preferences listener; it does not
     * register it, because onResume does that.
     */
    private void bindPreferenceListeners() {
        //enable autoplay next episode
        if (settingsRepository.isAutoPlayNextEpisodeEnabled()) {
            autoplayPref.setVisible(true);
            mobileDataAutoplayPref.setVisible(true);

            // Autoplay off means the mobile-data entry starts disabled, the same rule
            // updateMobileDataAutoplay applies later.
            if (!settingsRepository.isAutoplayPreferred()) {
                mobileDataAutoplayPref.setEnabled(false);
            }
        }

        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Ignored while either flow is pending. The switch is disabled until a result
                // re-enables it, so it cannot be toggled again mid-flow. An existing PIN leads to
                // the verify flow; otherwise the enable flow starts.
                if (key.equals("kids_enable_pin") && !enablePinPending && !verifyPinPending) {
                    kidsEnablePinPref.setEnabled(false);

                    if (sharedPreferencesStore.getBoolean("kids_has_pin")) {
                        launchKidsPinForDisable();
                    } else {
                        launchKidsPinForEnable();
                    }
                } else if (key.equals("pref_use_mobile_data")) {
                    final boolean useMobileData = sharedPreferences.getBoolean("pref_use_mobile_data", false);
                    // The mobile-data value is passed to setNotifications, and the log line prints
                    // isReady rather than the value.
                    settingsRepository.setNotifications(useMobileData);
                    timber.log.Timber.d("Setting use mobile data: %s", settingsRepository.isReady());
                } else if (key.equals("pref_autoplay")) {
                    if (settingsRepository.isAutoPlayNextEpisodeEnabled()) {
                        // An absent key reads as true here, while mobile-data autoplay defaults to
                        // false below.
                        final boolean autoplayNext = sharedPreferences.getBoolean("pref_autoplay", true);
                        settingsRepository.setAutoplayPreferred(autoplayNext);

                        // Refreshes the mobile-data entry's enabled state after the new autoplay
                        // value is stored.
                        updateMobileDataAutoplay();
                        trackPreferenceChange("Autoplay Next Episode", autoplayNext);
                    }
                } else if (key.equals("pref_mobile_data_autoplay")) {
                    if (settingsRepository.isAutoPlayNextEpisodeEnabled()) {
                        updateMobileDataAutoplay();

                        final boolean mobileDataAutoplayEnable = sharedPreferences.getBoolean("pref_mobile_data_autoplay", false);
                        settingsRepository.setMobileDataAutoplay(mobileDataAutoplayEnable);
                        trackPreferenceChange("Mobile Data Autoplay", mobileDataAutoplayEnable);
                    }
                }
            }
        };
    }

    /**
     * Maps the flag to the "Enabled" or "Disabled" label sent with the setting name.
     */
    private void trackPreferenceChange(String preferenceName, Boolean enabled) {
        analyticsTracker.onUserSettingsUpdated(preferenceName, enabled ? "Enabled" : "Disabled");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the application context's default preferences, the file the preference
        // screen writes to by default, so toggles made while resumed reach the listener.
        PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext()).registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Relaunches a PIN flow that was still showing when the fragment left the foreground.
        if (showingVerifyPin) {
            launchKidsPinForDisable();
        } else if (showingEnablePin) {
            launchKidsPinForEnable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered so that nothing reacts to preference writes while paused.
        PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Restore the showPin states if the preference fragment is paused
        if (verifyPinPending || enablePinPending) {
            // An abandoned pending flow puts the store, the switch and the flags back to their
            // pre-toggle state; e.g. an old value of false stores false and unchecks the switch.
            sharedPreferencesStore.putBoolean("kids_enable_pin", kidsPinOldValue);
            verifyPinPending = enablePinPending = false;
            kidsEnablePinPref.setChecked(kidsPinOldValue);
            kidsEnablePinPref.setEnabled(true);
        }

        // Closes any PIN dialog still open so that it does not outlive the paused screen.
        PinDialogHelper.dismissCurrentDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        timber.log.Timber.d("onSaveInstanceState () [showingVerify:%s] [oldvalue: %s]", showingVerifyPin, kidsPinOldValue);
        if (showingVerifyPin || showingEnablePin) {
            // While a flow is showing, the switch is set to the toggled value, the inverse of the
            // old one, so the user's choice is what gets saved; e.g. an old value of false checks
            // it.
            kidsEnablePinPref.setChecked(!kidsPinOldValue);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only logs the restored PIN state; nothing is read back from the bundle.
        if (savedInstanceState != null) {
            timber.log.Timber.d("onViewCreated () [showingVerify: %s] [oldvalue: %s]", showingVerifyPin, kidsPinOldValue);
        }
    }
}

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
import androidx.preference.j_2;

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
import app.core.common.base.prefs.SharedPreferencesStore;
import app.ui.res.base.AppStrings;
import app.ui.res.base.Xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainPreferenceFragment extends androidx.preference.g_2 {

    private static final int TWO_LINES_FRAGMENT = 0;

    private SharedPreferencesStore sharedPreferencesStore;

    private boolean kidsPinOldValue; // restore value changes on cancel

    private g.b.g0.c_2 syncSubscription = null;
    private DialogPreference kidsChangePinPref;
    private DialogPreference kidsResetPinPref;
    private Preference loginPref;
    private Preference logoutPref;
    private Preference manageDevicesPref;
    private SwitchPreferenceCompat kidsEnablePinPref, pushNotificationsPref;

    private Context appContext;

    private Preference autoplayPref, mobileDataAutoplayPref;

    private SessionManager userSession;

    private UserDeviceApi notificationsManager;

    // Pending and showing states of the kids PIN verify and enable flows
    private boolean verifyPinPending, enablePinPending, showingVerifyPin, showingEnablePin;

    androidx.activity.result.b_2<Intent> kidsPinLauncher = G3(new androidx.activity.result.d.d_2(), new androidx.activity.result.a<ActivityResult>() {
        @Override
        public void  a(ActivityResult result) {
            if (result.b() == Activity.RESULT_OK) {
                verifyPinPending = showingVerifyPin = false;

                final boolean isPinEnabled = kidsEnablePinPref.X0();

                sharedPreferencesStore.putBoolean("kids_session_allowed", !isPinEnabled);

                kidsEnablePinPref.B0(true);

            } else if (result.b() == Activity.RESULT_CANCELED) {
                kidsEnablePinPref.Y0(kidsPinOldValue);
                kidsEnablePinPref.B0(true);
            }
        }
    });

    androidx.activity.result.b_2<Intent> enablePinLauncher = G3(new androidx.activity.result.d.d_2(), new androidx.activity.result.a<ActivityResult>() {
        @Override
        public void a(ActivityResult result) {
            if (result.b() == Activity.RESULT_OK) {
                enablePinPending = showingEnablePin = false;

                kidsChangePinPref.B0(true);
                kidsEnablePinPref.B0(true);

                updateAccountPreferences();
            } else if (result.b() == Activity.RESULT_CANCELED) {
                kidsEnablePinPref.Y0(kidsPinOldValue);
                kidsEnablePinPref.B0(true);
            }
        }
    });

    androidx.activity.result.b_2<Intent> loginLauncher = G3(new androidx.activity.result.d.d_2(), new androidx.activity.result.a<ActivityResult>() {
        @Override
        public void a(ActivityResult result) {
            if (result.b() == Activity.RESULT_OK) {
                switch (result.b()) {
                    case Activity.RESULT_OK:
                        timber.log.Timber.d("STATE_LOGIN_SUCCESS");
                        refreshAccountOnUiThread();
                        break;
                    case Activity.RESULT_CANCELED:
                        timber.log.Timber.d("STATE_LOGIN_CANCELLED");
                        break;
                    case 2:
                        timber.log.Timber.d("STATE_LOGIN_ERROR");
                        if (result.a() != null) {
                            String errorCode = result.a().getStringExtra("error");
                            showLoginErrorOnUiThread(e2(AppStrings.login_error_with_error_code, errorCode));
                        } else {
                            showLoginErrorOnUiThread(d2(AppStrings.login_error));
                        }
                        break;
                }
            } else if (result.b() == Activity.RESULT_CANCELED) {
                kidsEnablePinPref.Y0(kidsPinOldValue);
                kidsEnablePinPref.B0(true);
            }
        }
    });

    /** The main settings screen used */
    private PreferenceScreen preferenceScreen;

    private PreferenceCategory kidsCategory, accountCategory;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Settings repository used to store synchronised pref values
     */
    private AppPreferences settingsRepository;

    private AnalyticsListener analyticsTracker;

    private Navigator phoneNumberHandler;

    @Override
    public void v4(Bundle savedInstanceState, String rootKey) {
        // Scaffolding method needs to be present
    }

    protected void launchLogin() {
        Intent intent = new Intent(u1(), ConnectLoginActivity.class);
        loginLauncher.a(intent);
    }

    @Override
    public void G2(Bundle savedInstanceState) {
        super.G2(savedInstanceState);

        appContext = u1();
        ServiceModule serviceModule = AppComponents.getAppManager();
        userSession = serviceModule.getRequestFactory();

        sharedPreferencesStore = new SharedPreferencesStore(appContext, SharedPreferencesStore.PrefsMode.DEFAULT_SHARED);

        m4(Xml.preferences_main);

        settingsRepository = AnalyticsConfigHolder.getSettingsRepository();

        analyticsTracker = serviceModule.requireTrackingManager();
        preferenceScreen = r4();
        notificationsManager = serviceModule.getSessionManager();
        phoneNumberHandler = AppComponents.getAppManager().createPreferences(appContext);

        final Preference.OnPreferenceChangeListener backToBasePinListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean newValueBoolean = (Boolean) newValue;
                final String actionName = newValueBoolean ? "enable" : "disable";
                analyticsTracker.onParamsReady(new AnalyticsListener.KidsPinParams(actionName, newValueBoolean, AppSection.SETTINGS));
                return true;
            }
        };

        kidsEnablePinPref = (SwitchPreferenceCompat) D("kids_enable_pin");
        kidsEnablePinPref.J0(backToBasePinListener);

        pushNotificationsPref = (SwitchPreferenceCompat) D("pref_push_notifications");
        pushNotificationsPref.Q0(settingsRepository.getCountry());
        pushNotificationsPref.N0(settingsRepository.getStoreUrl());
        pushNotificationsPref.J0(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enable = (Boolean) newValue;
                notificationsManager.setAutoRenew(enable);
                return true;
            }
        });

        kidsChangePinPref = (DialogPreference) D("kids_change_pin");
        kidsChangePinPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                KidsPinActivity.start(u1(), d2(AppStrings.settings_kids_change_pin),
                        "kids_pin_change_pin_flag");
                return true;
            }
        });
        kidsResetPinPref = (DialogPreference) D("kids_reset_pin");
        kidsResetPinPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                KidsPinActivity.start(u1(), d2(AppStrings.settings_kids_reset_pin), "kids_pin_reset_pin_flag");
                return true;
            }
        });

        //Max Bitrate
        final Preference maxBitratePref = D("pref_max_bitrate");
        maxBitratePref.J0(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final AnalyticsListener.MaxBitrateParams params = new AnalyticsListener.MaxBitrateParams(Long.valueOf((String) newValue));
                analyticsTracker.onParamsReady(params);
                return true;
            }
        });

        final PreferenceCategory aboutCategory = (PreferenceCategory) D("cat_about");
        kidsCategory = (PreferenceCategory) D("cat_kids");

        accountCategory = (PreferenceCategory) D("cat_account");
        final ListPreference liveStreamTimeoutPref = (ListPreference) D("pref_live_stream_timeout_int");
        loginPref = D("pref_login");
        loginPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchLogin();
                return true;
            }
        });
        logoutPref = D("pref_logout");
        logoutPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LogoutActivity.start(appContext);
                return true;
            }
        });

        manageDevicesPref = D("pref_manage_devices");
        manageDevicesPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ManageDevicesActivity.start(appContext);
                return true;
            }
        });

        Preference homeDevicesPref = D("pref_home_device");
        homeDevicesPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HomeDeviceActivity.launch(appContext);
                return true;
            }
        });

        Preference myRemindersPref = D("pref_manage_reminders");
        myRemindersPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ManageRemindersActivity.start(appContext);
                return true;
            }
        });

        Preference faqPref = D("pref_faq");
        faqPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FaqActivity.start(appContext);
                return true;
            }
        });

        Preference liveChatPref = D("livechat");
        liveChatPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final UserSession session = new SharedPreferencesUserSession(appContext);

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority(AppComponents.getAppConfig().getLiveChatHost()).appendQueryParameter("accessToken", session.getAccessToken());

                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.build().toString()));
                    j4(intent);
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                }

                return true;
            }
        });


        final Preference versionPref = D("about_version");
        versionPref.N0(settingsRepository.getLastWatched());
        versionPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                settingsRepository.onVersionClicked();
                return false;
            }
        });
        final Preference remotePref = D("pref_remote_config");
        remotePref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Navigator navigator = AppComponents.getAppManager().createPreferences(K3());
                navigator.openRemoteConfig();
                return true;
            }
        });
        final Preference remoteSyncPref = D("pref_remote_config_force_sync");
        remoteSyncPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                forceRemoteConfigSync();
                return true;
            }
        });
        final Preference testStreamLivePref = D("pref_test_stream_live_tv");
        testStreamLivePref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LiveTvPlayerActivity.launch(K3(), TestStreamFactory.liveTestStream(), new AnalyticsListener.RequestParamsBuilder(), null);
                return true;
            }
        });
        final Preference testStreamVodPref = D("pref_test_stream_vod");
        testStreamVodPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PlayerActivity.launch(K3(), TestStreamFactory.vodTestStream(),
                        new AnalyticsListener.RequestParamsBuilder(), null, org.threeten.bp.c_2.o, Collections.emptyList(), Collections.emptyList());
                return true;
            }
        });
        final Preference termsPref = D("pref_terms");
        termsPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TermsAndConditionsActivity.launch(appContext);
                return true;
            }
        });
        final Preference thirdPartyPref = D("pref_third_party");
        thirdPartyPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ThirdPartyActivity.launch(appContext);
                return true;
            }
        });

        final Preference tooltipsPref = D("tooltip_first_time_accessed");
        tooltipsPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                settingsRepository.setTooltipFirstTimeAccessed(true, "LIVE_TV_SINGLE_USE");
                settingsRepository.setTooltipFirstTimeAccessed(true, "TV_GUIDE_SINGLE_USE");
                settingsRepository.setTooltipFirstTimeAccessed(true, "CATCH_UP_SINGLE_USE");
                Toast.makeText(appContext, AppStrings.toast_reset_tooltips, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        final Preference drmInfoPref = D("device_drm_info");
        drmInfoPref.K0(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DeviceInfoActivity.start(appContext);
                return true;
            }
        });

        liveStreamTimeoutPref.J0(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final AnalyticsListener.LiveTimeoutParams params = new AnalyticsListener.LiveTimeoutParams(Long.valueOf((String) newValue));
                analyticsTracker.onParamsReady(params);
                return true;
            }
        });

        autoplayPref = D("pref_autoplay");
        mobileDataAutoplayPref = D("pref_mobile_data_autoplay");

        updateDeveloperSettingsVisibility();
        updateAccountPreferences();
        bindPreferenceListeners();
        handleDeepLinkIntent(maxBitratePref);
    }

    private void handleDeepLinkIntent(Preference maxBitratePref) {
        final Intent intent = u1().getIntent();
        if (intent != null) {
            final boolean isDeepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);

            if (isDeepLinkFlag) {
                final Uri data = intent.getData();

                if (data != null) {
                    final String queryUri = data.toString();

                    if (queryUri.contains("videoquality")) {
                        U0(maxBitratePref);
                    }

                    if (queryUri.contains("/notifications/enable")) {
                        if (!pushNotificationsPref.X0()) {
                            pushNotificationsPref.Y0(true);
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
    public void L2() {
        enablePinLauncher.c();
        loginLauncher.c();
        kidsPinLauncher.c();
        super.L2();
    }

    private void updateAccountPreferences() {
        if (userSession.isLoggedIn()) {
            accountCategory.Y0(logoutPref);
            accountCategory.Y0(manageDevicesPref);
            accountCategory.h1(loginPref);

            preferenceScreen.Y0(kidsCategory);
            if (sharedPreferencesStore.getBoolean("kids_has_pin")) {
                kidsCategory.Y0(kidsChangePinPref);
                kidsCategory.Y0(kidsResetPinPref);
            } else {
                kidsCategory.h1(kidsChangePinPref);
                kidsCategory.h1(kidsResetPinPref);
            }

            boolean showOTPVoiceSettingBasedOnFlow = AnalyticsConfigHolder.getFeatureConfig().shouldShowOtpVoiceSetting();
            PreferenceCategory otpCategory = (PreferenceCategory) D("cat_otp");
            otpCategory.R0(showOTPVoiceSettingBasedOnFlow);
        } else {
            accountCategory.Y0(loginPref);
            accountCategory.h1(logoutPref);
            accountCategory.h1(manageDevicesPref);

            preferenceScreen.h1(kidsCategory);
        }
    }

    @Override
    public void U0(Preference preference) {
        final AppPreferences preferences = AnalyticsConfigHolder.getSettingsRepository();
        final long streamQuality = preferences.getStreamQuality();
        final List<VideoQuality> videoQualityList = preferences.getVideoQualities();

        if (preference instanceof TwoLinesListPreference) {
            if ("pref_max_bitrate".equals(preference.w())) {
                TwoLinesListPreference preferenceCasted = (TwoLinesListPreference) preference;
                preferenceCasted.setTitles(getQualityEntries(1, videoQualityList));
                preferenceCasted.setValues(getQualityEntries(3, videoQualityList));
                preferenceCasted.setSubtitles(getQualityEntries(2, videoQualityList));
                preferenceCasted.setSelectedValue(getDefaultQualityValue(streamQuality, videoQualityList));
            }

            final TwoLinesListPreferenceDialogFragment twoLinesListPreferenceDialogFragment = TwoLinesListPreferenceDialogFragment.newInstance(preference.w());
            final String fragmentTag = TwoLinesListPreference.class.getSimpleName();

            if (!twoLinesListPreferenceDialogFragment.p2() && !twoLinesListPreferenceDialogFragment.y2()) {
                twoLinesListPreferenceDialogFragment.g4(this, TWO_LINES_FRAGMENT);
                twoLinesListPreferenceDialogFragment.E4(L3(), fragmentTag);
            }
        } else if (preference instanceof ListPreference) {
            super.U0(preference);
        } else if (preference instanceof EditTextPreference) {
            super.U0(preference);
        } else if (preference instanceof MultiSelectListPreference) {
            super.U0(preference);
        }
    }

    private void launchKidsPinForDisable() {
        kidsPinOldValue = !kidsEnablePinPref.X0();
        KidsPinActivity.startForResult(u1(), d2(AppStrings.settings_kids_enable_pin), "kids_pin_request_pin_flag", kidsPinLauncher);
    }

    private void disposeSync() {
        if (syncSubscription != null) {
            syncSubscription.dispose();
            syncSubscription = null;
        }
    }

    private void forceRemoteConfigSync() {
        disposeSync();
        final boolean loggedIn = userSession.isLoggedIn();
        final String userId = userSession.getUserId();
        g.b.b_2 syncCompletable = settingsRepository.syncRemoteConfig(userId, loggedIn).t(g.b.f0.b.a.a());
        g.b.k0.c_2 syncObserver = new g.b.k0.c_2() {
            @Override
            public void onComplete() {
                timber.log.Timber.v("sync onComplete");
            }

            @Override
            public void onError(Throwable e) {
                timber.log.Timber.e(e);
            }
        };
        syncCompletable.D(syncObserver);
        syncSubscription = (g.b.g0.c_2) syncObserver;
    }

    private void updateMobileDataAutoplay() {
        mobileDataAutoplayPref.B0(settingsRepository.isAutoplayNextEnabled());
    }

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
        kidsPinOldValue = !kidsEnablePinPref.X0();
        KidsPinActivity.startForResult(u1(), d2(AppStrings.settings_kids_enable_pin), "kids_pin_enable_pin_flag", enablePinLauncher);
    }

    private void showLoginErrorOnUiThread(final String error) {

            J3().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (J3().isFinishing())
                        return;

                    showAlertDialog(d2(AppStrings.login_error), error);
                }
            });
    }

    public void showAlertDialog(String title, String message) {
        Activity activity = J3();
        if (!activity.isFinishing()) {
            final androidx.appcompat.app.g_2.a dialogBuilder = DialogHelper.buildDialog(activity, title, message);
            dialogBuilder.l(d2(AppStrings.ok), null);
            final androidx.appcompat.app.g_2 shownDialog = dialogBuilder.create();
            shownDialog.show();
        }
    }

    private void refreshAccountOnUiThread() {
        J3().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (J3().isFinishing())
                    return;
                updateAccountPreferences();
            }
        });
    }

    private void updateDeveloperSettingsVisibility() {
        final boolean shouldBeVisible = settingsRepository.isDeveloperSettingsEnabled();
        D("pref_category_developer_settings").R0(shouldBeVisible);
    }

    private void bindPreferenceListeners() {
        //enable autoplay next episode
        if (settingsRepository.isAutoplaySupported()) {
            autoplayPref.R0(true);
            mobileDataAutoplayPref.R0(true);

            if (!settingsRepository.isAutoplayNextEnabled()) {
                mobileDataAutoplayPref.B0(false);
            }
        }

        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("kids_enable_pin") && !enablePinPending && !verifyPinPending) {
                    kidsEnablePinPref.B0(false);

                    if (sharedPreferencesStore.getBoolean("kids_has_pin")) {
                        launchKidsPinForDisable();
                    } else {
                        launchKidsPinForEnable();
                    }
                } else if (key.equals("pref_use_mobile_data")) {
                    final boolean useMobileData = sharedPreferences.getBoolean("pref_use_mobile_data", false);
                    settingsRepository.setUseMobileData(useMobileData);
                    timber.log.Timber.d("Setting use mobile data: %s", settingsRepository.getUseMobileData());
                } else if (key.equals("pref_autoplay")) {
                    if (settingsRepository.isAutoplaySupported()) {
                        final boolean autoplayNext = sharedPreferences.getBoolean("pref_autoplay", true);
                        settingsRepository.setAutoplayNext(autoplayNext);

                        updateMobileDataAutoplay();
                        trackPreferenceChange("Autoplay Next Episode", autoplayNext);
                    }
                } else if (key.equals("pref_mobile_data_autoplay")) {
                    if (settingsRepository.isAutoplaySupported()) {
                        updateMobileDataAutoplay();

                        final boolean mobileDataAutoplayEnable = sharedPreferences.getBoolean("pref_mobile_data_autoplay", false);
                        settingsRepository.setMobileDataAutoplay(mobileDataAutoplayEnable);
                        trackPreferenceChange("Mobile Data Autoplay", mobileDataAutoplayEnable);
                    }
                }
            }
        };
    }

    private void trackPreferenceChange(String preferenceName, Boolean enabled) {
        analyticsTracker.onDrmError(preferenceName, enabled ? "Enabled" : "Disabled");
    }

    @Override
    public void b3() {
        super.b3();
        j_2.c(K3().getApplicationContext()).registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        if (showingVerifyPin) {
            launchKidsPinForDisable();
        } else if (showingEnablePin) {
            launchKidsPinForEnable();
        }
    }

    @Override
    public void W2() {
        super.W2();
        j_2.c(K3().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Restore the showPin states if the preference fragment is paused
        if (verifyPinPending || enablePinPending) {
            sharedPreferencesStore.putBoolean("kids_enable_pin", kidsPinOldValue);
            verifyPinPending = enablePinPending = false;
            kidsEnablePinPref.Y0(kidsPinOldValue);
            kidsEnablePinPref.B0(true);
        }

        PinDialogHelper.dismissCurrentDialog();
    }

    @Override
    public void c3(Bundle outState) {
        super.c3(outState);

        timber.log.Timber.d("onSaveInstanceState () [showingVerify:%s] [oldvalue: %s]", showingVerifyPin, kidsPinOldValue);
        if (showingVerifyPin || showingEnablePin) {
            kidsEnablePinPref.Y0(!kidsPinOldValue);
        }
    }

    @Override
    public void f3(View view, Bundle savedInstanceState) {
        super.f3(view, savedInstanceState);

        if (savedInstanceState != null) {
            timber.log.Timber.d("onViewCreated () [showingVerify: %s] [oldvalue: %s]", showingVerifyPin, kidsPinOldValue);
        }
    }
}

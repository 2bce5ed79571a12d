/*
 * Builds the TV developer preferences from an XML resource and binds click handlers by preference
 * key. The handlers open remote config, force a remote config sync, play live or VOD test streams
 * in TvPlayerActivity, or open the Chucker network log. A forced sync refreshes the config with
 * the session's access token and login flag, and keeps its observer as the single subscription.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;
import com.seltetor.now.android.utils.TestStreamFactory;

import app.settings.res.XmlRes;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.network.di.NetworkModule;

public class DeveloperSettingsFragment extends PreferenceFragmentCompat {
    private io.reactivex.disposables.Disposable subscription = null;

    private void disposeSubscription() {
        if(subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(XmlRes.preferences_developer_tv);

        // Each key must exist in the XML resource, since the result of findPreference is used
        // without a null check.
        findPreference("pref_remote_config").setOnPreferenceClickListener(preference -> {
            AppComponents.getAppManager().getNavigator(requireContext()).openRemoteConfig();
            // Returning true marks the click as handled.
            return true;
        });

        findPreference("pref_remote_config_force_sync").setOnPreferenceClickListener(preference -> {
            syncRemoteConfig();
            return true;
        });

        findPreference("pref_test_stream_live_tv").setOnPreferenceClickListener(preference -> {
            TvPlayerActivity.launchPlayer(requireContext(),
                TestStreamFactory.liveTestStream(),
                new AnalyticsListener.RequestParamsBuilder(),
                null,
                org.threeten.bp.Duration.ZERO,
                null);
            return true;
        });

        findPreference("pref_test_stream_vod").setOnPreferenceClickListener(preference -> {
            TvPlayerActivity.launchPlayer(requireContext(),
                TestStreamFactory.vodTestStream(),
                new AnalyticsListener.RequestParamsBuilder(),
                null,
                org.threeten.bp.Duration.ZERO,
                null);
            return true;
        });
        findPreference("chucker_log").setOnPreferenceClickListener(preference -> {
            startActivity(
                com.chuckerteam.chucker.api.Chucker.getLaunchIntent(getActivity(), 1)
            );
            return true;
        });
    }

    private void syncRemoteConfig() {
        // Any earlier sync is disposed first, so repeated taps leave only the latest refresh
        // running.
        disposeSubscription();

        boolean loggedIn = AppComponents.getAppManager().getUserSession().isLoggedIn();
        String token = AppComponents.getAppManager().getUserSession().getAccessToken();

        Completable observable = NetworkModule.AnalyticsConfigHolder.getConfig()
            .refreshRemoteConfig(token, loggedIn)
            .observeOn(AndroidSchedulers.mainThread());

        io.reactivex.observers.DisposableCompletableObserver subscriber = new io.reactivex.observers.DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                timber.log.Timber.v("sync onComplete");
            }

            @Override
            public void onError(Throwable e) {
                timber.log.Timber.e(e);
            }
        };
        observable.subscribe(subscriber);

        // The observer is kept so that the next sync can dispose it.
        subscription = subscriber;
    }
}

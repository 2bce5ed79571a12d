/*
 * Publishes feature flags as a key-to-value map, fetched again on each activation of its LiveData.
 * The request uses the session's access token and login status, results come back on the main
 * thread, and the request is cancelled when the LiveData becomes inactive.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.flagr.FlagrConfigItem;
import com.seltetor.now.android.model.flagr.FlagrResponseItem;

import app.network.di.NetworkModule;
import com.seltetor.now.settings.repository.AppPreferences;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.HashMap;
import java.util.Map;

public class FlagsViewModel extends ViewModel {
    private MutableLiveData<Map<String, String>> flags = new FlagsLiveData();

    public LiveData<Map<String, String>> getFlags() {
        return flags;
    }

    private static class FlagsLiveData extends MutableLiveData<Map<String, String>> {
        private Disposable pending = null;

        private void disposePending() {
            if (pending != null) {
                pending.dispose();
                pending = null;
            }
        }

        @Override
        protected void onActive() {
            super.onActive();

            // A fresh map per activation, so flags from an earlier fetch are not carried over.
            Map<String, String> flags = new HashMap<>();

            final AppPreferences preferences = NetworkModule.AnalyticsConfigHolder.getPreferences();
            final boolean authenticated = AppComponents.getAppManager().getSessionManager().isLoggedIn();

            Single<FlagrResponseItem> flagrRequest =
                    preferences.fetchFlagrResponse(AppComponents.getAppManager().getSessionManager().getAccessToken(), authenticated)
                    .observeOn(AndroidSchedulers.mainThread());

            pending = flagrRequest.subscribeWith(new DisposableSingleObserver<FlagrResponseItem>() {
                @Override
                public void onSuccess(FlagrResponseItem item) {
                    // A later item with the same key overwrites an earlier one.
                    for (FlagrConfigItem flag : item.getFlagrConfigItems()) {
                        flags.put(flag.getFlagKey(), flag.getFlagValue());
                    }
                    setValue(flags);
                }

                @Override
                public void onError(Throwable error) {
                    // On failure observers still get a value: the empty map, meaning no flags.
                    setValue(flags);
                }
            });
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            // Cancelling here means a fetch that ends after deactivation does not emit; the next
            // activation fetches again.
            disposePending();
        }
    }
}

/*
 * First step of the ticket-session chain. Once the splash flag is set, it passes the token
 * straight through. Otherwise it sends a deregister request for the DRM device id from the device
 * info service, then uses DeregisterCompleteFunc to clear recents and emit the same token to the
 * next step.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.network.di.NetworkModule;

import rx.Single;
import rx.functions.Func1;

/*package*/ class OldDeviceDeregisterFunc implements Func1<String, Single<String>> {
    final DrmSessionFetcher fetcher;

    OldDeviceDeregisterFunc(DrmSessionFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Single<String> call(final String cachedToken) {
        if (fetcher.repository.userSettings.isSplashShown()) {
            return Single.just(cachedToken);
        }

        final String deviceId;
        try {
            // This id comes from the device info service, not the repository's getDeviceId. A
            // DrmDeviceIdException fails the Single, so authorisation is never attempted.
            deviceId = fetcher.repository.deviceInfoService.getDrmDeviceId();
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            return Single.error(e);
        }
        final AuthConfig appConfig = AppComponents.getFeatureConfig();
        return fetcher.repository.userRestService.deregisterDevice(cachedToken,
                NetworkModule.analyticsConfigHolder.getSettings().getApiVersionSegment(),
                deviceId,
                appConfig.getTvClientId(),
                appConfig.getMobileClientId())
            .map(new DeregisterCompleteFunc(this, cachedToken));
    }

}

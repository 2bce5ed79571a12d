/*
 * Second step of the ticket-session chain. Given an access token, it returns the stored ticket
 * session unless forceRefresh is set. Otherwise it calls the VoD authorisation endpoint with
 * device, client, platform and profile details. A non-2xx reply becomes an exception: a 403 whose
 * body code is listed maps to a specific exception, and anything else to HttpException. A
 * successful body goes to SessionValidator, which checks and stores it.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.remote.json.VodAuthorisationBaseResponseDto;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.network.di.NetworkModule;

import retrofit2.HttpException;

import rx.Single;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/*package*/ class VodAuthorisationMapper implements Func1<String, Single<? extends DrmSessionDto>> {

    final DrmSessionFetcher fetcher;

    VodAuthorisationMapper(DrmSessionFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Single<? extends DrmSessionDto> call(String accessToken) {
        // Read once per call, so the cache lookup and SessionValidator's save use the same key
        // even if the token changes while the request is in flight.
        String refreshToken = fetcher.repository.sessionProvider.getRefreshToken();
        if(!fetcher.forceRefresh) {
            DrmSessionDto dto = fetcher.repository.drmSessionCache.loadTicketSession(refreshToken);
            if (dto != null) {
                return Single.just(dto);
            }
        }

        final String deviceId;
        try{
            // Uses the repository's getDeviceId, which also updates the repository's shared
            // deviceId field. A DrmDeviceIdException fails the Single before any request is sent.
            deviceId = fetcher.repository.getDeviceId();
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            return Single.error(e);
        }
        final AuthConfig appConfig = AppComponents.getFeatureConfig();
        return fetcher.repository.userRestService.vodAuthorisation(accessToken,
                NetworkModule.analyticsConfigHolder.getSettings().getApiVersionSegment(),
                deviceId,
                appConfig.getMobileClientId(),
                NetworkModule.analyticsConfigHolder.getPlatformConfig().getPlatformName(),
                fetcher.repository.deviceInfoService.getDeviceType(),
                fetcher.repository.deviceInfoService.getDeviceModel(),
                NetworkModule.analyticsConfigHolder.getSettings().getProfileId()
                ).map(response -> {
            if (response.isSuccessful()) return response.body();

            /**
             * Mapping the same errors as that of Irdento
             */

            if (response.code() == 403) {
                VodAuthorisationBaseResponseDto vodAuthorisationErrorDto =
                        VodAuthorisationBaseResponseDto.parseError(response);

                switch (vodAuthorisationErrorDto.getCode()) {
                    case "9": {
                        throw Exceptions.propagate(new DeviceRegistrationLimitReachedException());
                    }

                    case "3": {
                        throw Exceptions.propagate(new MissingConnectIdException());
                    }

                    case "13": {
                        throw Exceptions.propagate(new DeviceDeregistrationLimitReachedException());
                    }

                    case "10":
                    case "7": {
                        throw Exceptions.propagate(new DeviceRegisteredToAnotherUserException());
                    }

                    case "2": {
                        throw Exceptions.propagate(new CountryBlockedException());
                    }

                    case "-2002": {
                        throw Exceptions.propagate(new UserNotEligibileException());
                    }
                }
            }
            throw Exceptions.propagate(new HttpException(response));
        }).map(new SessionValidator(this, refreshToken));
    }
}

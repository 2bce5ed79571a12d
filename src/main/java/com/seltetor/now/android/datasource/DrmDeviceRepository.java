/*
 * Implements the user-device API over a REST service: deregistering devices, listing them,
 * fetching extra user info and obtaining DRM sessions. Each network call is wrapped in
 * Single.defer and retried through UnauthorizedRetryFunc, so every resubscription re-reads the
 * token from the session manager's user id stream before calling the service. DRM sessions are
 * looked up in DrmSessionStore under the current refresh token and saved there after a successful
 * fetch. createDrmSession hands off to the package-private chain DrmSessionFetcher,
 * OldDeviceDeregisterFunc, VodAuthorisationMapper and SessionValidator, which read this class's
 * package-private fields directly.
 */
package com.seltetor.now.android.datasource;

import android.os.Build;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.ErrorReport;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.drm.session.DrmSessionStore;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.pojos.AdditionalUserInfoModel;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceNoLeanBackOutSideHomeException;
import com.seltetor.now.android.repository.common.DeviceProximityModeAlreadyInUseException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DrmInitialisationException;
import com.seltetor.now.android.repository.common.VodAuthorisationException;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.remote.UserRestService;
import com.seltetor.now.android.repository.remote.json.DeviceListResponseDto;
import com.seltetor.now.android.repository.remote.json.DeviceRegistrationDto;
import com.seltetor.now.android.repository.remote.json.IrdetoErrorResponseDto;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.android.repository.worker.WorkScheduler;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.urbanairship.UAirship;

import app.network.di.NetworkModule;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import okhttp3.ResponseBody;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Scheduler;
import rx.Single;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DrmDeviceRepository implements UserDeviceApi {

    /**
     * Session cache keyed by refresh token. SessionValidator and VodAuthorisationMapper in this
     * package read and write it too.
     */
    final DrmSessionStore drmSessionCache;

    /*package*/ UserRestService userRestService;
    /*package*/ SessionManager sessionProvider;
    /*package*/ DeviceInfoServiceApi deviceInfoService;
    /*package*/ AppPreferences userSettings;
    private Scheduler ioScheduler;
    private Scheduler computationScheduler;
    /**
     * Last device id read from the session manager. Both getDeviceId and CurrentDeviceMarker
     * overwrite it. It is left unchanged when hashing fails.
     */
    private String deviceId;


    public DrmDeviceRepository(final UserRestService userRestService, final SessionManager sessionProvider, final DeviceInfoServiceApi deviceInfoService,
                               DrmSessionStore drmSessionCache, AppPreferences userSettings) {
        this.userRestService = userRestService;
        this.sessionProvider = sessionProvider;
        this.deviceInfoService = deviceInfoService;
        this.drmSessionCache = drmSessionCache;
        // Network calls subscribe on the io scheduler, while list mapping in getUserDevices is
        // observed on the computation scheduler.
        this.ioScheduler = Schedulers.io();
        this.computationScheduler = Schedulers.computation();
        this.userSettings = userSettings;
    }

    /**
     * Sends the service's deregister request for the given device's id, along with the API version
     * segment and the TV and mobile client ids. Any non-2xx response is turned into an
     * HttpException, so retry and callers see a failure rather than a successful Single.
     */
    @Override
    public Single<Response<ResponseBody>> registerDevice(final UserDevice device) {
        timber.log.Timber.d("de-registering old device id: %s", device.getDeviceId());
        return Single.defer(new Callable<Single<Response<ResponseBody>>>() {
            @Override
            public Single<Response<ResponseBody>> call() throws Exception {
                // The token is fetched inside defer, so each resubscription made by the retry
                // operator asks the session manager again.
                return RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                        .subscribeOn(ioScheduler)
                        .flatMap(new Func1<String, Single<? extends Response<ResponseBody>>>() {
                            @Override
                            public Single<? extends Response<ResponseBody>> call(String cachedToken) {
                                final AuthConfig appConfig = AppComponents.getFeatureConfig();
                                return userRestService.deregisterDevice(cachedToken,
                                        NetworkModule.analyticsConfigHolder.getSettings().getApiVersionSegment(),
                                        device.getDeviceId(),
                                        appConfig.getTvClientId(),
                                        appConfig.getMobileClientId());
                            }
                        })
                        .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                            @Override
                            public Response<ResponseBody> call(Response<ResponseBody> response) {
                                // Retrofit delivers non-2xx responses as ordinary values, so they
                                // must be raised here to count as errors.
                                if (!response.isSuccessful()) {
                                    throw Exceptions.propagate(new HttpException(response));
                                }
                                return response;
                            }
                        });
            }
        }).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    /**
     * Returns a stored streaming or download session when the store has one for the current
     * refresh token. Otherwise it requests one from the control authorisation endpoint, validates
     * it and stores it. forceRefresh reaches only the streaming lookup; download lookups always
     * pass false.
     */
    @Override
    public Single<DrmSessionDto> getDrmSession(final String sessionType, final Boolean forceRefresh) {

        // The request body is built once, when this method is called and outside defer, so every
        // retry resends the same device id, HDCP levels and session type.
        final DrmSessionDto.IrdetoControlRequestDto irdetoControlRequestDto = new DrmSessionDto.IrdetoControlRequestDto();
        populateControlRequest(irdetoControlRequestDto, sessionType, false);

        return Single.defer(() -> RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMap(accessToken -> {
                    // Read per subscription. The same value keys both the lookup and the later
                    // save, even if the session manager's token changes while the request is in
                    // flight.
                    String refreshToken = sessionProvider.getRefreshToken();
                    DrmSessionDto drmSessionDto;

                    if (isDownloadSession(sessionType)) {
                        drmSessionDto = drmSessionCache.loadDownloadSession(refreshToken, false);
                    } else {
                        drmSessionDto = drmSessionCache.loadStreamingSession(refreshToken, forceRefresh);
                    }
                    if (drmSessionDto != null) {
                        timber.log.Timber.i("Returning saved DRMSession with expiry %s", drmSessionDto.getIrdetoControlDto().getExpiry());
                        return Single.just(drmSessionDto);
                    }

                    // A 2xx response yields the body. A 403 whose error type matches one in
                    // throwMappedError raises that specific exception. Everything else, including
                    // a 403 with an unmatched type, becomes an HttpException.
                    return userRestService.irdetoControlVodAuthorisation(accessToken, irdetoControlRequestDto).map(response-> {
                        timber.log.Timber.i("Inside irdeto code %s", response.code());
                        if (response.isSuccessful()) return response.body();
                        IrdetoErrorResponseDto irdetoIkenErrorDto = IrdetoErrorResponseDto.Companion.parseError(response);
                        if (isForbidden(irdetoIkenErrorDto)) throwMappedError(irdetoIkenErrorDto);
                        throw Exceptions.propagate(new HttpException(response));
                    }).map(irdetoControlDrmSession -> {
                        timber.log.Timber.i("Inside irdeto final call%s", irdetoControlDrmSession.toString());
                        DrmSessionDto dto = new DrmSessionDto();
                        // The last argument is false here and true in refreshDrmSession, the SD
                        // variant.
                        dto.setSessionTypeAndExpiry(irdetoControlDrmSession.getSession(), irdetoControlDrmSession.getType(), irdetoControlDrmSession.getExpiry(), irdetoControlDrmSession.getStreamingFilter(), false);
                        // A response that parses but fails this check is not stored and surfaces
                        // as VodAuthorisationException.
                        if (!dto.isValidIrdetoControlDrmSession()) {
                            throw Exceptions.propagate(new VodAuthorisationException());
                        }
                        if (isDownloadSession(sessionType)) {
                            drmSessionCache.saveDownloadSession(dto, refreshToken);
                        } else {
                            drmSessionCache.saveStreamingSession(dto, refreshToken);
                        }
                        return dto;
                    });
                })).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }
    /**
     * Fills the control request from device info, the ErrorReport singleton and the platform
     * config. With isSD true, both HDCP fields are null. Otherwise each HDCP field is sent only
     * when ErrorReport holds a non-empty value. The security level is copied as is.
     */
    private void populateControlRequest(DrmSessionDto.IrdetoControlRequestDto irdetoControlRequestDto, final String sessionType, boolean isSD) {

        // A DrmDeviceIdException here is printed and swallowed, so the device id setter is skipped
        // and the request is still built and sent.
        try {
            irdetoControlRequestDto.setDeviceId(getDeviceId());
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            e.printStackTrace();
        }
        irdetoControlRequestDto.setDeviceType(deviceInfoService.getPlatformType());
        irdetoControlRequestDto.setDeviceName(deviceInfoService.getDeviceModel());
        if (isDownloadSession(sessionType)) {
            irdetoControlRequestDto.setSessionType("download");
        } else {
            irdetoControlRequestDto.setSessionType("streaming");
        }
        ErrorReport cached = ErrorReport.getInstance();
        irdetoControlRequestDto.setHdcpLevel(!TextUtils.isEmpty(cached.getHdcpLevel()) && !isSD ? cached.getHdcpLevel() : null);
        irdetoControlRequestDto.setMaxHdcpLevel(!TextUtils.isEmpty(cached.getMaxHdcpLevel()) && !isSD ? cached.getMaxHdcpLevel() : null);
        irdetoControlRequestDto.setSecurityLevel(cached.getSecurityLevel());
        irdetoControlRequestDto.setOsType("Android");
        irdetoControlRequestDto.setOsVersion(Build.VERSION.RELEASE);
        irdetoControlRequestDto.setPlatformID(NetworkModule.analyticsConfigHolder.getPlatformConfig().getPlatformName());
        irdetoControlRequestDto.setDrmType("widevine");
    }

    /**
     * Throws the custom exception matching the error type returned from server
     */
    private void throwMappedError(IrdetoErrorResponseDto irdetoIkenErrorDto) {
        String errorTitle = irdetoIkenErrorDto.getErrorTitle();
        String errorDetail = irdetoIkenErrorDto.getErrorDetail();
        // Matches on the error type string and attaches the response's detail and title. When none
        // of the four types match, the method returns normally and the caller throws a plain
        // HttpException.
        if ("https://drm-service.example/errors/device-management/device-limit-reached".equals(irdetoIkenErrorDto.getType()))
            throw Exceptions.propagate(new DeviceRegistrationLimitReachedException(errorDetail, errorTitle));
        if ("https://drm-service.example/errors/device-management/device-de-registration-limit-reached".equals(irdetoIkenErrorDto.getType()))
            throw Exceptions.propagate(new DeviceDeregistrationLimitReachedException(errorDetail, errorTitle));
        if ("https://drm-service.example/errors/proximity/proximity-mode-already-in-use".equals(irdetoIkenErrorDto.getType()))
            throw Exceptions.propagate(new DeviceProximityModeAlreadyInUseException(errorDetail, errorTitle));
        if ("https://drm-service.example/errors/proximity/no-leanback-outside-home".equals(irdetoIkenErrorDto.getType()))
            throw Exceptions.propagate(new DeviceNoLeanBackOutSideHomeException(errorDetail, errorTitle));
    }

    /**
     * True only for the exact string "download". Null, empty and every other type count as
     * streaming.
     */
    private boolean isDownloadSession(String sessionType) {
        return !TextUtils.isEmpty(sessionType) && "download".equals(sessionType);
    }

    /**
     * Needs a non-null DTO and status. The status is a string parsed as an int, so a non-numeric
     * value throws NumberFormatException inside the response mapping, and the Single fails with
     * it.
     */
    private boolean isForbidden(IrdetoErrorResponseDto irdetoIkenErrorDto) {
        return irdetoIkenErrorDto != null && irdetoIkenErrorDto.getStatus() != null && Integer.parseInt(irdetoIkenErrorDto.getStatus()) == 403;
    }

    /**
     * Builds a ticket session through DrmSessionFetcher inside defer, so each retry re-runs the
     * whole chain, including the old-device step and the cache check, with a newly read token.
     * forceRefresh skips the stored ticket session.
     */
    @Override
    public Single<DrmSessionDto> createDrmSession(final boolean forceRefresh) {
        return Single.defer(
                new DrmSessionFetcher(this, forceRefresh))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    /**
     * Does nothing unless Constants.debugFlagOverride is set. When it is, the flag is written to
     * the debug-mode setting and to the push manager's user-notification switch.
     */
    @Override
    public void setAutoRenew(boolean autoRenew) {
        if (Constants.debugFlagOverride) {
            userSettings.setDebugMode(autoRenew);
            UAirship.shared().getPushManager().setUserNotificationsEnabled(autoRenew);
        }
    }


    /**
     * Reads the id from the session manager and keeps it in the field. If hashing throws
     * NoSuchAlgorithmException, the error is logged and the previous field value is returned,
     * which is null before any successful read.
     */
    @Override
    public String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException {
        try {
            deviceId = sessionProvider.getDeviceId();
        } catch (NoSuchAlgorithmException e) {
            timber.log.Timber.e(e, "error hashing device id");
        }
        return deviceId;
    }

    /**
     * On success, stores the first entry of the package list as the device locale and the first
     * entry of the country list as the user country. Null or empty lists leave the stored values
     * untouched. Retry is applied inside defer here, whereas the other methods apply it outside.
     */
    @Override
    public Single<AdditionalUserInfoModel> getAdditionalUserInfo() {

        return Single.defer(() -> {
            return RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                    .subscribeOn(ioScheduler)
                    .flatMap(accessToken -> userRestService.getAdditionalUserInfo(accessToken))
                    .doOnSuccess((additionalUserInfoModel) -> {
                        List<String> userPackages = additionalUserInfoModel.getUserPackages();
                        if (userPackages != null && !userPackages.isEmpty()) {
                            String pkg = userPackages.get(0);
                            userSettings.setDeviceLocale(pkg);
                        }
                        List<String> userCountry = additionalUserInfoModel.getUserCountry();
                        if (userCountry != null && !userCountry.isEmpty()) {
                            String country = userCountry.get(0);
                            userSettings.setUserCountry(country);
                        }
                    }).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
        });
    }

    @Override
    public Single<DrmSessionDto> getDrmSessionById(String sessionType) {
        if (!isDownloadSession(sessionType)) {
            drmSessionCache.loadSdStreamingSession(sessionProvider.getRefreshToken(), false);
        }
        // Delegates with forceRefresh false.
        return getDrmSession(sessionType, false);
    }


    /**
     * SD counterpart of getDrmSession. The request omits HDCP levels, streaming sessions are read
     * from and saved to the store's SD slot, and the DTO is marked with true. Download sessions
     * use the same download slot as getDrmSession, so either method can return a download session
     * the other stored.
     */
    @Override
    public Single<DrmSessionDto> refreshDrmSession(String sessionType, Boolean forceRefresh) {
        timber.log.Timber.i("Invoking SD DRMSession");
        DrmSessionDto.IrdetoControlRequestDto irdetoControlRequestDto = new DrmSessionDto.IrdetoControlRequestDto();
        populateControlRequest(irdetoControlRequestDto, sessionType, true);

        return Single.defer(() -> RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .flatMap(accessToken -> {
                    String refreshToken = sessionProvider.getRefreshToken();
                    DrmSessionDto drmSessionDto;

                    if (isDownloadSession(sessionType)) {
                        drmSessionDto = drmSessionCache.loadDownloadSession(refreshToken, false);
                    } else {
                        drmSessionDto = drmSessionCache.loadSdStreamingSession(refreshToken, forceRefresh);
                    }
                    if (drmSessionDto != null) {
                        timber.log.Timber.i("Returning saved SD DRMSession with expiry %s", drmSessionDto.getIrdetoControlDto().getExpiry());
                        return Single.just(drmSessionDto);
                    }

                    // Same status mapping as getDrmSession: a 2xx gives the body, a 403 with a
                    // known error type is mapped, and anything else becomes an HttpException.
                    return userRestService.irdetoControlVodAuthorisation(accessToken, irdetoControlRequestDto).map(response-> {
                        if (response.isSuccessful()) return response.body();
                        IrdetoErrorResponseDto irdetoIkenErrorDto = IrdetoErrorResponseDto.Companion.parseError(response);
                        if (isForbidden(irdetoIkenErrorDto)) throwMappedError(irdetoIkenErrorDto);
                        throw Exceptions.propagate(new HttpException(response));
                    }).map(irdetoControlDrmSession -> {
                        DrmSessionDto dto = new DrmSessionDto();
                        dto.setSessionTypeAndExpiry(irdetoControlDrmSession.getSession(), irdetoControlDrmSession.getType(), irdetoControlDrmSession.getExpiry(), irdetoControlDrmSession.getStreamingFilter(), true);
                        if (!dto.isValidIrdetoControlDrmSession()) {
                            throw Exceptions.propagate(new VodAuthorisationException());
                        }
                        if (isDownloadSession(sessionType)) {
                            drmSessionCache.saveDownloadSession(dto, refreshToken);
                        } else {
                            drmSessionCache.saveSdStreamingSession(dto, refreshToken);
                        }
                        return dto;
                    });
                })).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    /**
     * Fetches the device list on the io scheduler, retrying with a re-read token. Then, on the
     * computation scheduler, it converts the DTO with DeviceListMapper and only afterwards flags
     * the current device. The order matters because CurrentDeviceMarker relies on the
     * registrations-left count the mapper sets.
     */
    @Override
    public Single<UserDeviceList> getUserDevices() {
        return Single.defer(new Callable<Single<DeviceListResponseDto>>() {
            @Override
            public Single<DeviceListResponseDto> call() {
                return RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                        .subscribeOn(ioScheduler)
                        .flatMap(new Func1<String, Single<? extends DeviceListResponseDto>>() {
                            @Override
                            public Single<? extends DeviceListResponseDto> call(String token) {
                                timber.log.Timber.d("call getDevices(): thread id: %s", Thread.currentThread().getId());
                                final AuthConfig appConfig = AppComponents.getFeatureConfig();
                                return userRestService.getDevices(token, NetworkModule.analyticsConfigHolder.getSettings().getApiVersionSegment(), appConfig.getMobileClientId(), appConfig.getTvClientId());
                            }
                        })
                        ;
            }
        }).retryWhen(new UnauthorizedRetryFunc(sessionProvider))
                .observeOn(computationScheduler)
                .map(new DeviceListMapper())
                .map(new CurrentDeviceMarker());
    }

    /**
     * Marks, in place, each listed device whose id equals this device's id, ignoring case. If none
     * matches and at least one registration is left, it appends an entry for this device with
     * status NEW; with zero registrations left, an unlisted device stays absent. The list is then
     * sorted by UserDevice's natural order.
     */
    private class CurrentDeviceMarker implements Func1<UserDeviceList, UserDeviceList> {
        @Override
        public UserDeviceList call(UserDeviceList userDeviceList) {
            markCurrentDevice(userDeviceList);
            return userDeviceList;
        }

        public UserDeviceList markCurrentDevice(final UserDeviceList userDeviceList) {
            try {
                // Any failure reading the id becomes DrmInitialisationException, which fails the
                // Single without the original exception attached. The id also overwrites the
                // repository's shared deviceId field.
                deviceId = sessionProvider.getDeviceId();
            } catch (Exception e) {
                throw new DrmInitialisationException();
            }
            boolean currentDeviceFound = false;

            for (UserDevice userDevice : userDeviceList.getUserDevices()) {

                // A null id matches no device, but it can still be appended as NEW below when
                // registrations remain.
                if (deviceId != null && deviceId.equalsIgnoreCase(userDevice.getDeviceId())) {
                    currentDeviceFound = true;
                    userDevice.setIsCurrent(true);
                }
            }

            if (!currentDeviceFound && userDeviceList.getRegistrationsLeft() > 0) {
                UserDevice device = new UserDevice(deviceId, deviceInfoService.getDeviceModel(), deviceInfoService.getDeviceType());
                device.setIsCurrent(true);
                device.setDeviceStatus("NEW");
                userDeviceList.addDevice(device);
            }

            Collections.sort(userDeviceList.getUserDevices());
            return userDeviceList;
        }
    }

    /**
     * Copies each registration's id, name, type and status into a new UserDeviceList and carries
     * over the remaining registration and deregistration counts.
     */
    private class DeviceListMapper implements Func1<DeviceListResponseDto, UserDeviceList> {
        @Override
        public UserDeviceList call(DeviceListResponseDto deviceListResponseDto) {
            timber.log.Timber.d("call deviceListResponseDto(): thread id: %s", Thread.currentThread().getId());
            List<DeviceRegistrationDto> deviceRegistrations = deviceListResponseDto.getDeviceRegistrations();
            final UserDeviceList userDeviceList = new UserDeviceList();

            for (DeviceRegistrationDto device : deviceRegistrations) {
                UserDevice userDevice = new UserDevice(device.getDeviceId(), device.getName(), device.getType());
                userDevice.setDeviceStatus(device.getStatus());
                userDeviceList.addDevice(userDevice);
            }

            final int deregistersRemaining = deviceListResponseDto.getAvailableDeviceDeRegistrations();
            final int registrationsRemaining = deviceListResponseDto.getAvailableDeviceRegistrations();
            // The next deregistration date is not taken from the response; it is computed on the
            // device as the current local time plus six months.
            final org.threeten.bp.LocalDateTime deregistrationDate = org.threeten.bp.LocalDateTime.now().plusMonths(6L);
            userDeviceList.setRegistrationsLeft(registrationsRemaining);
            userDeviceList.setDeregistrationsLeft(deregistersRemaining);
            userDeviceList.setNextDeregistrationDate(deregistrationDate);
            return userDeviceList;
        }
    }

    @Override
    public void removeDevice(String deviceID) {
        // Deregistration is not done here but handed to WorkScheduler with the id and Math.pow(30,
        // 2), which evaluates to 900.0 and casts exactly to 900.
        WorkScheduler.Companion.scheduleDeviceDeregister(deviceID, (int) Math.pow(30.0, 2.0));
    }

    @Override
    public void clearDevices() {
        // Only clears the stored session expiry for the current refresh token; no device is
        // removed.
        drmSessionCache.clearSessionExpiry(sessionProvider.getRefreshToken());
    }
}

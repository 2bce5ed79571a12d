/*
 * Declares device registration and DRM session calls. Results arrive as RxJava 1 Singles, while
 * removeDevice, setAutoRenew and clearDevices return nothing, so callers get no completion or
 * error from them. registerDevice returns the raw Retrofit Response, leaving the check of the
 * status code to the caller.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.pojos.AdditionalUserInfoModel;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Single;

public interface UserDeviceApi {
    void removeDevice(String deviceId);

    Single<UserDeviceList> getUserDevices();

    Single<DrmSessionDto> getDrmSessionById(String mode);

    Single<AdditionalUserInfoModel> getAdditionalUserInfo();

    Single<DrmSessionDto> createDrmSession(boolean forceRefresh);

    void setAutoRenew(boolean autoRenew);

    Single<Response<ResponseBody>> registerDevice(UserDevice upsDevice);

    Single<DrmSessionDto> refreshDrmSession(String mode, Boolean isForceRenewal);

    void clearDevices();

    String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException;

    Single<DrmSessionDto> getDrmSession(String mode, Boolean isForceRenewal);
}

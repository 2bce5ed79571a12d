/*
 * Declares the presenter for the signed-in user's downloads, with a guarded load and a forced
 * reload; both may throw the DRM device-id exception.
 */
package com.seltetor.now.android.presentation.downloads.user;

import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

public interface UserDownloadsPresenter extends MvpPresenter<UserDownloadsView> {
    void loadUserDownloads() throws DeviceInfoServiceApi.DrmDeviceIdException;

    void reloadUserDownloads() throws DeviceInfoServiceApi.DrmDeviceIdException;
}

/*
 * MVP contract for the device management screen: the view methods the presenter drives, the
 * presenter operations, and integer codes that the view's int showError overload receives to pick
 * an error. The codes are distinct values from 1 to 11 in no particular order, so a new code must
 * not reuse any of them.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.repository.common.DrmInitialisationException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DeviceManagementContract {

  int DEREGISTER_ERROR_DEVICE_LIMIT_REACHED = 9;
  int REGISTER_ERROR = 1;
  int UNREGISTER_ERROR = 2;
  int DEVICE_LIST_ERROR = 3;
  int GENERIC_ERROR = 4;
  int REGISTER_ERROR_DEVICE_LIMIT_REACHED = 5;
  int NO_INTERNET = 6;
  int REGISTER_ERROR_DEVICE_REGISTERED_TO_ANOTHER_USER = 7;
  int DEVICE_ALREADY_REGISTERED = 8;
  int COUNTRY_BLOCKED = 10;
  int ACCOUNT_STATUS_INVALID = 11;

  interface View extends MvpView {

    void setCurrentDeviceStatus(String deviceStatus);

    void showListDevices(UserDeviceList userDeviceList);

    void showError(String message, String statusCode);

    void showLoading(boolean show);

    void showLoginScreen();

    /**
     * Receives one of the codes above plus an optional detail. The presenter passes null for known
     * domain failures, and for HTTP failures it sends the message followed by the status code in
     * brackets, e.g. "Forbidden [403]".
     */
    void showError(@RegistrationError int registrationError, String message);

    void showNoInternetMessage();

    void showDrmInitError();
  }

  /**
   * Source-only marker for the int error parameter. It lists no allowed values, so it does not
   * restrict what callers pass.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface RegistrationError {
  }

  interface Presenter extends MvpPresenter<DeviceManagementContract.View> {

    @Override
    void attachView(DeviceManagementContract.View view);

    @Override
    void detachView();

    void loadListDevices();

    void registerDevice(UserDevice userDevice);

    void deregisterDevice(UserDevice userDevice);

    String getDeviceId() throws DrmInitialisationException;

    boolean isLoggedIn();
  }
}

/*
 * Drives the device management screen: it loads the user's device list and runs the register and
 * remove requests, reporting progress and failures to the attached view. Actions arrive as direct
 * calls or as event bus messages that attachView subscribes to. Each request runs on the io
 * scheduler and reports back on the main thread, and each callback reads the view again and stops
 * if it has been detached. A successful request triggers a fresh list load, which hides the
 * loading indicator and updates the current device status.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DrmInitialisationException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Scheduler;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceManagementPresenter extends BasePresenter<DeviceManagementContract.View> implements DeviceManagementContract.Presenter {
  public static final String TAG = "DeviceManagementPresenter";
  private final UserDeviceApi userInfoRepository;
  private final SessionManager loginHelper;

  private final Scheduler ioScheduler;
  private final Scheduler mainThreadScheduler;

  public DeviceManagementPresenter(UserDeviceApi userInfoRepository,
									   SessionManager loginHelper) {
	this.userInfoRepository = userInfoRepository;
	this.loginHelper = loginHelper;

	this.mainThreadScheduler = AndroidSchedulers.mainThread();
	this.ioScheduler = Schedulers.io();
  }

  @Override
  public void attachView(DeviceManagementContract.View view) {
	super.attachView(view);

	// One event bus listener per event type, each stored with addDisposable. Each listener just
	// forwards the event's device (or nothing, for reload) to the matching presenter method.
	addDisposable(EventBus.getInstance().ofType(RemoveDeviceEvent.class)
		.subscribeWith(new ErrorLoggingObserver<RemoveDeviceEvent>() {
		  @Override
		  public void onNext(RemoveDeviceEvent removeDeviceEvent) {
			deregisterDevice(removeDeviceEvent.getDeviceToRemove());
		  }
		}));

	addDisposable(EventBus.getInstance().ofType(AddDeviceEvent.class)
		.subscribeWith(new ErrorLoggingObserver<AddDeviceEvent>() {
		  @Override
		  public void onNext(AddDeviceEvent addDeviceEvent) {
			registerDevice(addDeviceEvent.getDeviceToAdd());
		  }
		}));

	addDisposable(EventBus.getInstance().ofType(ReloadDeviceManagementEvent.class)
		.subscribeWith(new ErrorLoggingObserver<ReloadDeviceManagementEvent>() {
		  @Override
		  public void onNext(ReloadDeviceManagementEvent reloadDeviceManagementEvent) {
			loadListDevices();
		  }
		}));
  }

  @Override
  public void deregisterDevice(UserDevice userDevice) {
	// Returns without doing anything when no view is attached, so events that arrive after detach
	// are dropped.
	DeviceManagementContract.View view = getView();
	if (view == null) {
	  return;
	}
	view.showLoading(true);
	// Success reloads the whole list instead of editing it, so the view shows the server's state.
	// The response body is not read.
	addSubscription(userInfoRepository.registerDevice(userDevice)
		.subscribeOn(ioScheduler)
		.observeOn(mainThreadScheduler)
		.subscribe(new SingleSubscriber<retrofit2.Response<ResponseBody>>() {
		  @Override
		  public void onSuccess(retrofit2.Response<ResponseBody> drmSessionDtoResponse) {
			// Checked again because the request can finish after the view has been detached.
			DeviceManagementContract.View view = getView();
			if (view == null) {
			  return;
			}

			loadListDevices();
		  }

		  @Override
		  public void onError(Throwable error) {
			handleDeviceManagementError(error, DeviceManagementContract.UNREGISTER_ERROR, true);
		  }
		}));
  }

  /**
   * Maps a failure to a view action. Known domain exceptions pick a fixed contract code with no
   * detail, an HttpException uses the caller's code with "message [code]", and an IOException
   * shows the offline message. Only the final fallback shows the raw exception message and, when
   * reloadList is true, reloads the list. The instanceof checks run from top to bottom, so an
   * exception matching two branches takes the first.
   */
  private void handleDeviceManagementError(Throwable e, int error, boolean reloadList) {

	DeviceManagementContract.View view = getView();
	if (view == null) {
	  return;
	}
	// Hidden before every branch. A reload in the fallback shows it again.
	view.showLoading(false);
	if (e instanceof CredentialsInvalidException) {
	  view.showLoginScreen();
	} else if (e instanceof CountryBlockedException) {
	  view.showError(DeviceManagementContract.COUNTRY_BLOCKED, null);
	} else if (e instanceof DeviceRegistrationLimitReachedException) {
	  view.showError(DeviceManagementContract.REGISTER_ERROR_DEVICE_LIMIT_REACHED, null);
	} else if (e instanceof DeviceDeregistrationLimitReachedException) {
	  view.showError(DeviceManagementContract.DEREGISTER_ERROR_DEVICE_LIMIT_REACHED, null);
	} else if (e instanceof MissingConnectIdException || e instanceof UserNotEligibileException) {
	  view.showError(DeviceManagementContract.ACCOUNT_STATUS_INVALID, null);
	} else if (e instanceof DeviceRegisteredToAnotherUserException) {
	  view.showError(DeviceManagementContract.REGISTER_ERROR_DEVICE_REGISTERED_TO_ANOTHER_USER, null);
	} else if (e instanceof HttpException) {
	  HttpException httpException = (HttpException) e;
	  view.showError(error, httpException.message() + " [" + httpException.code() + "]");
	} else if (e instanceof IOException) {
	  view.showNoInternetMessage();
	} else if (e instanceof DeviceInfoServiceApi.DrmDeviceIdException) {
	  view.showDrmInitError();
	} else {
	  view.showError(e.getMessage(), e.getMessage());
	  if (reloadList) {
		loadListDevices();
	  }
	}
  }

  @Override
  public void loadListDevices() {
	DeviceManagementContract.View view = getView();
	if (view == null) {
	  return;
	}
	view.showLoading(true);
	// The order of observeOn and subscribeOn does not change where the work runs: the request
	// still starts on io, and results arrive on the main thread.
	addSubscription(userInfoRepository.getUserDevices()
		.observeOn(mainThreadScheduler)
		.subscribeOn(Schedulers.io())
		.subscribe(new SingleSubscriber<UserDeviceList>() {
		  @Override
		  public void onSuccess(UserDeviceList userDeviceList) {
			DeviceManagementContract.View view = getView();
			if (view == null) {
			  return;
			}
			// The list is shown before loading is hidden, and then the current device's status is
			// pushed separately.
			view.showListDevices(userDeviceList);
			view.showLoading(false);
			updateDeviceStatus(userDeviceList);
		  }

		  @Override
		  public void onError(Throwable error) {
			// Passes false so that a failed list load does not start another load, and then
			// another, in a loop.
			handleDeviceManagementError(error, DeviceManagementContract.DEVICE_LIST_ERROR, false);
		  }
		}));
  }

  /**
   * Reports the status of the first device marked current. If no device is current, including when
   * the list is empty, it sends null so the view can clear a stale status.
   */
  private void updateDeviceStatus(UserDeviceList userDeviceList) {
	DeviceManagementContract.View view = getView();
	if (view == null) {
	  return;
	}
	for (UserDevice userDevice : userDeviceList.getUserDevices()) {
	  if (userDevice.isCurrent()) {
		view.setCurrentDeviceStatus(userDevice.getDeviceStatus());
		return;
	  }
	}
	view.setCurrentDeviceStatus(null);
  }

  @Override
  public void registerDevice(UserDevice userDevice) {
	DeviceManagementContract.View view = getView();
	if (view == null) {
	  return;
	}

	view.showLoading(true);

	// Registers by creating a DRM session with the flag set. The returned session is not used, and
	// success just reloads the list.
	addSubscription(userInfoRepository.createDrmSession(true)
		.subscribeOn(ioScheduler)
		.observeOn(mainThreadScheduler)
		.subscribe(new SingleSubscriber<DrmSessionDto>() {
		  @Override
		  public void onSuccess(DrmSessionDto drmSessionDtoResponse) {
			DeviceManagementContract.View view = getView();
			if (view == null) {
			  return;
			}

			loadListDevices();
		  }

		  @Override
		  public void onError(Throwable error) {
			handleDeviceManagementError(error, DeviceManagementContract.REGISTER_ERROR, true);
		  }
		}));
  }

  @Override
  public boolean isLoggedIn() {
	return loginHelper.isLoggedIn();
  }

  /**
   * Turns the repository's DrmDeviceIdException into the DrmInitialisationException that the
   * contract declares. The original cause is not attached.
   */
  @Override
  public String getDeviceId() {
	try {
	  return userInfoRepository.getDeviceId();
	} catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
	  throw new DrmInitialisationException();
	}
  }
}

/*
 * Drives the startup screen through a fixed chain of checks and publishes each step as a
 * SplashViewModelState. advance reads the current state and runs the next check. A check either
 * moves on with advanceTo, which publishes a DONE state and calls advance again in the same call
 * stack, or stops by publishing a REQUEST state that waits for the screen to call one of the
 * callback methods at the end. The order is play services, realm, login, feature flags, version,
 * first run, date and time, menu refresh, profiles, then FINISHED. Network-backed checks keep
 * their subscription in a field so a rerun cancels the previous one, and their closing hooks
 * advance only if the state has not moved.
 */
package com.seltetor.now.android.viewmodels.splash;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.ChannelGenreRepository;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.drm.session.DrmSessionStore;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;
import com.seltetor.now.android.utils.IntentUtils;
import com.seltetor.now.settings.repository.SettingsRepository;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.channel.model.ChannelMetadata;
import app.network.di.AnalyticsConfigHolder;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Response;

import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class StartupLiveData extends MutableLiveData<SplashViewModelState> {

	private DeviceInfoServiceApi deviceInfoApi;
	private SettingsRepository settings;
	private ChannelGenreRepository menuRepository;
	private SessionManager authManager;
	private ProfilesRepository profilesRepository;
	/**
	 * Pending profile request, replaced on each profile check; flagrDisposable plays the same role
	 * for the feature flag fetch.
	 */
	private io.reactivex.disposables.Disposable checkDisposable = null;
	private UserDeviceApi deviceRegistry;
	private DrmSessionStore deviceStore;
	private io.reactivex.disposables.Disposable flagrDisposable = null;
	/**
	 * Device registration and menu refresh use RxJava 1, so they are held as Subscriptions and
	 * cancelled with unsubscribe.
	 */
	private Subscription deviceMigrationSubscription = null;
	private Subscription menuRefreshSubscription = null;

	public StartupLiveData() {
		super();
		ServiceModule appManager = AppComponents.getAppManager();
		deviceInfoApi = AnalyticsConfigHolder.provideDeviceInfoService();
		settings = AnalyticsConfigHolder.provideSettingsRepository();
		menuRepository = appManager.createMenuRepository();
		authManager = appManager.getSessionManager();
		profilesRepository = RepositoryHolder.getInstance().createProfilesRepository();
		deviceRegistry = appManager.getUserDeviceApi();
		deviceStore = appManager.createDrmSessionStore(appManager.getAppContext());
	}


	private void disposeProfileCheck() {
		if (checkDisposable != null) {
			checkDisposable.dispose();
			checkDisposable = null;
		}
	}

	/**
	 * Step 7: Check date time
	 */
	private void checkDateTime() {
		timber.log.Timber.v("doDateTimeCheck");
		// When isNotificationsOn is true, the request is skipped and the flow goes straight on.
		boolean alreadyDisplayed = settings.isNotificationsOn();
		if (!alreadyDisplayed) {
			// The request carries isAndroidTv as its data; the flow then waits for
			// onDateTimeNotificationDisplayed.
			setState(SplashViewModelState.SplashState.DATETIME_CHECK_REQUEST,
					deviceInfoApi.isAndroidTv());
		} else {
			// setState followed by advance has the same effect as advanceTo here.
			setState(SplashViewModelState.SplashState.DATETIME_CHECK_DONE);
			advance();
		}
	}

	/**
	 * Step 6: Check first run
	 */
	private void checkFirstRun() {
		timber.log.Timber.v("doFirstRunCheck");
		// There are three outcomes. When isPinEnabled is true, the session is cleared and the flow
		// waits for onFirstTimeDone. Otherwise, if the banner is not yet shown, device
		// registration runs and advances when it ends. Otherwise the flow moves on at once.
		if (settings.isPinEnabled()) {
			// clear key
			settings.clearSession();
			setState(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_REQUEST);
		} else if (!settings.isBannerShown()) {
			checkDeviceIdMigration();
		} else {
			advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
		}
	}

	/**
	 * Step 4: Check feature flags
	 */
	private void checkFlagr() {
		timber.log.Timber.v("doFlagrCheck");
		// When isLoggedInWithProfile holds, the flag fetch is skipped.
		if (isLoggedInWithProfile()) {
			advanceTo(SplashViewModelState.SplashState.FLAGR_CHECK_DONE);
			return;
		}
		// Login state and token are read once, before the request starts.
		final boolean loggedIn = authManager.isLoggedIn();
		final String accessToken = authManager.getAccessToken();
		// Cancels an earlier fetch before a new one is subscribed.
		disposeFlagr();
		io.reactivex.observers.DisposableCompletableObserver observer = new io.reactivex.observers.DisposableCompletableObserver() {
			@Override
			public void onComplete() {
				timber.log.Timber.v("doFlagrCheck onComplete");
				advanceTo(SplashViewModelState.SplashState.FLAGR_CHECK_DONE);
			}

			@Override
			public void onError(Throwable e) {
				// A failed fetch is logged, and the flow continues as it would after success.
				timber.log.Timber.e(e);
				advanceTo(SplashViewModelState.SplashState.FLAGR_CHECK_DONE);
			}
		};
		settings
			.fetchFeatureFlag(accessToken, loggedIn)
			.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.doFinally(() -> {
				timber.log.Timber.d("Reached the do finally block for flagr check");
				SplashViewModelState.SplashState currentStep = getCurrentStep();
				if (SplashViewModelState.SplashState.LOGIN_CHECK_DONE.equals(currentStep)) {
					advanceTo(SplashViewModelState.SplashState.FLAGR_CHECK_DONE);
				}
			})
			.subscribeWith(observer);
		flagrDisposable = observer;
	}

	private void checkDeviceIdMigration() {
		timber.log.Timber.v("doHashedDeviceIdMigrationCheck");
		// Cancels any earlier registration so only one is pending.
		cancelDeviceMigration();

		try {
			// getDeviceId can throw DrmDeviceIdException, which is handled below by moving on
			// without registering.
			final String deviceId = deviceInfoApi.getDeviceId();
			UserDevice userDevice = new UserDevice(
				deviceId, deviceInfoApi.getDeviceModel(), deviceInfoApi.getDeviceType());
			deviceMigrationSubscription = deviceRegistry.registerDevice(userDevice)
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.doAfterTerminate(new Action0() {
						@Override
						public void call() {
							timber.log.Timber.d("Reached the doAfterTerminate block for doHashedDeviceIdMigrationCheck");
							if (SplashViewModelState.SplashState.VERSION_CHECK_DONE.equals(getCurrentStep())) {
								deviceRegistry.removeDevice(deviceId);
								advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
							}
						}
					}).subscribe(new SingleSubscriber<Response<ResponseBody>>() {
						@Override
						public void onError(Throwable error) {
							timber.log.Timber.e(error, "error de-registering device");
							// The failure is logged, the device id is removed, and startup
							// continues regardless.
							deviceRegistry.removeDevice(deviceId);
							advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
						}

						@Override
						public void onSuccess(Response<ResponseBody> response) {
							timber.log.Timber.v("device de-registered %s", response);
							// On success, both the DRM session expiry for the refresh token and
							// the stored session are cleared before moving on.
							deviceStore.clearSessionExpiry(authManager.getRefreshToken());
							settings.clearSession();
							advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
						}
					});
		} catch (DeviceInfoServiceApi.DrmDeviceIdException exception) {
			timber.log.Timber.e(exception, "error retrieving device id");
			advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
		}
	}

	/**
	 * Step 3: Check login status
	 */
	private void checkLogin() {
		timber.log.Timber.v("doLoginCheck");
		// Either an active login or the isLoggedInWithProfile case passes; otherwise the flow
		// waits for onLoggedIn.
		if (authManager.isLoggedIn()) {
			advanceTo(SplashViewModelState.SplashState.LOGIN_CHECK_DONE);
		} else {
			if (isLoggedInWithProfile()) {
				advanceTo(SplashViewModelState.SplashState.LOGIN_CHECK_DONE);
			} else {
				setState(SplashViewModelState.SplashState.LOGIN_CHECK_REQUEST);
			}
		}
	}

	/**
	 * Step 8: Refresh menu
	 */
	private void checkMenuRefresh() {
		// Skipped in the isLoggedInWithProfile case, like the flag and profile checks.
		if (isLoggedInWithProfile()) {
			onMenuRefreshDone();
			return;
		}
		cancelMenuRefresh();
		menuRefreshSubscription = menuRepository.getGenreStatus()
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doAfterTerminate(new Action0() {
					@Override
					public void call() {
						timber.log.Timber.d("Reached the doAfterTerminate block for doMenuRefresh check");
						// onCompleted does nothing, so for a stream that completes without
						// emitting, this hook advances if the state still reads
						// DATETIME_CHECK_DONE.
						if (SplashViewModelState.SplashState.DATETIME_CHECK_DONE.equals(getCurrentStep())) {
							onMenuRefreshDone();
						}
					}
				}).subscribe(new Subscriber<DataState<List<ChannelMetadata>>>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						onMenuRefreshDone();
					}

					@Override
					public void onNext(DataState<List<ChannelMetadata>> listDataState) {
						// Each emitted DataState advances to MENU_REFRESH_DONE, whatever its
						// content.
						onMenuRefreshDone();
					}
				});
	}

	/**
	 * Step 1: Check play services
	 */
	private void checkPlayServices() {
		// sdkVersion travels as the data of whichever state this check publishes.
		int sdkVersion = deviceInfoApi.getSdkVersion();

		// A zero sdkVersion passes without the DRM check. Example: sdkVersion 0 goes straight to
		// PLAY_SERVICES_CHECK_DONE. A non-zero version without DRM support yields UPDATE_REQUEST
		// if isApiLevelSupported accepts it, and ERROR_REQUEST otherwise.
		if (sdkVersion == 0 || deviceInfoApi.isDrmSupported()) {
			advanceTo(SplashViewModelState.SplashState.PLAY_SERVICES_CHECK_DONE, sdkVersion);
		} else {
			setState(deviceInfoApi.isApiLevelSupported(sdkVersion)
							? SplashViewModelState.SplashState.PLAY_SERVICES_CHECK_UPDATE_REQUEST
							: SplashViewModelState.SplashState.PLAY_SERVICES_CHECK_ERROR_REQUEST,
					sdkVersion);
		}
	}

	/**
	 * advance calls this for PLAY_SERVICES_CHECK and for both request states, so the check reruns
	 * after onPlayServicesNotificationShown.
	 */
	private void runPlayServicesCheck() {
		timber.log.Timber.v("doPlayServicesCheck");
		checkPlayServices();
	}

	/**
	 * Step 9: Check profile selection
	 */
	private void checkProfiles() {
		timber.log.Timber.v("doProfileCheck");
		if (isLoggedInWithProfile()) {
			advanceTo(SplashViewModelState.SplashState.PROFILE_CHECK_DONE);
			return;
		}

		// An earlier request is disposed while PROGRESS is not yet set, so its closing guard does
		// not move the flow on.
		disposeProfileCheck();
		// The closing guard below tests for PROGRESS, which remains only if no callback replaced
		// it.
		setState(SplashViewModelState.SplashState.PROFILE_CHECK_PROGRESS);
		checkDisposable = profilesRepository.getProfiles()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doFinally(() -> {
					timber.log.Timber.d("Reached the do finally block for profile check");
					if (SplashViewModelState.SplashState.PROFILE_CHECK_PROGRESS.equals(getCurrentStep())) {
						advanceTo(SplashViewModelState.SplashState.PROFILE_CHECK_DONE);
					}
				}).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Profiles>() {
					@Override
					public void onSuccess(Profiles profiles) {
						timber.log.Timber.v("Profile check result: profile count: %s", profiles.getProfiles().size());
						// check if we have a forced profile edit
						for (Profile profile : profiles.getProfiles()) {
							timber.log.Timber.v("Profile parsed: %s", profile);
							if (profile.isForceEdit()) {
								setState(SplashViewModelState.SplashState.PROFILE_EDIT_REQUEST, profile);
								return;
							}
						}
						// On Android TV the user is always asked to choose a profile, even if one
						// is stored.
						if (deviceInfoApi.isAndroidTv()) {
							setState(SplashViewModelState.SplashState.PROFILE_SELECTION_REQUEST, profiles);
							return;
						}
						// getSelectedQuality supplies the id compared against each profile's id;
						// an empty value means the selection screen is shown.
						String selectedProfileId = settings.getSelectedQuality();
						if (StringUtils.isEmpty(selectedProfileId)) {
							setState(SplashViewModelState.SplashState.PROFILE_SELECTION_REQUEST, profiles);
						} else {
							boolean found = false;
							for (Profile profile : profiles.getProfiles()) {
								// Example: a stored id p2 with profiles p1 and p2 passes, while a
								// stored id p3 leads to the selection screen.
								if (StringUtils.equalsNullSafe(profile.getId(), selectedProfileId)) {
									found = true;
									break;
								}
							}
							if (found) {
								advanceTo(SplashViewModelState.SplashState.PROFILE_CHECK_DONE);
							} else {
								setState(SplashViewModelState.SplashState.PROFILE_SELECTION_REQUEST, profiles);
							}
						}
					}

					@Override
					public void onError(Throwable error) {
						// A failed fetch does not block startup; it is logged and the check counts
						// as done.
						timber.log.Timber.e(error);
						advanceTo(SplashViewModelState.SplashState.PROFILE_CHECK_DONE);
					}
				});
	}

	/**
	 * Step 2: Check realm
	 */
	private void checkRealm() {
		timber.log.Timber.v("doRealmCheck");
		// A required reset waits for onClearAppData, which resets the cache and resumes at the
		// login check.
		if (IntentUtils.isRealmResetRequired()) {
			setState(SplashViewModelState.SplashState.REALM_CHECK_REQUEST);
		} else {
			advanceTo(SplashViewModelState.SplashState.REALM_CHECK_DONE);
		}
	}

	/**
	 * Step 5: Check app version
	 */
	private void checkVersion() {
		timber.log.Timber.v("doVersionCheck");
		// PROGRESS is published first, then replaced at once by a request or a DONE state.
		setState(SplashViewModelState.SplashState.VERSION_CHECK_PROGRESS);
		final String displayName = settings.getVersionStatus();
		// Only SOFT or HARD, in any letter case, stops for the version screen. Null or any other
		// value moves on, since equalsIgnoreCase returns false for null.
		if ("SOFT".equalsIgnoreCase(displayName) || "HARD".equalsIgnoreCase(displayName)) {
			setState(SplashViewModelState.SplashState.VERSION_CHECK_REQUEST);
		} else {
			advanceTo(SplashViewModelState.SplashState.VERSION_CHECK_DONE);
		}
	}

	/**
	 * Null before the first value is set, which advance treats as the start.
	 */
	private SplashViewModelState.SplashState getCurrentStep() {
		SplashViewModelState currentState = getValue();
		return currentState != null ? currentState.getState() : null;
	}

	/**
	 * True only on Android TV with isAdultContent set; checks that use it skip their network work.
	 */
	private boolean isLoggedInWithProfile() {
		return deviceInfoApi.isAndroidTv() && settings.isAdultContent();
	}

	private void setState(SplashViewModelState.SplashState state) {
		setState(state, null);
	}

	/**
	 * Publishes without moving on; REQUEST and PROGRESS states stop here until a callback resumes
	 * the flow.
	 */
	private void setState(SplashViewModelState.SplashState state, Object data) {
		timber.log.Timber.v("setState: %s, data: %s", state, data);
		setValue(new SplashViewModelState(state, data));
	}

	private void advanceTo(SplashViewModelState.SplashState state) {
		advanceTo(state, null);
	}

	/**
	 * Publishing before advance matters, because advance picks the next check from the value just
	 * set. Chained DONE states therefore run recursively until a check waits.
	 */
	private void advanceTo(SplashViewModelState.SplashState state, Object data) {
		setState(state, data);
		advance();
	}


	private void advance() {
		SplashViewModelState currentState = getValue();
		timber.log.Timber.v("Current state: %s", currentState == null ? "init" : currentState.getState());
		if (currentState == null) {
			// The first call publishes PLAY_SERVICES_CHECK and, through advanceTo, runs the play
			// services check immediately.
			advanceTo(SplashViewModelState.SplashState.PLAY_SERVICES_CHECK);
		} else {
			SplashViewModelState.SplashState stateValue = currentState.getState();
			switch (stateValue) {
				case PLAY_SERVICES_CHECK:
				case PLAY_SERVICES_CHECK_UPDATE_REQUEST:
				case PLAY_SERVICES_CHECK_ERROR_REQUEST:
					runPlayServicesCheck();
					break;
				case PLAY_SERVICES_CHECK_DONE:
					checkRealm();
					break;
				case REALM_CHECK_DONE:
				// A finished profile edit sends the flow back to the login check and all later
				// steps.
				case PROFILE_EDIT_DONE:
					checkLogin();
					break;
				case FLAGR_CHECK_DONE:
					checkVersion();
					break;
				case VERSION_CHECK_DONE:
					checkFirstRun();
					break;
				case LOGIN_CHECK_DONE:
					checkFlagr();
					break;
				case FIRST_TIME_SYNC_CHECK_DONE:
					checkDateTime();
					break;
				case DATETIME_CHECK_DONE:
					checkMenuRefresh();
					break;
				case MENU_REFRESH_DONE:
				// PROFILE_CHECK_ERROR reruns the profile check.
				case PROFILE_CHECK_ERROR:
					checkProfiles();
					break;
				// PROFILE_CHECK_DONE and any other state not listed end the chain with FINISHED,
				// which is set without calling advance again.
				default:
					setState(SplashViewModelState.SplashState.FINISHED);
					break;
			}
		}
	}

	private void cancelMenuRefresh() {
		if (menuRefreshSubscription != null) {
			menuRefreshSubscription.unsubscribe();
			menuRefreshSubscription = null;
		}
	}

	private void disposeFlagr() {
		if (null != flagrDisposable) {
			flagrDisposable.dispose();
			flagrDisposable = null;
		}
	}

	private void cancelDeviceMigration() {
		if (deviceMigrationSubscription != null) {
			deviceMigrationSubscription.unsubscribe();
			deviceMigrationSubscription = null;
		}
	}

	/**
	 * Only two states react to the end of the splash animation. Both are published without
	 * advancing, and any other value is ignored.
	 */
	void onAnimationComplete(final SplashViewModelState.SplashState value) {
		switch (value) {
			case FINISHED:
				setState(SplashViewModelState.SplashState.ANIMATION_CHECK_DONE);
				break;
			case LOGIN_CHECK_REQUEST:
				setState(SplashViewModelState.SplashState.LOGIN_CHECK_REQUEST_POST_ANIMATION);
				break;
			default:
					break;
		}
	}

	/**
	 * Resets the cache before resuming at the login check.
	 */
	void onClearAppData() {
		settings.resetCache();
		advanceTo(SplashViewModelState.SplashState.REALM_CHECK_DONE);
	}

	void onDateTimeNotificationDisplayed() {
		advanceTo(SplashViewModelState.SplashState.DATETIME_CHECK_DONE);
	}

	/**
	 * Clears the stored profile, then resumes at the date and time check.
	 */
	void onFirstTimeDone() {
		settings.clearProfile();
		advanceTo(SplashViewModelState.SplashState.FIRST_TIME_SYNC_CHECK_DONE);
	}

	void onLoggedIn() {
		advanceTo(SplashViewModelState.SplashState.LOGIN_CHECK_DONE);
	}

	void onMenuRefreshDone() {
		advanceTo(SplashViewModelState.SplashState.MENU_REFRESH_DONE);
	}

	/**
	 * Reruns whatever the current state maps to in advance; from either play services request
	 * state, that is the play services check again.
	 */
	void onPlayServicesNotificationShown() {
		advance();
	}

	void onProfileEdited() {
		advanceTo(SplashViewModelState.SplashState.PROFILE_EDIT_DONE);
	}

	void onProfileSelected() {
		advanceTo(SplashViewModelState.SplashState.PROFILE_CHECK_DONE);
	}

	void onVersionUpdateSkipped() {
		advanceTo(SplashViewModelState.SplashState.VERSION_CHECK_DONE);
	}

	@Override
	protected void onActive() {
		timber.log.Timber.v("onActive");
		super.onActive();
		SplashViewModelState current = getValue();
		// Starts the chain only when no state exists yet, so a later activation does not restart
		// startup.
		if (current == null) {
			advance();
		}
	}

	@Override
	protected void onInactive() {
		timber.log.Timber.v("onInactive");
		super.onInactive();
	}
}

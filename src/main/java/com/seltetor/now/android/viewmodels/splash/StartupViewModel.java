package com.seltetor.now.android.viewmodels.splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds one start-up LiveData. getState exposes it, and each on... method passes the screen's
 * answer to a step request so the flow can continue.
 */
public class StartupViewModel extends ViewModel {

	private StartupLiveData engine;

	public StartupViewModel() {
		super();
		engine = new StartupLiveData();
	}

	public LiveData<SplashViewModelState> getState() {
		return engine;
	}

	/**
	 * Only FINISHED and LOGIN_CHECK_REQUEST have an effect; other states are ignored.
	 */
	public void onAnimationComplete(SplashViewModelState.SplashState state) {
		engine.onAnimationComplete(state);
	}

	public void onClearAppData() {
		l.a.a.j("onClearAppData");
		engine.onClearAppData();
	}

	public void onDateTimeNotificationDisplayed() {
		l.a.a.j("onDateTimeNotificationDisplayed");
		engine.onDateTimeNotificationDisplayed();
	}

	public void onFirstTimeDone() {
		l.a.a.j("onFirstTimeDone");
		engine.onFirstTimeDone();
	}

	public void onLoggedIn() {
		l.a.a.j("onLoggedIn");
		engine.onLoggedIn();
	}

	public void onPlayServicesNotificationShown() {
		l.a.a.j("onPlayServicesNotificationShown");
		engine.onPlayServicesNotificationShown();
	}

	public void onProfileEdited() {
		l.a.a.j("onProfileEdited");
		engine.onProfileEdited();
	}

	public void onProfileSelected() {
		l.a.a.j("onProfileSelected");
		engine.onProfileSelected();
	}

	public void onVersionUpdateSkipped() {
		l.a.a.j("onVersionUpdateSkipped");
		engine.onVersionUpdateSkipped();
	}
}

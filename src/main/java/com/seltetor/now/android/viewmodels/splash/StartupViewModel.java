/*
 * Gives the splash screen one StartupLiveData for the view model's whole life, exposes it as
 * read-only LiveData, and relays the screen's answers to each waiting request. Every relay except
 * onAnimationComplete logs its name before handing over to the engine, which publishes the next
 * step.
 */
package com.seltetor.now.android.viewmodels.splash;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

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
	 * Pass the state that was showing when the animation ended; only FINISHED and
	 * LOGIN_CHECK_REQUEST change anything.
	 */
	public void onAnimationComplete(SplashViewModelState.SplashState state) {
		engine.onAnimationComplete(state);
	}

	/**
	 * Resumes at the login check after the cache reset.
	 */
	public void onClearAppData() {
		timber.log.Timber.v("onClearAppData");
		engine.onClearAppData();
	}

	public void onDateTimeNotificationDisplayed() {
		timber.log.Timber.v("onDateTimeNotificationDisplayed");
		engine.onDateTimeNotificationDisplayed();
	}

	public void onFirstTimeDone() {
		timber.log.Timber.v("onFirstTimeDone");
		engine.onFirstTimeDone();
	}

	/**
	 * Resumes at the feature flag check.
	 */
	public void onLoggedIn() {
		timber.log.Timber.v("onLoggedIn");
		engine.onLoggedIn();
	}

	public void onPlayServicesNotificationShown() {
		timber.log.Timber.v("onPlayServicesNotificationShown");
		engine.onPlayServicesNotificationShown();
	}

	/**
	 * Sends the flow back to the login check, so all later checks run again.
	 */
	public void onProfileEdited() {
		timber.log.Timber.v("onProfileEdited");
		engine.onProfileEdited();
	}

	/**
	 * Marks the profile check done, which leads to FINISHED.
	 */
	public void onProfileSelected() {
		timber.log.Timber.v("onProfileSelected");
		engine.onProfileSelected();
	}

	/**
	 * Resumes at the first-run check as if the version check had passed.
	 */
	public void onVersionUpdateSkipped() {
		timber.log.Timber.v("onVersionUpdateSkipped");
		engine.onVersionUpdateSkipped();
	}
}

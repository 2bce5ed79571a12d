/*
 * Loads the profile list whenever an observer becomes active and publishes loading, result or
 * error as ProfileListState values. A successful delete triggers a reload, and refresh reloads on
 * demand. Selecting a profile only stores it in app preferences, without touching the published
 * state. Only one load is tracked at a time, because each load clears the previous subscriptions
 * before starting.
 */
package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.AnalyticsConfigHolder;

public class ProfileListLiveData extends MutableLiveData<ProfileListState> {

	/**
	 * Holds the current load's subscription; it is cleared on each reload and when observers
	 * leave.
	 */
	private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
	private ProfilesRepository profilesRepository;
	private AppPreferences settings;

	ProfileListLiveData() {
		super();
		profilesRepository = RepositoryHolder.getInstance().createProfilesRepository();
		settings = AnalyticsConfigHolder.provideSettingsRepository();
	}


	private void loadProfiles() {
		// Clearing first cancels an earlier load, so a slower, older response cannot overwrite a
		// newer one.
		disposables.clear();
		setValue(ProfileListState.ofLoading());
		disposables.add(profilesRepository.getProfiles()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Profiles>() {
			@Override
			public void onSuccess(Profiles profiles) {
				// The success state is built directly because ProfileListState has no factory that
				// takes a list.
				ProfileListState state = new ProfileListState();
				state.profiles = profiles;
				ProfileListLiveData.this.setValue(state);
			}

			@Override
			public void onError(Throwable error) {
				ProfileListLiveData.this.setValue(ProfileListState.ofError(error));
			}
		}));
	}

	@Override
	protected void onActive() {
		super.onActive();
		// Reloads on every activation, so returning to the screen shows fresh data.
		loadProfiles();
	}

	@Override
	protected void onInactive() {
		disposables.clear();
		super.onInactive();
	}

	void saveSelectedProfile(Profile profile) {
		// Stored in preferences only; the published list is left as it is.
		settings.setProfile(profile);
	}

	/**
	 * Deletes the profile on the server, then reloads the list; a refusal comes as the error state.
	 */
	void deleteProfile(Profile profile) {
		// On success loadProfiles runs on the main thread, and it first publishes a loading state.
		profilesRepository.deleteProfile(profile.getId())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::loadProfiles, error -> setValue(ProfileListState.ofError(error)));
	}

	void refresh() {
		loadProfiles();
	}
}

package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.x;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.AnalyticsConfigHolder;

public class ProfileListLiveData extends x<ProfileListState> {

	private g.b.g0.b_2 disposables = new g.b.g0.b_2();
	private ProfilesRepository profilesRepository;
	private AppPreferences settings;

	ProfileListLiveData() {
		super();
		profilesRepository = RepositoryHolder.getInstance().getProfilesRepository();
		settings = AnalyticsConfigHolder.provideSettingsRepository();
	}


	/**
	 * The loading state comes first. On success the profiles go into a new state; on failure the
	 * state carries only the error.
	 */
	private void loadProfiles() {
		disposables.d();
		p(ProfileListState.ofLoading());
		disposables.b(profilesRepository.getProfiles()
				.z(g.b.f0.b.a.a()).I(new g.b.k0.e_2<Profiles>() {
			@Override
			public void onSuccess(Profiles profiles) {
				ProfileListState state = new ProfileListState();
				state.profiles = profiles;
				ProfileListLiveData.this.p(state);
			}

			@Override
			public void onError(Throwable error) {
				ProfileListLiveData.this.p(ProfileListState.ofError(error));
			}
		}));
	}

	/**
	 * Profiles reload each time an observer becomes active, not only the first time.
	 */
	@Override
	protected void onActive() {
		super.onActive();
		loadProfiles();
	}

	@Override
	protected void onInactive() {
		disposables.d();
		super.onInactive();
	}

	/**
	 * Only stores the profile in settings and sets no state.
	 */
	void saveSelectedProfile(Profile profile) {
		settings.setProfile(profile);
	}

	void refresh() {
		loadProfiles();
	}
}

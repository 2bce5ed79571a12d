package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.x;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;

import g.b.z;

import java.util.List;

/**
 * Runs the profile delete, save and avatar requests. Each one begins with postLoading, which keeps
 * the avatars already held in the current value.
 */
public class ProfileEditLiveData extends x<ProfileEditState> {

	private g.b.g0.b_2 disposables = new g.b.g0.b_2();
	private ProfilesRepository profilesRepository;

	public ProfileEditLiveData() {
		profilesRepository = RepositoryHolder.getInstance().getProfilesRepository();
	}

	/**
	 * Carries over the current avatars so a failure does not drop a list already shown. With no
	 * current value they become null, which ofFailure keeps as null.
	 */
	private void postError(Throwable error, Profile profile) {
		ProfileEditState currentState = getValue();
		p(ProfileEditState.ofFailure(error, profile,
			currentState != null ? currentState.getAvatars() : null));
	}

	private void postLoading(Profile profile) {
		ProfileEditState currentState = getValue();
		p(ProfileEditState.ofProgress(profile,
			currentState != null ? currentState.getAvatars() : null));
	}

	@Override
	protected void onActive() {
		super.onActive();
	}

	@Override
	protected void onInactive() {
		disposables.d();
		super.onInactive();
	}

	void deleteProfile(final Profile profile) {
		postLoading(profile);
		g.b.k0.c_2 observer = new g.b.k0.c_2() {
			@Override
			public void onComplete() {
				// A finished delete gives a state with a null profile, the same shape as a
				// successful save.
				ProfileEditLiveData.this.p(ProfileEditState.ofProfile(null));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		};
		profilesRepository.deleteProfile(profile.getId())
				.t(g.b.f0.b.a.a()).D(observer);
		disposables.b(observer);
	}

	void loadAvatars(final Profile profile) {
		postLoading(profile);
		disposables.b(profilesRepository.getAvatars(profile.getId())
				.z(g.b.f0.b.a.a()).I(new g.b.k0.e_2<List<Avatar>>() {
			@Override
			public void onSuccess(List<Avatar> avatars) {
				ProfileEditLiveData.this.p(ProfileEditState.ofProfileAvatars(profile, avatars));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		}));
	}

	void saveProfile(final Profile profile) {
		postLoading(profile);
		z<Profile> emitter;
		// New profiles go to create and others to update. Both share the same result handling.
		if (profile.isNew()) {
			emitter = profilesRepository.createProfile(profile);
		} else {
			emitter = profilesRepository.updateProfile(profile);
		}
		disposables.b(emitter.z(g.b.f0.b.a.a()).I(new g.b.k0.e_2<Profile>() {
			@Override
			public void onSuccess(Profile p) {
				ProfileEditLiveData.this.p(ProfileEditState.ofProfile(null));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		}));
	}
}

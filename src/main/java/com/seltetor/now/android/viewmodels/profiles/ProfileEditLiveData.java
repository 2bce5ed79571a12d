/*
 * Runs profile edit operations against the profiles repository and publishes each step as a
 * ProfileEditState. These operations are delete, avatar fetch, and create or update. Each
 * operation first posts a progress state, then a result or failure state from a callback observed
 * on the main thread, since LiveData's setValue must run there. Avatars already in the current
 * value are carried into progress and failure states, so the list survives a failed save. Pending
 * requests share one CompositeDisposable, which is cleared when the last observer goes away.
 */
package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;

import io.reactivex.Single;

import java.util.List;

public class ProfileEditLiveData extends MutableLiveData<ProfileEditState> {

	/**
	 * Collects every pending request so onInactive can cancel them together; clear leaves it
	 * usable for later calls.
	 */
	private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
	private ProfilesRepository profilesRepository;

	public ProfileEditLiveData() {
		profilesRepository = RepositoryHolder.getInstance().createProfilesRepository();
	}

	/**
	 * Keeps the avatars from the current value; before any value exists they are null.
	 */
	private void postError(Throwable error, Profile profile) {
		ProfileEditState currentState = getValue();
		setValue(ProfileEditState.ofFailure(error, profile,
			currentState != null ? currentState.getAvatars() : null));
	}

	private void postLoading(Profile profile) {
		ProfileEditState currentState = getValue();
		setValue(ProfileEditState.ofProgress(profile,
			currentState != null ? currentState.getAvatars() : null));
	}

	@Override
	protected void onActive() {
		super.onActive();
	}

	@Override
	protected void onInactive() {
		// Cancels in-flight requests, so no result is published after the last observer has left.
		disposables.clear();
		super.onInactive();
	}

	void deleteProfile(final Profile profile) {
		postLoading(profile);
		io.reactivex.observers.DisposableCompletableObserver observer = new io.reactivex.observers.DisposableCompletableObserver() {
			@Override
			public void onComplete() {
				// A completed delete publishes a state with no profile and no error.
				ProfileEditLiveData.this.setValue(ProfileEditState.ofProfile(null));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		};
		profilesRepository.deleteProfile(profile.getId())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(observer);
		// The observer is itself the Disposable, so adding it after subscribing still lets
		// onInactive cancel it.
		disposables.add(observer);
	}

	void loadAvatars(final Profile profile) {
		postLoading(profile);
		disposables.add(profilesRepository.getAvatars(profile.getId())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Avatar>>() {
			@Override
			public void onSuccess(List<Avatar> avatars) {
				// Replaces any carried-over avatars with the fetched list.
				ProfileEditLiveData.this.setValue(ProfileEditState.ofProfileAvatars(profile, avatars));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		}));
	}

	void saveProfile(final Profile profile) {
		postLoading(profile);
		Single<Profile> emitter;
		// isNew picks create or update; both return a Single of a profile.
		if (profile.isNew()) {
			emitter = profilesRepository.createProfile(profile);
		} else {
			emitter = profilesRepository.updateProfile(profile);
		}
		disposables.add(emitter.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Profile>() {
			@Override
			public void onSuccess(Profile p) {
				// The returned profile is not kept; success publishes a state with a null profile,
				// the same as a delete.
				ProfileEditLiveData.this.setValue(ProfileEditState.ofProfile(null));
			}

			@Override
			public void onError(Throwable e) {
				postError(e, profile);
			}
		}));
	}
}

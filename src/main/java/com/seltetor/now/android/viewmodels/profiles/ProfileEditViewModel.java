/*
 * Gives the profile edit screen one ProfileEditLiveData for the view model's whole life, exposes
 * it as read-only LiveData, and forwards each action to it unchanged.
 */
package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.model.profiles.Profile;

public class ProfileEditViewModel extends ViewModel {

	private ProfileEditLiveData editor;

	public ProfileEditViewModel() {
		editor = new ProfileEditLiveData();
	}

	/**
	 * Returning the LiveData type keeps setValue out of callers' reach.
	 */
	public LiveData<ProfileEditState> getState() {
		return editor;
	}

	public void deleteProfile(Profile profile) {
		editor.deleteProfile(profile);
	}

	public void loadAvatars(Profile profile) {
		editor.loadAvatars(profile);
	}

	public void saveProfile(Profile profile) {
		editor.saveProfile(profile);
	}
}

/*
 * Gives the profile list screen one ProfileListLiveData, exposes it as read-only LiveData, and
 * forwards delete, select and refresh to it.
 */
package com.seltetor.now.android.viewmodels.profiles;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.model.profiles.Profile;

public class ProfileListViewModel extends ViewModel {

	private ProfileListLiveData list;

	public ProfileListViewModel() {
		list = new ProfileListLiveData();
	}

	public LiveData<ProfileListState> getState() {
		return list;
	}

	public void deleteProfile(Profile profile) {
		list.deleteProfile(profile);
	}

	/**
	 * Only persists the choice; observers get no new state from this call.
	 */
	public void selectProfile(Profile profile) {
		list.saveSelectedProfile(profile);
	}

	public void refresh() {
		list.refresh();
	}
}

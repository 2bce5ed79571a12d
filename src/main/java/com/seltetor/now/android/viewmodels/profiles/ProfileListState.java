/*
 * Carries the profile screen's result as an Outcome: profiles on success, an error on failure, or
 * succeeded with no profiles while loading.
 */
package com.seltetor.now.android.viewmodels.profiles;

import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.result.Outcome;

public class ProfileListState extends Outcome {
	/**
	 * Left null in loading and error states.
	 */
	Profiles profiles;

	public static ProfileListState ofError(Throwable error) {
		ProfileListState state = new ProfileListState();
		state.error = error;
		return state;
	}

	public static ProfileListState ofLoading() {
		ProfileListState state = new ProfileListState();
		state.succeeded = true;
		return state;
	}

	public Profiles getProfiles() {
		return profiles;
	}
}

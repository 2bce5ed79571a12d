/*
 * Describes one step of the profile edit screen as an Outcome carrying the profile being edited
 * and its avatar list. The static factories build four kinds of state: a profile only, a profile
 * with avatars, a progress marker, or a failure with its error.
 */
package com.seltetor.now.android.viewmodels.profiles;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.result.Outcome;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditState extends Outcome {

	/**
	 * Starts as an empty list; ofProfileAvatars and ofFailure replace it with whatever is passed,
	 * null included.
	 */
	List<Avatar> avatars = new ArrayList<>();

	Profile profile;

	static ProfileEditState ofProfile(Profile profile) {
		ProfileEditState state = new ProfileEditState();
		state.profile = profile;
		return state;
	}

	static ProfileEditState ofProfileAvatars(Profile profile, List<Avatar> avatars) {
		ProfileEditState state = new ProfileEditState();
		state.profile = profile;
		state.avatars = avatars;
		return state;
	}

	public static ProfileEditState ofProgress(Profile profile, List<Avatar> avatars) {
		ProfileEditState state = ofProfile(profile);
		// Progress is flagged through succeeded, with error left unset.
		state.succeeded = true;
		// A null list becomes empty here, unlike in ofFailure, which stores null as given.
		state.avatars = avatars == null ? new ArrayList<Avatar>() : avatars;
		return state;
	}

	static ProfileEditState ofFailure(Throwable error,
									  Profile profile, List<Avatar> avatars) {
		ProfileEditState state = new ProfileEditState();
		state.error = error;
		state.profile = profile;
		state.avatars = avatars;
		return state;
	}

	public List<Avatar> getAvatars() {
		return avatars;
	}

	public Profile getProfile() {
		return profile;
	}
}

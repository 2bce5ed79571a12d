package com.seltetor.now.android.repositories.profiles;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.Profiles;

import g.b.b_2;
import g.b.z;

import java.util.List;

/**
 * Implementations handle tokens and turn HTTP errors into ProfileError where the server gives a
 * reason.
 */
public interface ProfilesRepository {
    z<Profiles> getProfiles();

    b_2 deleteProfile(String id);

    z<Profile> createProfile(Profile updateProfileDto);

    z<Profile> updateProfile(Profile profile);

    z<List<Avatar>> getAvatars(String profileId);
}

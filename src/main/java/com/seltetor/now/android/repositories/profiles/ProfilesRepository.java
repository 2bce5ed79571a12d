/*
 * Domain-level profile operations on RxJava types. Profiles and avatars are fetched, profiles are
 * created or updated from a Profile model, and a delete completes with no value.
 */
package com.seltetor.now.android.repositories.profiles;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.Profiles;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ProfilesRepository {
    Single<Profiles> getProfiles();

    Completable deleteProfile(String id);

    Single<Profile> createProfile(Profile updateProfileDto);

    Single<Profile> updateProfile(Profile profile);

    Single<List<Avatar>> getAvatars(String profileId);
}

/*
 * Runs profile and avatar requests by passing the value from SessionManager.getUserIdObservable as
 * the Authorization token to ProfileService, together with the configured API version segment. It
 * then converts the DTOs into domain models. Each public method defers its chain so it is rebuilt
 * on every subscription, runs network calls on io and mapping on computation, and wraps the result
 * in retryWhen with RetryOnAuthErrorFunction. mapError replaces an HTTP failure with a
 * ProfileError when the body carries a reason. getProfiles also records profile availability in
 * the app manager and marks the selected profile.
 */
package com.seltetor.now.android.repositories.profiles;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.NetworkModule;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Converter;
import retrofit2.HttpException;

public class ProfilesRepositoryImpl implements ProfilesRepository {
    /**
     * Supplies the token for every request and is also handed to each RetryOnAuthErrorFunction.
     */
    private final SessionManager loginRepository;
    private final ProfileService profileService;
    /**
     * Its getSelectedQuality value is compared with profile ids in dtoToProfiles.
     */
    private final AppPreferences settingsRepository;

    public ProfilesRepositoryImpl(SessionManager loginRepository, ProfileService profileService, AppPreferences settingsRepository) {
        this.loginRepository = loginRepository;
        this.profileService = profileService;
        this.settingsRepository = settingsRepository;
    }

    /**
     * The output list keeps the order and size of the DTO items, and null entries become default
     * Avatar objects through map.
     */
    private List<Avatar> dtoToAvatars(AvatarsDto avatarsDto) {
        List<AvatarDto> avatarDtos = avatarsDto.getItems();
        List<Avatar> avatars = new ArrayList<>(avatarDtos.size());
        for (AvatarDto avatarDto : avatarDtos) {
            avatars.add(map(avatarDto));
        }

        return avatars;
    }

    /**
     * Builds Profiles in item order, then sets the selected index to the first profile whose id
     * equals the stored value. Example: if the stored id matches the third profile, the index is
     * 2. If the stored value is empty or nothing matches, setSelectedProfileIndex is never called.
     */
    private Profiles dtoToProfiles(ProfilesDto profilesDto) {
        List<ProfileDto> profileDtos = profilesDto.getItems();
        List<Profile> profiles = new ArrayList<>(profileDtos.size());
        for (ProfileDto profileDto : profileDtos) {
            profiles.add(map(profileDto));
        }

        Profiles profilesModel = new Profiles(profilesDto.isCanAdd(), profiles);

        String selectedProfileId = settingsRepository.getSelectedQuality();
        if (!StringUtils.isEmpty(selectedProfileId)) {
            // The loop breaks on the first match, so with duplicate ids the earliest index wins.
            for (int i = 0; i < profilesModel.getProfiles().size(); i++) {
                if (StringUtils.equalsNullSafe(profilesModel.getProfiles().get(i).getId(), selectedProfileId)) {
                    profilesModel.setSelectedProfileIndex(i);
                    break;
                }
            }
        }

        return profilesModel;
    }

    /**
     * A null DTO yields a default Avatar, so a profile without an avatar still maps.
     */
    private Avatar map(AvatarDto avatarDto) {

        if (avatarDto == null) {
            return new Avatar();
        }

        return new Avatar(
                avatarDto.getId(),
                avatarDto.getUri(),
                avatarDto.getTags());
    }

    /**
     * The nested avatar goes through the AvatarDto overload, so a null avatar becomes a default
     * Avatar rather than null.
     */
    private Profile map(ProfileDto profileDto) {
        return new Profile(
                profileDto.getId(),
                profileDto.getAlias(),
                map(profileDto.getAvatar()),
                profileDto.canDelete(),
                profileDto.isForceEdit());
    }

    /**
     * Returns the original throwable unless it is an HttpException whose error body converts to a
     * ProfileErrorDto with a non-empty reason. In that case a ProfileError carrying the reason and
     * error code replaces it. A missing body, a conversion IOException (which is logged) or an
     * empty reason all fall back to the original error.
     */
    private static Throwable mapError(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return throwable;
        }
        HttpException error = (HttpException) throwable;

        ResponseBody errorBody = error.response().errorBody();
        if (errorBody == null) {
            return throwable;
        }

        // The converter comes from the shared Retrofit instance, so the error body is parsed with
        // the same converters that instance uses.
        Converter<ResponseBody, ProfileErrorDto> converter = NetworkModule.AnalyticsConfigHolder.getRetrofit().responseBodyConverter(ProfileErrorDto.class, new Annotation[0]);
        ProfileErrorDto errorDto;

        try {
            errorDto = converter.convert(errorBody);
        } catch (IOException e) {
            timber.log.Timber.e(e);
            errorDto = null;
        }
        
        if (errorDto != null && !StringUtils.isEmpty(errorDto.getReason())) {
            ProfileError profileError = new ProfileError();
            profileError.setErrorMessage(errorDto.getReason());
            profileError.setErrorCode(errorDto.getErrorCode());
            return profileError;
        }

        return throwable;
    }
    
    /**
     * setProfilesAvailable(true) runs only when the list call succeeds. Errors thrown later in
     * dtoToProfiles, or by the token lookup, do not change the flag. retryWhen sees errors after
     * mapError has replaced them.
     */
    @Override
    public Single<Profiles> getProfiles() {
        // The version segment is filled from the API version segment setting.
        return Single.defer(() -> loginRepository.getUserIdObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(accessToken -> profileService.getProfiles(accessToken, NetworkModule.AnalyticsConfigHolder.getBuildConfig().getApiVersionSegment())
                        .doOnSuccess(profilesDto -> AppComponents.getAppManager().setProfilesAvailable(true))
                        .onErrorResumeNext(throwable -> {
                            // The flag is cleared before the error is mapped, so any failure of
                            // the list call, HTTP or not, marks profiles unavailable.
                            AppComponents.getAppManager().setProfilesAvailable(false);
                            return Single.error(mapError(throwable));
                        })
                        .subscribeOn(Schedulers.io()))
                .observeOn(Schedulers.computation())
                .map(this::dtoToProfiles))
                .retryWhen(new RetryOnAuthErrorFunction(loginRepository));
    }

    @Override
    public Completable deleteProfile(String id) {
        // ignoreElement drops the response body. Because onErrorResumeNext sits after it, errors
        // from both the token lookup and the delete call pass through mapError.
        return Completable.defer(() -> loginRepository.getUserIdObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(accessToken -> profileService.deleteProfile(id, accessToken, NetworkModule.AnalyticsConfigHolder.getBuildConfig().getApiVersionSegment())
                        .subscribeOn(Schedulers.io()))
                .ignoreElement()
                .onErrorResumeNext(throwable -> Completable.error(mapError(throwable)))
                .observeOn(Schedulers.computation()))
                .retryWhen(new RetryOnAuthErrorFunction(loginRepository));
    }

    @Override
    public Single<Profile> createProfile(Profile profile) {
        // The DTO is built when the method is called, outside defer, so the alias and avatar id
        // are read once and reused on every retry. Only errors from the create call itself go
        // through mapError.
        UpdateProfileDto updateProfileDto = new UpdateProfileDto(profile.getAlias(), profile.getAvatar().getAvatarId());
        return Single.defer(() -> loginRepository.getUserIdObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(accessToken -> profileService
                        .createProfile(accessToken, NetworkModule.AnalyticsConfigHolder.getBuildConfig().getApiVersionSegment(), updateProfileDto)
                        .onErrorResumeNext(throwable -> Single.error(mapError(throwable)))
                        .subscribeOn(Schedulers.io()))
                .observeOn(Schedulers.computation())
                .map(this::map))
                .retryWhen(new RetryOnAuthErrorFunction(loginRepository));
    }

    @Override
    public Single<Profile> updateProfile(Profile profile) {
        // Works like createProfile, but profile.getId() is read inside the lambda on each
        // subscription, while the DTO fields are captured at call time.
        UpdateProfileDto updateProfileDto = new UpdateProfileDto(profile.getAlias(), profile.getAvatar().getAvatarId());
        return Single.defer(() -> loginRepository.getUserIdObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(accessToken -> profileService
                        .updateProfile(profile.getId(), accessToken, NetworkModule.AnalyticsConfigHolder.getBuildConfig().getApiVersionSegment(), updateProfileDto)
                        .onErrorResumeNext(throwable -> Single.error(mapError(throwable)))
                        .subscribeOn(Schedulers.io()))
                .observeOn(Schedulers.computation())
                .map(this::map))
                .retryWhen(new RetryOnAuthErrorFunction(loginRepository));
    }


    @Override
    public Single<List<Avatar>> getAvatars(String profileId) {
        // Here mapError wraps the whole deferred chain, so errors from the token lookup and from
        // dtoToAvatars pass through it too, before retryWhen sees them.
        return Single.defer(() -> loginRepository.getUserIdObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(accessToken -> profileService.getAvatars(accessToken, NetworkModule.AnalyticsConfigHolder.getBuildConfig().getApiVersionSegment(), profileId)
                        .subscribeOn(Schedulers.io()))
                .observeOn(Schedulers.computation())
                .map(this::dtoToAvatars))
                .onErrorResumeNext(throwable -> Single.error(mapError(throwable)))
                .retryWhen(new RetryOnAuthErrorFunction(loginRepository));
    }
}

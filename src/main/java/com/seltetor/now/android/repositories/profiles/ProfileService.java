/*
 * Retrofit endpoints for listing, creating, updating and deleting user profiles and for listing
 * avatars, each returning a single RxJava result. Every call passes the access token as the
 * Authorization header and a version string that fills the ROOT prefix. Each call also sends fixed
 * api-consumer and JSON content-type headers.
 */
package com.seltetor.now.android.repositories.profiles;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileService {

    String ROOT = "api/cs-mobile/{version}";

    String HEADER_AUTHORIZATION = "Authorization";

    @GET(ROOT + "/profiles")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<ProfilesDto> getProfiles(@Header(HEADER_AUTHORIZATION) String accessToken, @Path("version") String version);

    /**
     * Returns the raw ResponseBody. ProfilesRepositoryImpl discards it and keeps only success or
     * failure.
     */
    @DELETE(ROOT + "/profiles/{id}")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<ResponseBody> deleteProfile(@Path("id") String id, @Header(HEADER_AUTHORIZATION) String accessToken, @Path("version") String version);

    /**
     * Create and update both send UpdateProfileDto as the body. Update also puts the profile id in
     * the path.
     */
    @POST(ROOT + "/profiles")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<ProfileDto> createProfile(@Header(HEADER_AUTHORIZATION) String accessToken, @Path("version") String version, @Body UpdateProfileDto updateProfileDto);

    @PUT(ROOT + "/profiles/{id}")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<ProfileDto> updateProfile(@Path("id") String id, @Header(HEADER_AUTHORIZATION) String accessToken, @Path("version") String version, @Body UpdateProfileDto updateProfileDto);

    /**
     * profileId travels as a query parameter, and Retrofit leaves it out of the URL when the value
     * is null.
     */
    @GET(ROOT + "/profiles/avatars")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<AvatarsDto> getAvatars(@Header(HEADER_AUTHORIZATION) String accessToken, @Path("version") String version, @Query("profileId") String profileId);
}

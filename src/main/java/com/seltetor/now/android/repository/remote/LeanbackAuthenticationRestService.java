/*
 * Declares two Retrofit calls for device sign-in. registerDevice posts a registration DTO with no
 * authorization header. verifyDevice posts a verification DTO with a caller-supplied Authorization
 * value. No fixed headers are declared, so beyond these only what the Retrofit client itself adds
 * is sent.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.rest.LeanbackVerificationRequestDto;
import com.seltetor.now.android.pojos.rest.LeanbackVerificationResponseDto;
import com.seltetor.now.android.repository.remote.json.authentication.LeanbackRegistrationRequestDto;
import com.seltetor.now.android.repository.remote.json.authentication.LeanbackRegistrationResponseDto;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LeanbackAuthenticationRestService {

    @POST("api/lean-back-otp/device/registration")
    Single<LeanbackRegistrationResponseDto> registerDevice(@Body LeanbackRegistrationRequestDto emptyRequestDto);

    /**
     * Wrapping the result in Response lets the caller tell a non-2xx verification reply apart from
     * a network failure, which still fails the Single.
     */
    @POST("api/lean-back-otp/device/verification")
    Single<Response<LeanbackVerificationResponseDto>> verifyDevice(@Header("Authorization")String token,
                                                              @Body LeanbackVerificationRequestDto leanbackVerificationRequestDto);
}

/*
 * Supplies an access token to an RxJava Single. It emits the stored token when no refresh is
 * needed and otherwise refreshes it synchronously through the auth service. The session's
 * refresh-JWT and auto-logout flags steer that choice, and each outcome updates them. A completed
 * response clears both flags, while a 401 sets both and posts a SessionEvent. Any other failure
 * sets only the refresh flag, so the next subscription tries again.
 */
package com.seltetor.now.android.utils;

import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;
import com.velraro.android.connectlitecontrols.domain.ConnectAuthRestService;
import com.velraro.android.connectlitecontrols.domain.UserSession;
import com.velraro.android.connectlitecontrols.domain.json.AccessTokenRefreshRequestDto;
import com.velraro.android.connectlitecontrols.domain.json.AccessTokenRefreshResponseDto;
import com.velraro.android.connectlitecontrols.exceptions.ConnectLoginException;

import app.events.EventBus;
import app.events.SessionEvent;

import java.util.Map;

import retrofit2.HttpException;

public class TokenRefreshOnSubscribe implements io.reactivex.SingleOnSubscribe<String> {

    private final UserSession session;
    private final ConnectAuthRestService authService;

    public TokenRefreshOnSubscribe(UserSession session, ConnectAuthRestService authService) {
        this.session = session;
        this.authService = authService;
    }

    @Override
    public void subscribe(io.reactivex.SingleEmitter<String> emitter) throws Exception {
        String token = session.getAccessToken();
        boolean isRefeshJwt = session.hasRefreshJwt();

        // An empty token with auto-logout already set fails at once instead of emitting the empty
        // token.
        if (TextUtils.isEmpty(token) && session.isAutoLogout()) {
            emitter.onError(new ConnectLoginException("Empty access token"));
            return;
        }

        // Outside a secure environment only a requested refresh goes on; in a secure one an
        // expired OTP also forces a refresh.
        if (!EnvironmentHolder.getEnvironment().isSecure()) {//Keep the current token unless a Refresh Jwt is requested
            if (!isRefeshJwt) {
                emitter.onSuccess(token);
                return;
            }
        } else {
            boolean isValidOtp = session.isOtpValid();
            if (!isRefeshJwt && isValidOtp) { // OTP still valid and no Refresh Jwt requested: keep the current token
                emitter.onSuccess(token);
                return;
            }
        }

        // While auto-logout is set, the current token is emitted with no network call until the
        // flag is cleared.
        if (session.isAutoLogout()) {// Do not refresh if already failed
            emitter.onSuccess(token);
            return;
        }

        try {
            AccessTokenRefreshRequestDto requestDto = new AccessTokenRefreshRequestDto(session.getIdToken(), token);
            // blockingGet holds the subscribing thread until the refresh response or error
            // arrives.
            AccessTokenRefreshResponseDto responseDto = authService.refreshAccessTokenJWT(requestDto).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).blockingGet();

            if (responseDto != null) {
                Map<String, String> tokenMap = responseDto.toMap();
                // Both id_token and access_token must be present; otherwise the session event is
                // posted and the Single fails.
                if (tokenMap.get("id_token") == null || tokenMap.get("access_token") == null) {
                    session.setRefreshJwt(Boolean.FALSE.toString());
                    EventBus.getInstance().post(new SessionEvent());
                    emitter.onError(new ConnectLoginException("API Exception"));
                } else {
                    if (EnvironmentHolder.getEnvironment().isSecure())
                        tokenMap.put("is_otp_valid", Boolean.TRUE.toString());
                    session.saveUserInfo(tokenMap);
                    emitter.onSuccess(session.getAccessToken());
                }
            } else {
                session.setRefreshJwt(Boolean.FALSE.toString());
                EventBus.getInstance().post(new SessionEvent());
                emitter.onError(new ConnectLoginException("API Exception"));
            }
            // These resets run after the success and the error branches alike, so any completed
            // response leaves both flags false.
            session.setRefreshJwt(Boolean.FALSE.toString());//Reset Refresh Jwt Status after the refresh call
            session.setAutoLogout(Boolean.FALSE.toString());//Reset Auto logout after the refresh call
        } catch (HttpException e) {
            // Setting auto-logout makes later subscriptions skip the refresh at the auto-logout
            // check.
            if (e.code() == 401) {
                //Report the failed refresh and flag the session for logout
                AppComponents.getAppManager().getAnalytics().onLoginRequiredAfterRefresh(session.getIdToken(), token, e.response().toString());
                session.setRefreshJwt(Boolean.TRUE.toString());
                session.setAutoLogout(Boolean.TRUE.toString());
                EventBus.getInstance().post(new SessionEvent());
            } else
                session.setRefreshJwt(Boolean.TRUE.toString());

            emitter.onError(e);
        } catch (Exception e) {
            // Any non-HTTP failure keeps the refresh flag set, so the next subscription retries.
            session.setRefreshJwt(Boolean.TRUE.toString());
            emitter.onError(e);
        }
    }
}

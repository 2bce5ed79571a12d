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

public class TokenRefreshOnSubscribe implements g.b.c0<String> {

    private final UserSession session;
    private final ConnectAuthRestService authService;

    public TokenRefreshOnSubscribe(UserSession session, ConnectAuthRestService authService) {
        this.session = session;
        this.authService = authService;
    }

    @Override
    public void a(g.b.a0<String> emitter) throws Exception {
        String token = session.getAccessToken();
        boolean isRefeshJwt = session.hasRefreshJwt();

        if (TextUtils.isEmpty(token) && session.isAutoLogout())
            return;

        if (!EnvironmentHolder.getEnvironment().isOtpEnabled()) {//Keep the current token unless a Refresh Jwt is requested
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

        if (session.isAutoLogout()) {// Do not refresh if already failed
            emitter.onSuccess(token);
            return;
        }

        try {
            AccessTokenRefreshRequestDto requestDto = new AccessTokenRefreshRequestDto(session.getIdToken(), token);
            AccessTokenRefreshResponseDto responseDto = authService.refreshAccessTokenJWT(requestDto).H(g.b.o0.a.c()).z(g.b.f0.b.a.a()).d();

            if (responseDto != null) {
                Map<String, String> tokenMap = responseDto.toMap();
                if (tokenMap.get("id_token") == null || tokenMap.get("access_token") == null) {
                    session.setRefreshJwt(Boolean.FALSE.toString());
                    EventBus.getInstance().post(new SessionEvent());
                    emitter.a(new ConnectLoginException("API Exception"));
                } else {
                    if (EnvironmentHolder.getEnvironment().isOtpEnabled())
                        tokenMap.put("is_otp_valid", Boolean.TRUE.toString());
                    session.saveUserInfo(tokenMap);
                    emitter.onSuccess(session.getAccessToken());
                }
            } else {
                session.setRefreshJwt(Boolean.FALSE.toString());
                EventBus.getInstance().post(new SessionEvent());
                emitter.a(new ConnectLoginException("API Exception"));
            }
            session.setRefreshJwt(Boolean.FALSE.toString());//Reset Refresh Jwt Status after the refresh call
            session.setAutoLogout(Boolean.FALSE.toString());//Reset Auto logout after the refresh call
        } catch (HttpException e) {
            if (e.code() == 401) {
                //Report the failed refresh and flag the session for logout
                AppComponents.getAppManager().getAnalytics().trackTokenRefreshFailure(session.getIdToken(), token, e.response().toString());
                session.setRefreshJwt(Boolean.TRUE.toString());
                session.setAutoLogout(Boolean.TRUE.toString());
                EventBus.getInstance().post(new SessionEvent());
            } else
                session.setRefreshJwt(Boolean.TRUE.toString());

            emitter.a(e);
        } catch (Exception e) {
            session.setRefreshJwt(Boolean.TRUE.toString());
            emitter.a(e);
        }
    }
}

/*
 * Implements SessionManager on top of a ConnectLiteAuthManager session. The token getters, the
 * login check and credential confirmation read that session. OTP login, device registration and
 * device verification go through LeanbackAuthenticationRestService as RxJava 2 Singles.
 * getUserIdObservable supplies the token that getOtpDevice sends, and the repository passes itself
 * to RetryOnAuthErrorFunction for retries. submitOtpLogin may call logout before it writes new
 * user info, so an account switch clears local data first. saveSession posts a login-error
 * notification through a builder that is kept in a field and reused on every call.
 */
package com.seltetor.now.android.datasource;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ConnectServiceProvider;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.core.realm.RealmTransactor;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.OtpDevice;
import com.seltetor.now.android.pojos.OtpLoginItem;
import com.seltetor.now.android.pojos.rest.LeanbackVerificationErrorResponseDto;
import com.seltetor.now.android.pojos.rest.LeanbackVerificationRequestDto;
import com.seltetor.now.android.pojos.rest.LeanbackVerificationResponseDto;
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction;
import com.seltetor.now.android.repository.remote.LeanbackAuthenticationRestService;
import com.seltetor.now.android.repository.remote.json.authentication.LeanbackRegistrationRequestDto;
import com.seltetor.now.android.utils.ConnectLiteAuthManager;
import com.seltetor.now.android.utils.Sha1Hasher;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.seltetor.now.settings.repository.AppPreferences;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.velraro.android.connectlitecontrols.domain.json.ConfirmCredentialsResponse;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import app.network.di.NetworkModule;
import app.security.JwtUtils;
import app.ui.common.res.AppStrings;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import io.reactivex.exceptions.Exceptions;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import retrofit2.HttpException;

public class AuthenticationRepository implements SessionManager {

    /**
     * Created from the context in the constructor; logout runs its transaction as the first step
     * when clearing local data.
     */
    private final RealmTransactor deviceManager;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * One builder is shared by all saveSession calls; each call sets text, title, style, ticker,
     * icon, auto-cancel and intent again, so one call's values do not carry into the next.
     */
    private NotificationCompat.Builder notificationBuilder;
    private final AppPreferences preferences;
    private ConnectLiteAuthManager session;
    private LeanbackAuthenticationRestService authService;
    private DeviceInfoServiceApi deviceInfoService;

    public AuthenticationRepository(
            Context context,
            AppPreferences preferences,
            LeanbackAuthenticationRestService authService,
            DeviceInfoServiceApi deviceInfoService) {
        this.context = context;
        // Session object behind every token getter, isLoggedIn, confirmCredentials, clearSession
        // and the final disconnect in logout.
        this.session = ConnectServiceProvider.getConnectService(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications built here go to the channel whose id is the default-channel string
        // resource.
        notificationBuilder = new NotificationCompat.Builder(context, context.getString(AppStrings.channel_default_id));
        this.preferences = preferences;
        this.deviceManager = new RealmTransactor(context);
        this.authService = authService;
        this.deviceInfoService = deviceInfoService;
    }


    @Override
    public String getAccessToken() {
        // Returns the session's user id, which getDeviceId also passes as the second argument when
        // hashing.
        return session.getUserId();
    }

    @Override
    public String getRefreshToken() {
        // Returns the session's access token; submitOtpLogin compares this value with the email
        // entry to detect an account switch.
        return session.getAccessToken();
    }

    @Override
    public Single<String> getUserIdObservable() {
        //On Android TV with adult content enabled, a logged-out user gets an empty token
        if (!isLoggedIn() && deviceInfoService.isAndroidTv() && preferences.isAdultContent()) {
            // The empty string is emitted at once with no network call, and the remote
            // repositories then send it as the user id argument of their requests.
            return Single.just("");
        } else {
            return session.fetchAuthToken();
        }
    }

    @Override
    public ConfirmCredentialsResponse confirmCredentials(String password) throws IOException {
        return session.confirmCredentials(password);
    }

    @Override
    public Single<OtpLoginItem> submitOtpLogin(final OtpLoginItem otpLoginItem) {
        // Single.create runs the body on subscription, and subscribeOn(io) keeps the blocking
        // logout and the preference writes off the caller's thread; any exception in the body is
        // turned into onError instead of escaping.
        return Single.<OtpLoginItem>create((emitter) -> {
            try {
                Map<String, String> userInfo = otpLoginItem.toMap();
                JwtUtils.decodeJwt(otpLoginItem.getIdToken(), userInfo);
                // An account switch means a user is logged in and the getRefreshToken value
                // differs from the email entry of userInfo after it has gone through decodeJwt;
                // logout cannot fail with Not logged in here because isLoggedIn was just checked.
                final boolean switchedAccounts = isLoggedIn() && !getRefreshToken().equals(userInfo.get("email"));
                if (switchedAccounts) {
                    logout().blockingGet();
                }
                // The flag is stored as the string true together with the rest of userInfo.
                userInfo.put("is_otp_valid", Boolean.TRUE.toString());
                new SharedPreferencesUserSession(context).saveUserInfo(userInfo);

                // The emitted item is a new object holding the four copied fields and login state
                // 2; the input item is left unchanged.
                OtpLoginItem otpItem = new OtpLoginItem();
                otpItem.setOtpCode(otpLoginItem.getOtpCode());
                otpItem.setTrackingId(otpLoginItem.getTrackingId());
                otpItem.setIdToken(otpLoginItem.getIdToken());
                otpItem.setAuthToken(otpLoginItem.getAuthToken());
                otpItem.setLoginState(2);
                emitter.onSuccess(otpItem);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void clearSession() {
        session.resetConnection();
    }

    /**
     * Posts a system tray notification about a login error
     */
    @Override
    public void saveSession(int notificationId, String message, int iconId) {
        // Tapping the notification opens the navigator's secondary class; with request code 1 and
        // FLAG_UPDATE_CURRENT, every call updates the same PendingIntent rather than adding
        // another one.
        Intent intent = new Intent(context, AppComponents.getAppManager().getNavigator(context).getSecondaryClass());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getResources().getString(AppStrings.login_error_title);

        // A null or empty message falls back to the default login-error text, which then fills
        // both the short text and the expanded big-text style.
        if (TextUtils.isEmpty(message)) {
            message = context.getResources().getString(AppStrings.login_error_message);
        }
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        notificationBuilder.setStyle(style);
        notificationBuilder.setTicker(title);
        notificationBuilder.setSmallIcon(iconId);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // Posting again with the same notificationId replaces the earlier notification instead of
        // adding a second one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException, NoSuchAlgorithmException {
        final String deviceId;
        // When the banner flag is false, the raw id from the device info service is returned.
        // Otherwise that raw id goes to Sha1Hasher.sha1 together with the getAccessToken value, so
        // the result depends on the logged-in session. Both paths can throw the DRM device id
        // exception.
        if (!preferences.isBannerShown()) {
            deviceId = deviceInfoService.getDeviceId();
        } else {
            final String rawDeviceId = deviceInfoService.getDeviceId();
            deviceId = new Sha1Hasher().sha1(rawDeviceId, getAccessToken());
        }
        return deviceId;
    }

    @Override
    public Single<DataState<OtpLoginItem>> getOtpLoginStatus(final String deviceId) {
        // defer reads the http.agent property and the version text on each subscription, so a
        // resubscribe sends current values.
        return Single.defer(() -> {
            final String userAgent = System.getProperty("http.agent");
            final String appVersion = NetworkModule.instance.provideSettingsRepository().getVersionNameAndCode();
            LeanbackRegistrationRequestDto deviceInfo = new LeanbackRegistrationRequestDto();
            deviceInfo.setAppVersion(appVersion);
            deviceInfo.setDeviceId(deviceId);
            deviceInfo.setUserAgent(userAgent);
            return authService.registerDevice(deviceInfo);
        }).map(deviceResponse -> {
            timber.log.Timber.d("received OTP %s", deviceResponse.getUserCode());
            OtpLoginItem item = new OtpLoginItem();
            item.setOtpCode(deviceResponse.getUserCode());
            return new DataState<>(item);
        });

    }

    @Override
    public Single<OtpDevice> getOtpDevice(final String deviceId) {
        // defer calls getUserIdObservable on each subscription, so after an error that
        // RetryOnAuthErrorFunction retries, the token is requested again. This repository itself
        // is handed to that function as the session manager.
        return Single.defer(this::getUserIdObservable)
                .flatMap((token) -> {
                    LeanbackVerificationRequestDto request = new LeanbackVerificationRequestDto(deviceId);
                    return authService.verifyDevice(token, request);
                }).map(verifyResponse -> {

                    LeanbackVerificationResponseDto device = verifyResponse.body();

                    OtpDevice otpDevice;

                    // A 2xx response with a body gives a device with its id and no message. A 2xx
                    // response with no body is not a 404, so it ends in an HttpException like any
                    // other failing code.
                    if (verifyResponse.isSuccessful() && device != null) {
                        timber.log.Timber.d("received device %s", device);
                        otpDevice = new OtpDevice(device.getId(), null);
                    } else if (verifyResponse.code() == 404) {
                        LeanbackVerificationErrorResponseDto errorDto;
                        try {
                            errorDto = LeanbackVerificationErrorResponseDto.parseError(verifyResponse);
                        } catch (Exception e) {
                            // Exceptions.propagate throws, wrapping checked exceptions in a
                            // RuntimeException, so the map fails and the error reaches retryWhen.
                            Exceptions.propagate(e);
                            return null;
                        }
                        if (errorDto != null) {
                            otpDevice = new OtpDevice("", errorDto.getMessage());
                        } else {
                            Exceptions.propagate(new HttpException(verifyResponse));
                            return null;

                        }
                    } else {
                        Exceptions.propagate(new HttpException(verifyResponse));
                        return null;
                    }
                    return otpDevice;
                }).retryWhen(new RetryOnAuthErrorFunction(this));
    }

    @Override
    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    @Override
    public Single<Boolean> logout() {
        // Both checks run at subscription inside defer, so a missing context or a logged-out
        // session arrives as onError and not as an exception from logout().
        return Single.defer(() -> {
            if (context == null) {
                throw new IllegalArgumentException("Activity cannot be null");
            }
            if (!isLoggedIn()) {
                throw new IllegalArgumentException("Not logged in");
            }
            // Local data is cleared in this order: deviceManager transaction, preferences,
            // bookmarks, cache, Firebase installation and messaging token. The session is
            // disconnected last, so isLoggedIn stays true until every earlier step has run. If a
            // step throws, the later steps, including the disconnect, are skipped and the Single
            // errors.
            deviceManager.runTransaction();
            preferences.logout();
            AppComponents.getAppManager().getBookmarkStorage().clear();
            AppComponents.getAppManager().getCacheStore().clear();
            FirebaseInstallations.getInstance().delete();
            FirebaseMessaging.getInstance().deleteToken();
            session.disconnect();
            return Single.just(Boolean.TRUE);
        });
    }
}

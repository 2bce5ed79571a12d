package com.note.stopwatch;

import android.os.Looper;

import com.seltetor.now.android.common.app.AppSingletons;
import com.velraro.android.connectlitecontrols.data.ConnectCredentialsClient;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Test input: a viewer signed in as the login screen leaves one (the session's tokens stored), with
 * the access token that the backend stand-in issued for the account; and waits for the app's Rx
 * work while the main looper runs, as it does on a device.
 */
public final class SignedIn {

    private SignedIn() {
    }

    /** Signs {@code user} in at the stand-in and stores the session; returns the access token. */
    public static String viewer(String user, String password) throws Exception {
        AppSingletons.setAppContext(RuntimeEnvironment.getApplication());
        String token = new ConnectCredentialsClient(AppSingletons.getStore().getConfig())
                .confirmCredentials(user, password).getSessionId();
        Map<String, String> info = new HashMap<>();
        info.put("id_token", "id-" + token);
        info.put("access_token", token);
        info.put("preferred_username", user);
        info.put("tracking_id", user.substring(0, 2) + "01");
        info.put("trackingId", user.substring(0, 2) + "01");
        info.put("is_otp_valid", "true");
        new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).saveUserInfo(info);
        return token;
    }

    public static <T> T await(rx.Single<T> single) {
        rx.observers.AssertableSubscriber<T> s = run(single);
        if (!s.getOnErrorEvents().isEmpty()) {
            throw new AssertionError(s.getOnErrorEvents().get(0));
        }
        return s.getOnNextEvents().get(0);
    }

    /** The error that {@code single} ends with. */
    public static Throwable error(rx.Single<?> single) {
        rx.observers.AssertableSubscriber<?> s = run(single);
        s.assertNoValues();
        return s.getOnErrorEvents().get(0);
    }

    private static <T> rx.observers.AssertableSubscriber<T> run(rx.Single<T> single) {
        rx.observers.AssertableSubscriber<T> s = single.test();
        for (int i = 0; i < 200 && s.getCompletions() == 0 && s.getOnErrorEvents().isEmpty(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            s.awaitTerminalEvent(50, TimeUnit.MILLISECONDS);
        }
        return s;
    }

    public static <T> T await(io.reactivex.Single<T> single) {
        io.reactivex.observers.TestObserver<T> s = single.test();
        for (int i = 0; i < 200 && s.valueCount() == 0 && s.errorCount() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                s.await(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (s.errorCount() > 0) {
            throw new AssertionError(s.errors().get(0));
        }
        return s.values().get(0);
    }
}

package com.seltetor.now.android.ui.leanback;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** Starts TV screens as the splash does, for a viewer signed in on the backend stand-in. */
public final class TvScreens {

    private TvScreens() {
    }

    /**
     * Stores what a verified one-time-code sign-in leaves (AuthenticationRepository.submitOtpLogin):
     * the tokens, tracking id, the id token's claims and is_otp_valid; the access token is a session
     * the stand-in issued for its viewer.
     */
    public static void signIn(BackendServer server) throws Exception {
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.baseUrl() + "/connect/connect-credentials/v1/confirm"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"username\":\"viewer@example.com\",\"password\":\"secret-1\"}"))
                .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        Map<String, String> session = new HashMap<>();
        session.put("access_token", new ObjectMapper().readTree(reply.body()).path("sessionId").asText());
        session.put("id_token", "header.claims.signature");
        session.put("email", "viewer@example.com");
        session.put("trackingId", "vw01");
        session.put("tracking_id", "vw01");
        session.put("is_otp_valid", "true");
        new SharedPreferencesUserSession(RuntimeEnvironment.getApplication()).saveUserInfo(session);
    }

    /** The TV home opened on the section that {@code launchMenu} names, as the splash opens it. */
    public static MainActivity open(String launchMenu) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("launch_menu", launchMenu);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(() -> section(main) != null);
        return main;
    }

    public static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** The child of {@code list} showing {@code text}, once the list has laid it out. */
    public static android.view.View childWithText(androidx.recyclerview.widget.RecyclerView list, String text) throws InterruptedException {
        android.view.View[] found = new android.view.View[1];
        settle(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                java.util.ArrayList<android.view.View> views = new java.util.ArrayList<>();
                list.getChildAt(i).findViewsWithText(views, text, android.view.View.FIND_VIEWS_WITH_TEXT);
                if (!views.isEmpty()) {
                    found[0] = views.get(0);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

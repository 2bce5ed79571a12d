package com.seltetor.now.android;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * Signs the stand-in's viewer account in and keeps its token in the app's user session, as the
 * login screens do, so that repositories send it as the Authorization header.
 */
public final class TestLogin {

    private TestLogin() {
    }

    public static String logIn(BackendServer server) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/connect/connect-credentials/v1/confirm").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"username\":\"viewer@example.com\",\"password\":\"secret-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        JsonNode reply = new ObjectMapper().readTree(connection.getInputStream());
        Map<String, String> info = new HashMap<>();
        info.put("access_token", reply.path("sessionId").asText());
        info.put("id_token", "id-token");
        info.put("preferred_username", "viewer@example.com");
        info.put("tracking_id", reply.path("base36Id").asText());
        info.put("is_otp_valid", "true");
        new SharedPreferencesUserSession(AppComponents.getInstance()).saveUserInfo(info);
        return reply.path("sessionId").asText();
    }

    /** Selects the account's profile at {@code index}, as read from the backend, as the profile screen does. */
    public static void selectProfile(int index) {
        app.network.di.NetworkModule.INSTANCE.provideSettingsRepository().setProfile(
                com.seltetor.now.android.repositories.RepositoryHolder.getInstance().createProfilesRepository()
                        .getProfiles().blockingGet().getProfiles().get(index));
    }
}

/*
 * Binds account endpoints to handlers that read and change the account records held in the call's
 * data. Routes that need a user go through withAccount, which looks up the account for the
 * Authorization header and answers 401 when none matches. Both device-session routes share
 * register, which adds a device only while the account's deviceLimit leaves room. Each device
 * removed by deregister uses up one of the account's deregistrationsLeft. Sign-in, web sign-in and
 * refresh each issue a new token, and refresh also revokes the old one.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * Sign-in, token refresh, user info, registered devices and DRM/entitlement sessions. Sign-in is a
 * plain stand-in: it issues tokens for the accounts in stubs/data/accounts.json and refuses others.
 */
final class AccountRoutes {

    static final String DEVICE_LIMIT = "https://drm-service.example/errors/device-management/device-limit-reached";

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/connect/connect-authtoken/v2/accesstoken/refresh$", AccountRoutes::refresh);
        server.route("POST", "/connect/connect-credentials/v1/confirm$", AccountRoutes::signIn);
        server.route("GET", "/registration/signin$", call -> signInPage(call.query("redirect_uri"), call.query("client_id"), call.query("nonce"), ""));
        server.route("POST", "/registration/signin$", AccountRoutes::webSignIn);
        server.route("GET", "/api/user/info$", call -> withAccount(call, AccountRoutes::userInfo));
        server.route("GET", "/api/cs-mobile/user-manager/[^/]+/getDevices", call -> withAccount(call, AccountRoutes::devices));
        server.route("DELETE", "/api/cs-mobile/user-manager/[^/]+/deregisterDevice", call -> withAccount(call, AccountRoutes::deregister));
        server.route("POST", "/api/vod-auth/entitlement/session$", call -> withAccount(call, AccountRoutes::entitlementSession));
        server.route("POST", "/api/cs-mobile/user-manager/[^/]+/vod-authorisation", call -> withAccount(call, AccountRoutes::vodAuthorisation));
    }

    interface AccountHandler {
        Reply handle(Call call, ObjectNode account) throws java.io.IOException;
    }

    /** Runs {@code handler} for the account of the call's Authorization token; 401 without one. */
    static Reply withAccount(Call call, AccountHandler handler) throws java.io.IOException {
        ObjectNode account = call.data().accountForToken(call.header("Authorization"));
        if (account == null) {
            return Reply.error(401, "401", "Unauthorized");
        }
        return handler.handle(call, account);
    }

    /** Signs an account in by user name and password: its ids and a new session token. */
    static Reply signIn(Call call) throws java.io.IOException {
        JsonNode body = call.json();
        ObjectNode account = call.data().account(body.path("username").asText(), body.path("password").asText());
        if (account == null) {
            return Reply.error(401, "401", "Invalid credentials");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("base36Id", account.path("base36Id").asText());
        reply.put("connectId", account.path("connectId").asText());
        reply.put("sessionId", call.data().issueToken(account));
        return Reply.json(reply);
    }

    /**
     * The identity provider's sign-in page (the phone's web sign-in): a form for the account's user
     * name and password that posts back here with the request's redirect URI, client and nonce.
     */
    private static Reply signInPage(String redirectUri, String clientId, String nonce, String message) {
        String page = "<html><head><title>Sign in</title></head><body><p>" + message + "</p>"
                + "<form method=\"post\" action=\"/registration/signin\">"
                + hidden("redirect_uri", redirectUri) + hidden("client_id", clientId) + hidden("nonce", nonce)
                + "<input name=\"username\"><input type=\"password\" name=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        return Reply.text(200, page).as("text/html;charset=UTF-8");
    }

    private static String hidden(String name, String value) {
        String escaped = String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escaped + "\">";
    }

    /**
     * The form's submission: a known account is redirected to the redirect URI with a new access
     * token and an OpenID id token in the fragment; others get the page again with a message. The
     * id token is signed with this stand-in's own key, not the identity provider's.
     */
    private static Reply webSignIn(Call call) throws java.io.IOException {
        Map<String, String> form = call.form();
        ObjectNode account = call.data().account(form.get("username"), form.get("password"));
        if (account == null) {
            return signInPage(form.get("redirect_uri"), form.get("client_id"), form.get("nonce"), "Wrong e-mail or password.");
        }
        try {
            org.jose4j.jwt.JwtClaims claims = new org.jose4j.jwt.JwtClaims();
            claims.setIssuer(call.baseUrl() + "/");
            claims.setAudience(form.get("client_id"));
            claims.setSubject(account.path("connectId").asText());
            claims.setIssuedAtToNow();
            claims.setExpirationTimeMinutesInTheFuture(60);
            claims.setClaim("nonce", form.get("nonce"));
            claims.setClaim("email", account.path("username").asText());
            org.jose4j.jws.JsonWebSignature token = new org.jose4j.jws.JsonWebSignature();
            token.setPayload(claims.toJson());
            token.setKey(SigningKey.KEY.getPrivateKey());
            token.setAlgorithmHeaderValue(org.jose4j.jws.AlgorithmIdentifiers.RSA_USING_SHA256);
            return Reply.redirect(form.get("redirect_uri") + "#access_token=" + call.data().issueToken(account)
                    + "&token_type=Bearer&expires_in=3600&id_token=" + token.getCompactSerialization());
        } catch (org.jose4j.lang.JoseException e) {
            throw new java.io.IOException(e);
        }
    }

    /** This stand-in's signing key, made when it first signs. */
    private static final class SigningKey {
        static final org.jose4j.jwk.RsaJsonWebKey KEY;

        static {
            try {
                KEY = org.jose4j.jwk.RsaJwkGenerator.generateJwk(2048);
            } catch (org.jose4j.lang.JoseException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Reply refresh(Call call) throws java.io.IOException {
        JsonNode body = call.json();
        String old = body.path("token").asText(body.path("accessToken").asText(null));
        ObjectNode account = call.data().accountForRefresh(old);
        if (account == null) {
            return Reply.error(401, "401", "Unknown token");
        }
        call.data().revoke(old);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("accessToken", call.data().issueToken(account));
        reply.put("idToken", body.path("idToken").asText(""));
        return Reply.json(reply);
    }

    private static Reply userInfo(Call call, ObjectNode account) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("userPackages", account.path("packages"));
        reply.put("userCountry", new Object[] {account.path("country").asText()});
        return Reply.json(reply);
    }

    private static Reply devices(Call call, ObjectNode account) {
        ArrayNode devices = call.data().list(account, "devices");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("deviceRegistrations", devices);
        reply.put("availableDeviceRegistrations", Math.max(0, account.path("deviceLimit").asInt() - devices.size()));
        reply.put("availableDeviceDeRegistrations", account.path("deregistrationsLeft").asInt());
        return Reply.json(reply);
    }

    private static Reply deregister(Call call, ObjectNode account) {
        String deviceId = call.matrix("deviceId");
        int left = account.path("deregistrationsLeft").asInt();
        if (left <= 0) {
            return Reply.error(403, "13", "De-registration limit reached");
        }
        for (Iterator<JsonNode> it = call.data().list(account, "devices").iterator(); it.hasNext(); ) {
            if (it.next().path("deviceId").asText().equals(deviceId)) {
                it.remove();
                account.put("deregistrationsLeft", left - 1);
                return Reply.empty(200);
            }
        }
        return Reply.error(404, "404", "No such device: " + deviceId);
    }

    /** Registers the device when a slot is free; the limit answers the 403 problem the app maps. */
    private static Reply entitlementSession(Call call, ObjectNode account) throws java.io.IOException {
        JsonNode body = call.json();
        String deviceId = body.path("device_id").asText();
        if (!register(call, account, deviceId, body.path("device_name").asText(), body.path("device_type").asText())) {
            Map<String, Object> problem = new LinkedHashMap<>();
            problem.put("type", DEVICE_LIMIT);
            problem.put("title", "Device limit reached");
            problem.put("status", 403);
            problem.put("timestamp", Instant.now().toString());
            problem.put("detail", "This account already has " + account.path("deviceLimit").asInt() + " devices.");
            return Reply.json(403, problem);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("session", call.data().newId(16));
        reply.put("session_type", body.path("session_type").asText("streaming"));
        // UTC without a zone, as the app reads it (ISO local date-time).
        reply.put("expiry_date", LocalDateTime.ofInstant(Instant.now().plus(4, ChronoUnit.HOURS), ZoneOffset.UTC)
                .truncatedTo(ChronoUnit.SECONDS).toString());
        reply.put("streaming_filter", account.path("streamingFilter").asText("HD"));
        return Reply.json(reply);
    }

    private static Reply vodAuthorisation(Call call, ObjectNode account) {
        if (!register(call, account, call.matrix("deviceId"), call.matrix("deviceName"), call.matrix("deviceType"))) {
            return Reply.error(403, "9", "Device registration limit reached");
        }
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("ticket", call.data().newId(16));
        session.put("sessionId", call.data().newId(8));
        session.put("sessionExpiryDateTime", Instant.now().plus(4, ChronoUnit.HOURS).toString());
        // The app validates the legacy session by its control block and stores its expiry as an instant.
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("session", session.get("ticket"));
        control.put("session_type", "streaming");
        control.put("expiry_date", session.get("sessionExpiryDateTime"));
        control.put("streaming_filter", account.path("streamingFilter").asText("HD"));
        return Reply.json(Map.of("irdetoSession", session, "irdetoControlDto", control));
    }

    /** True when the device is registered, or was just registered into a free slot. */
    private static boolean register(Call call, ObjectNode account, String deviceId, String name, String type) {
        ArrayNode devices = call.data().list(account, "devices");
        for (JsonNode device : devices) {
            if (device.path("deviceId").asText().equals(deviceId)) {
                return true;
            }
        }
        if (devices.size() >= account.path("deviceLimit").asInt()) {
            return false;
        }
        ObjectNode device = devices.addObject();
        device.put("deviceId", deviceId);
        device.put("name", name);
        device.put("type", type);
        device.put("status", "ACTIVE");
        return true;
    }
}

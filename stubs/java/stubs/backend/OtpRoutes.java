/*
 * One OtpRoutes object per server holds two maps that registration, verification and events share
 * under its lock: codes still waiting for a device, and per-channel event lists that only grow. A
 * client polls events with since set to the count it already holds, so each reply gives only the
 * entries appended after that index.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The TV's one-time-code sign-in, and the push channels that carry its outcome (the server side of
 * the Pusher stand-in in stubs/java/com/pusher). A TV registers its device id and gets a user code;
 * a signed-in viewer verifies that device (by its id or its code); the server then pushes
 * login-success with new tokens on the channel named after the device id.
 */
final class OtpRoutes {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<String, String> deviceByCode = new HashMap<>();
    private final Map<String, ArrayNode> channels = new HashMap<>();

    private OtpRoutes() {
    }

    static void register(BackendServer server) {
        OtpRoutes otp = new OtpRoutes();
        server.route("POST", "/api/lean-back-otp/device/registration$", otp::registration);
        server.route("POST", "/api/lean-back-otp/device/verification$", otp::verification);
        server.route("GET", "/pusher/([^/]+)/events$", otp::events);
    }

    private synchronized Reply registration(Call call) throws IOException {
        String deviceId = call.json().path("deviceId").asText();
        if (deviceId.isEmpty()) {
            return Reply.json(400, Map.of("message", "A device id is needed"));
        }
        StringBuilder code = new StringBuilder();
        String hex = call.data().newId(6);
        for (int i = 0; i < 5; i++) {
            code.append(CODE_LETTERS.charAt(Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) % CODE_LETTERS.length()));
        }
        deviceByCode.put(code.toString(), deviceId);
        return Reply.json(Map.of("userCode", code.toString()));
    }

    private synchronized Reply verification(Call call) throws IOException {
        ObjectNode account = call.data().accountForToken(call.header("Authorization"));
        if (account == null) {
            return Reply.json(401, Map.of("message", "Sign in first"));
        }
        String asked = call.json().path("deviceId").asText();
        String deviceId = deviceByCode.containsValue(asked) ? asked : deviceByCode.get(asked.toUpperCase());
        if (deviceId == null) {
            return Reply.json(404, Map.of("message", "No device waits for this code"));
        }
        deviceByCode.values().remove(deviceId);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("accessToken", call.data().issueToken(account));
        tokens.put("idToken", "");
        tokens.put("trackingId", deviceId);
        push(deviceId, "login-success", BackendServer.JSON.writeValueAsString(tokens));
        return Reply.json(Map.of("id", deviceId));
    }

    private void push(String channel, String event, String data) {
        ObjectNode entry = channels.computeIfAbsent(channel, c -> BackendServer.JSON.createArrayNode()).addObject();
        entry.put("event", event);
        entry.put("data", data);
    }

    private synchronized Reply events(Call call) {
        ArrayNode all = channels.getOrDefault(call.group(1), BackendServer.JSON.createArrayNode());
        ArrayNode newer = BackendServer.JSON.createArrayNode();
        String since = call.query("since");
        for (int i = since == null ? 0 : Integer.parseInt(since); i < all.size(); i++) {
            newer.add(all.get(i));
        }
        return Reply.json(newer);
    }
}

package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/** Feature flags, the kill-switch status with its outage page, and the integrity nonce/verdict. */
final class ConfigRoutes {

    private static final Set<String> NONCES = new HashSet<>();

    private ConfigRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/api/v1/remote_configs$", ConfigRoutes::flags);
        server.route("GET", "/godzilla\\.json$", call -> Reply.json(call.data().file("godzilla")));
        server.route("GET", "/fallback/godzilla\\.html$", ConfigRoutes::fallback);
        server.route("POST", "/api/android_integrity/nonce$", ConfigRoutes::nonce);
        server.route("POST", "/api/android_integrity/verifyToken$", ConfigRoutes::verify);
    }

    /** The flags of stubs/data/flags.json; an entity with its own entry there gets those values. */
    private static Reply flags(Call call) throws java.io.IOException {
        JsonNode request = call.json();
        JsonNode flags = call.data().file("flags");
        JsonNode own = flags.path("entities").path(request.path("entityID").asText());
        return Reply.json(Map.of("configs", own.isMissingNode() ? flags.path("configs") : own));
    }

    /** The outage page that the app shows while godzilla.json says the service is down: its heading and text. */
    private static Reply fallback(Call call) {
        JsonNode outage = call.data().file("godzilla");
        return Reply.text(200, "<html><body><h1>" + outage.path("heading").asText() + "</h1><p>"
                + outage.path("subtext").asText() + "</p></body></html>").as("text/html");
    }

    private static Reply nonce(Call call) {
        String nonce = call.data().newId(16);
        synchronized (NONCES) {
            NONCES.add(nonce);
        }
        return Reply.text(200, nonce);
    }

    /** A token passes when it carries a nonce that this server issued and that is not used yet. */
    private static Reply verify(Call call) {
        String token = call.query("token");
        boolean valid = false;
        synchronized (NONCES) {
            for (String nonce : NONCES) {
                if (token != null && token.contains(nonce)) {
                    NONCES.remove(nonce);
                    valid = true;
                    break;
                }
            }
        }
        return Reply.json(valid);
    }
}

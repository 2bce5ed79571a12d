package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Reply;

/**
 * Stand-in for the Widevine licence server (an outside host): no licence can be issued here, so it
 * refuses every licence or provisioning request, in the {@code {code, message}} shape the player
 * reads, naming the content asked for and whether the request carried a DRM session.
 */
final class LicenceRoutes {

    private LicenceRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "/licenseServer/widevine/", call -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", "403");
            body.put("message", "No licence for content " + call.query("contentId")
                    + (call.query("ls_session") == null ? " without a session" : " in session " + call.query("ls_session")));
            return Reply.json(403, body);
        });
    }
}

/*
 * Answers each short-link request by keeping its long link, or else its deep link, under the
 * suffix sent or a new id, and handing back links on this server's own address.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/** The app-linking service's short links: each long link gets a short code on this server. */
final class LinkRoutes {

    private final Map<String, String> longLinks = new HashMap<>();

    private LinkRoutes() {
    }

    static void register(BackendServer server) {
        LinkRoutes links = new LinkRoutes();
        server.route("POST", "/applinking/v1/link/short$", links::shorten);
    }

    private synchronized Reply shorten(Call call) throws java.io.IOException {
        JsonNode request = call.json();
        String longLink = request.path("longLink").asText("");
        if (longLink.isEmpty()) {
            longLink = request.path("linkParams").path("deepLink").asText("");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (longLink.isEmpty()) {
            reply.put("resultCode", 204865537);
            reply.put("resultMessage", "A long link or a deep link is needed");
            return Reply.json(reply);
        }
        String code = request.path("suffix").asText("").isEmpty() ? call.data().newId(4) : request.path("suffix").asText();
        longLinks.put(code, longLink);
        reply.put("resultCode", 0);
        reply.put("resultMessage", "ok");
        reply.put("shortLink", call.baseUrl() + "/l/" + code);
        reply.put("testLink", call.baseUrl() + "/l/" + code + "?d=1");
        return Reply.json(reply);
    }
}

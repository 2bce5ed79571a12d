package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The audience service that the in-app audience SDK (com/welredor) talks to: each workspace's SDK
 * configuration (stubs/data/audience.json), event batches (each event stored with the time it came
 * in, or refused without a name) and a user's stored events, and the viewer's geo/ISP facts.
 */
final class AudienceRoutes {

    private AudienceRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/workspaces/([^/]+)/config$", AudienceRoutes::config);
        server.route("POST", "/events$", AudienceRoutes::track);
        server.route("GET", "/events$", AudienceRoutes::events);
        server.route("GET", "/geo$", call -> Reply.json(call.data().file("audience").path("geo")));
    }

    private static Reply config(Call call) {
        JsonNode config = call.data().file("audience").path("workspaces").path(call.group(1));
        return config.isMissingNode() ? Reply.error(404, "404", "No such workspace") : Reply.json(config);
    }

    private static synchronized Reply track(Call call) throws IOException {
        ArrayNode stored = (ArrayNode) call.data().file("audience").withArray("events");
        ArrayNode results = BackendServer.JSON.createArrayNode();
        for (JsonNode event : call.json()) {
            ObjectNode result = results.addObject();
            if (event.path("name").asText().isEmpty()) {
                result.put("code", 400);
                result.putObject("body").put("message", "An event needs a name");
                continue;
            }
            String time = Instant.now().toString();
            stored.addObject().put("time", time).setAll((ObjectNode) event);
            result.put("code", 200);
            result.putObject("body").put("time", time).put("state", "STORED");
        }
        return Reply.json(results);
    }

    private static synchronized Reply events(Call call) {
        String since = call.query("since");
        ArrayNode found = BackendServer.JSON.createArrayNode();
        for (JsonNode event : call.data().file("audience").path("events")) {
            if (event.path("userId").asText().equals(call.query("userId"))
                    && (since == null || Instant.parse(event.path("time").asText()).compareTo(Instant.parse(since)) >= 0)) {
                found.add(event);
            }
        }
        return Reply.json(found);
    }
}

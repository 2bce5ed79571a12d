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
 * in, or refused without a name) and a user's stored events, and the viewer's geo/ISP facts; a
 * page's text analysis ("watson"), a workspace's lookalike segments, identify (aliases matched to the
 * users the service knows, the posted ones kept), query-state sync per user and device, third-party
 * segments for aliases and their usage reports, and the SDK's error reports (kept).
 */
final class AudienceRoutes {

    private AudienceRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/workspaces/([^/]+)/config$", AudienceRoutes::config);
        server.route("POST", "/events$", AudienceRoutes::track);
        server.route("GET", "/events$", AudienceRoutes::events);
        server.route("GET", "/geo$", call -> Reply.json(call.data().file("audience").path("geo")));
        server.route("GET", "/watson$", AudienceRoutes::watson);
        server.route("GET", "/workspaces/([^/]+)/lookalikes$", AudienceRoutes::lookalikes);
        server.route("GET", "/workspaces/([^/]+)/script$", AudienceRoutes::script);
        server.route("POST", "/identify$", AudienceRoutes::identify);
        server.route("POST", "/state$", AudienceRoutes::state);
        server.route("POST", "/state/legacy$", AudienceRoutes::legacyState);
        server.route("POST", "/thirdparty/data$", AudienceRoutes::thirdPartyData);
        server.route("POST", "/thirdparty/usage$", call -> keep(call, "usages", call.json().path("userId").asText().isEmpty() ? "A usage report needs a userId" : null));
        server.route("POST", "/errors$", call -> keep(call, "errors", call.json().isArray() ? null : "Error reports come as a list"));
    }

    private static Reply watson(Call call) {
        JsonNode page = call.data().file("audience").path("watson").path(String.valueOf(call.query("url")));
        return page.isMissingNode() ? Reply.error(404, "404", "No analysis of this page") : Reply.json(page);
    }

    /** The workspace's query script, as the data file holds it (the SDK trims what it gets). */
    private static Reply script(Call call) {
        JsonNode script = call.data().file("audience").path("scripts").path(call.group(1));
        return script.isMissingNode() ? Reply.error(404, "404", "No such workspace") : Reply.text(200, script.asText());
    }

    private static Reply lookalikes(Call call) {
        JsonNode segments = call.data().file("audience").path("lookalikes").path(call.group(1));
        return segments.isMissingNode() ? Reply.error(404, "404", "No such workspace")
                : Reply.json(BackendServer.JSON.createObjectNode().set("lookalikes", segments));
    }

    /**
     * The user id of the first known identity that has one of the aliases (in the order posted, the
     * SDK's priority order), else the posted user id; the posted aliases are added to that identity.
     */
    private static synchronized Reply identify(Call call) throws IOException {
        JsonNode body = call.json();
        String userId = body.path("userId").asText();
        if (userId.isEmpty()) {
            return Reply.error(400, "400", "identify needs a userId");
        }
        ArrayNode identities = audience(call).withArray("identities");
        ObjectNode identity = null;
        for (JsonNode alias : body.path("aliases")) {
            for (JsonNode known : identities) {
                if (identity == null && known.path("aliases").path(alias.path("tag").asText()).asText().equals(alias.path("name").asText())) {
                    identity = (ObjectNode) known;
                }
            }
        }
        for (JsonNode known : identities) {
            if (identity == null && known.path("userId").asText().equals(userId)) {
                identity = (ObjectNode) known;
            }
        }
        if (identity == null) {
            identity = identities.addObject().put("userId", userId);
        }
        for (JsonNode alias : body.path("aliases")) {
            identity.with("aliases").put(alias.path("tag").asText(), alias.path("name").asText());
        }
        return Reply.json(BackendServer.JSON.createObjectNode().put("userId", identity.path("userId").asText()));
    }

    /**
     * Merges the posted delta into this device's state of the user and answers the external state:
     * the user's query states from the other devices and, when asked for, the user's events stored
     * after the posted timestamp; the timestamp answered is the server's time of this sync.
     */
    private static synchronized Reply state(Call call) throws IOException {
        JsonNode body = call.json();
        String userId = body.path("user_id").asText();
        if (userId.isEmpty() || body.path("device_id").asText().isEmpty()) {
            return Reply.error(400, "400", "A state needs a user_id and a device_id");
        }
        ObjectNode devices = audience(call).with("states").with(userId);
        devices.with(body.path("device_id").asText()).setAll((ObjectNode) BackendServer.JSON.readTree(body.path("state").asText("{}")));
        ObjectNode external = BackendServer.JSON.createObjectNode();
        ObjectNode queries = external.putObject("queries");
        devices.fields().forEachRemaining(device -> {
            if (!device.getKey().equals(body.path("device_id").asText())) {
                queries.setAll((ObjectNode) device.getValue());
            }
        });
        if ("true".equals(call.query("includeUnseenEvents"))) {
            ArrayNode unseen = external.putArray("events");
            for (JsonNode event : call.data().file("audience").path("events")) {
                if (event.path("userId").asText().equals(userId)
                        && Instant.parse(event.path("time").asText()).toEpochMilli() > body.path("timestamp").asLong()) {
                    unseen.add(event);
                }
            }
        }
        return Reply.json(BackendServer.JSON.createObjectNode()
                .put("state", external.toString())
                .put("timestamp", call.data().now().toEpochMilli()));
    }

    /** The state migrated from the legacy sync takes the place of this device's state of the user. */
    private static synchronized Reply legacyState(Call call) throws IOException {
        JsonNode body = call.json();
        if (body.path("user_id").asText().isEmpty() || body.path("device_id").asText().isEmpty()) {
            return Reply.error(400, "400", "A state needs a user_id and a device_id");
        }
        audience(call).with("states").with(body.path("user_id").asText())
                .set(body.path("device_id").asText(), BackendServer.JSON.readTree(body.path("state").asText("{}")));
        return Reply.json(BackendServer.JSON.createObjectNode());
    }

    /** Each provider's segments for the posted aliases (tag to value). */
    private static Reply thirdPartyData(Call call) throws IOException {
        JsonNode aliases = call.json().path("aliases");
        ObjectNode segments = BackendServer.JSON.createObjectNode();
        for (JsonNode entry : call.data().file("audience").path("thirdParty")) {
            if (aliases.path(entry.path("tag").asText()).asText().equals(entry.path("name").asText())) {
                segments.withArray(entry.path("provider").asText()).addAll((ArrayNode) entry.path("segments"));
            }
        }
        return Reply.json(segments);
    }

    private static ObjectNode audience(Call call) {
        return (ObjectNode) call.data().file("audience");
    }

    /** Keeps the posted body in the list {@code key} with the time it came in, or refuses it. */
    private static synchronized Reply keep(Call call, String key, String refusal) throws IOException {
        if (refusal != null) {
            return Reply.error(400, "400", refusal);
        }
        audience(call).withArray(key).addObject()
                .put("received", call.data().now().toString()).set("body", call.json());
        return Reply.empty(204);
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

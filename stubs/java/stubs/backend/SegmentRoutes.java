package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * Stand-in for the Segment analytics service that the Segment SDK talks to: a source's project
 * settings by its write key (stubs/data/segment.json), and event batches (`/v1/import`, gzip or
 * plain, authorised by the write key) whose events are kept in the order they came.
 */
final class SegmentRoutes {

    private SegmentRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/v1/projects/([^/]+)/settings$", SegmentRoutes::settings);
        server.route("POST", "/v1/import$", SegmentRoutes::importBatch);
    }

    private static JsonNode source(Call call, String writeKey) {
        return call.data().file("segment").path("sources").path(writeKey);
    }

    private static Reply settings(Call call) {
        JsonNode source = source(call, call.group(1));
        if (source.isMissingNode()) {
            return Reply.error(404, "404", "No such source");
        }
        ObjectNode settings = ((ObjectNode) source).deepCopy();
        // The SDK sends through its own integration with the source's write key.
        settings.with("integrations").putObject("Segment.io").put("apiKey", call.group(1));
        return Reply.json(settings);
    }

    private static synchronized Reply importBatch(Call call) throws IOException {
        String auth = call.header("Authorization");
        String writeKey = auth == null || !auth.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).replaceAll(":$", "");
        if (source(call, writeKey).isMissingNode()) {
            return Reply.error(401, "401", "Unknown write key");
        }
        byte[] body = call.bytes();
        if ("gzip".equals(call.header("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        ArrayNode stored = (ArrayNode) call.data().file("segment").withArray("events");
        for (JsonNode event : BackendServer.JSON.readTree(body).path("batch")) {
            stored.add(event);
        }
        return Reply.json(BackendServer.JSON.createObjectNode().put("success", true));
    }
}

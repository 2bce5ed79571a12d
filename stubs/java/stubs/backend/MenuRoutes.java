package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Iterator;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The navigation menu. Its endpoint URLs are written as paths in stubs/data/menu.json and handed
 * out on this server's own address, so the app's @Url calls come back here.
 */
final class MenuRoutes {

    private MenuRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/navigation_menu$", MenuRoutes::menu);
    }

    private static Reply menu(Call call) {
        if (call.data().accountForToken(call.header("Authorization")) == null) {
            return Reply.error(401, "401", "Unauthorized");
        }
        ArrayNode items = call.data().file("menu").deepCopy();
        for (JsonNode item : items) {
            JsonNode endpoint = item.path("endpoint");
            for (Iterator<Map.Entry<String, JsonNode>> it = endpoint.fields(); it.hasNext(); ) {
                JsonNode listing = it.next().getValue();
                if (listing instanceof ObjectNode && listing.has("url")) {
                    ((ObjectNode) listing).set("url", new TextNode(call.baseUrl() + listing.path("url").asText()));
                }
            }
        }
        return Reply.json(items);
    }
}

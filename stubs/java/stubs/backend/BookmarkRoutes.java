package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/** Playback bookmarks, kept per account and profile (the x-profile-id header). */
final class BookmarkRoutes {

    private BookmarkRoutes() {
    }

    static void register(BackendServer server) {
        String base = "/api/cs-mobile/bookmark-manager/[^/]+/";
        server.route("GET", base + "getAllBookmarks$", call -> AccountRoutes.withAccount(call, (c, a) -> Reply.json(bookmarks(c, a))));
        server.route("GET", base + "getBookmark;", call -> AccountRoutes.withAccount(call, BookmarkRoutes::one));
        server.route("GET", base + "bookmarks;", call -> AccountRoutes.withAccount(call, BookmarkRoutes::byGenref));
        server.route("POST", base + "saveBookmark$", call -> AccountRoutes.withAccount(call, BookmarkRoutes::save));
    }

    private static ArrayNode bookmarks(Call call, ObjectNode account) {
        String profile = call.header("x-profile-id");
        return call.data().list(account, "bookmarks:" + (profile == null ? "" : profile));
    }

    private static ObjectNode find(Call call, ObjectNode account, String genref) {
        for (JsonNode bookmark : bookmarks(call, account)) {
            if (bookmark.path("genref").asText().equals(genref)) {
                return (ObjectNode) bookmark;
            }
        }
        return null;
    }

    private static Reply one(Call call, ObjectNode account) {
        ObjectNode bookmark = find(call, account, call.matrix("genref"));
        // Not found is told in the bookmark service's own error shape ({errorCode, reason}).
        return bookmark == null ? Reply.json(404, java.util.Map.of("errorCode", "404", "reason", "Bookmark not found")) : Reply.json(bookmark);
    }

    private static Reply byGenref(Call call, ObjectNode account) {
        ArrayNode found = BackendServer.JSON.createArrayNode();
        ObjectNode bookmark = find(call, account, call.matrix("genref"));
        if (bookmark != null) {
            found.add(bookmark);
        }
        return Reply.json(found);
    }

    private static Reply save(Call call, ObjectNode account) throws java.io.IOException {
        JsonNode body = call.json();
        String genref = body.path("genref").asText();
        if (genref.isEmpty()) {
            return Reply.error(400, "400", "A genref is needed");
        }
        ObjectNode bookmark = find(call, account, genref);
        if (bookmark == null) {
            bookmark = bookmarks(call, account).addObject();
            bookmark.put("genref", genref);
        }
        bookmark.put("timeInSeconds", body.path("timeInSeconds").asLong());
        bookmark.put("lastModifiedDate", Instant.now().toString());
        return Reply.json(bookmark);
    }
}

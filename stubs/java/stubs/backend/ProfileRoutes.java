/*
 * Each route answers through AccountRoutes.withAccount and edits the array that
 * call.data().list(account, "profiles") returns. canAdd and create both compare that array's size
 * with maxProfiles. Create and update accept only avatar ids found in the avatars file, and update
 * always resets forceEdit to false.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * Viewer profiles and their avatars, kept per account. The avatars are those of
 * stubs/data/avatars.json; an account holds at most {@code maxProfiles} profiles (5 unless its
 * record says otherwise). Refusals carry the numeric code (the HTTP status) that the app's profile
 * error reads.
 */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(BackendServer server) {
        String base = "/api/cs-mobile/[^/]+/profiles";
        server.route("GET", base + "/avatars$", call -> AccountRoutes.withAccount(call, ProfileRoutes::avatars));
        server.route("GET", base + "$", call -> AccountRoutes.withAccount(call, ProfileRoutes::list));
        server.route("POST", base + "$", call -> AccountRoutes.withAccount(call, ProfileRoutes::create));
        server.route("PUT", base + "/([^/]+)$", call -> AccountRoutes.withAccount(call, ProfileRoutes::update));
        server.route("DELETE", base + "/([^/]+)$", call -> AccountRoutes.withAccount(call, ProfileRoutes::delete));
    }

    private static int max(ObjectNode account) {
        return account.path("maxProfiles").asInt(5);
    }

    private static Reply list(Call call, ObjectNode account) {
        ArrayNode profiles = call.data().list(account, "profiles");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("canAdd", profiles.size() < max(account));
        reply.put("items", profiles);
        return Reply.json(reply);
    }

    private static Reply avatars(Call call, ObjectNode account) {
        return Reply.json(Map.of("items", call.data().file("avatars")));
    }

    private static JsonNode avatar(Call call, String id) {
        for (JsonNode avatar : call.data().file("avatars")) {
            if (avatar.path("id").asText().equals(id)) {
                return avatar;
            }
        }
        return null;
    }

    private static Reply create(Call call, ObjectNode account) throws java.io.IOException {
        ArrayNode profiles = call.data().list(account, "profiles");
        if (profiles.size() >= max(account)) {
            return Reply.error(400, "400", "No more profiles can be added");
        }
        JsonNode body = call.json();
        JsonNode avatar = avatar(call, body.path("avatarId").asText());
        if (avatar == null || body.path("alias").asText().isEmpty()) {
            return Reply.error(400, "400", "An alias and a known avatar are needed");
        }
        ObjectNode profile = profiles.addObject();
        profile.put("id", call.data().newId(6));
        profile.put("alias", body.path("alias").asText());
        profile.set("avatar", avatar);
        profile.put("canDelete", true);
        profile.put("forceEdit", false);
        return Reply.json(profile);
    }

    private static ObjectNode find(Call call, ObjectNode account, String id) {
        for (JsonNode profile : call.data().list(account, "profiles")) {
            if (profile.path("id").asText().equals(id)) {
                return (ObjectNode) profile;
            }
        }
        return null;
    }

    private static Reply update(Call call, ObjectNode account) throws java.io.IOException {
        ObjectNode profile = find(call, account, call.group(1));
        if (profile == null) {
            return Reply.error(404, "404", "No such profile");
        }
        JsonNode body = call.json();
        if (body.hasNonNull("alias")) {
            profile.put("alias", body.path("alias").asText());
        }
        if (body.hasNonNull("avatarId")) {
            JsonNode avatar = avatar(call, body.path("avatarId").asText());
            if (avatar == null) {
                return Reply.error(400, "400", "Unknown avatar");
            }
            profile.set("avatar", avatar);
        }
        profile.put("forceEdit", false);
        return Reply.json(profile);
    }

    private static Reply delete(Call call, ObjectNode account) {
        String id = call.group(1);
        for (Iterator<JsonNode> it = call.data().list(account, "profiles").iterator(); it.hasNext(); ) {
            JsonNode profile = it.next();
            if (profile.path("id").asText().equals(id)) {
                if (!profile.path("canDelete").asBoolean()) {
                    return Reply.error(403, "403", "This profile can't be deleted");
                }
                it.remove();
                return Reply.empty(200);
            }
        }
        return Reply.error(404, "404", "No such profile");
    }
}

package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The page builder's continue-watching row: one card per catalogue video in which the profile has
 * a bookmark, with its progress and the entry's link, which answers the card's information (kind,
 * episode, images) and removes the entry. Removing takes the video off the row (its bookmark stays,
 * and a later bookmark puts it back).
 */
final class ContinueWatchingRoutes {

    static final String ID = "continue-watching";

    private ContinueWatchingRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/([^/]+)/continue_watching/([^/?]+)$", call -> AccountRoutes.withAccount(call, ContinueWatchingRoutes::info));
        server.route("DELETE", "/api/([^/]+)/continue_watching/([^/?]+)$", call -> AccountRoutes.withAccount(call, ContinueWatchingRoutes::remove));
    }

    /** The row for the viewer's profile. */
    static ObjectNode list(Call call, ObjectNode account) {
        ObjectNode dto = BackendServer.JSON.createObjectNode();
        dto.put("title", "Continue Watching");
        dto.put("time_to_refresh_in_seconds", 0);
        dto.put("product", call.group(1));
        dto.putArray("links").addObject().put("href", href(call, "lists/" + ID)).putArray("rel").add("list");
        dto.put("id", ID);
        dto.put("type", "vod_with_progress");
        ArrayNode items = dto.putArray("items");
        for (JsonNode bookmark : bookmarks(call, account)) {
            JsonNode video = video(call, bookmark);
            if (video != null && !bookmark.path("lastModifiedDate").asText().equals(bookmark.path("removedFromRow").asText())) {
                String id = video.path("id").asText();
                long duration = Math.max(1, video.path("durationInSeconds").asLong());
                long position = bookmark.path("timeInSeconds").asLong();
                ObjectNode item = items.addObject();
                ArrayNode links = item.putArray("links");
                links.addObject().put("href", href(call, "continue_watching/" + id)).putArray("rel").add("card");
                links.addObject().put("href", href(call, "continue_watching/" + id)).putArray("rel").add("delete");
                item.putArray("images").addObject().put("href", call.baseUrl() + "/images/cards/" + id + ".jpg").putArray("rel").add("poster");
                item.put("id", id);
                item.put("product", call.group(1));
                item.put("type", "videos");
                item.put("title", video.path("title").asText());
                item.put("resume_state", "resume");
                // the bookmark's key: the video's genref
                item.put("resume_video_id", video.path("genRefId").asText());
                item.put("resume_remaining_mins", (duration - Math.min(position, duration)) / 60);
                item.put("resume_progress_percentage", Math.min(100, position * 100 / duration));
                item.put("season_number", video.path("seasonNumber").asInt());
                item.put("episode_number", video.path("episode").asInt());
                item.putObject("tracking_info").put("column", items.size() - 1).put("row", 0);
            }
        }
        return dto;
    }

    /** The entry's kind (a movie or an episode), the episode it stands at and its images. */
    private static Reply info(Call call, ObjectNode account) {
        for (JsonNode bookmark : bookmarks(call, account)) {
            JsonNode video = video(call, bookmark);
            if (video != null && video.path("id").asText().equals(call.group(2))) {
                ObjectNode info = BackendServer.JSON.createObjectNode();
                info.put("type", "movies".equals(video.path("section").asText()) ? "Movie" : "Episode");
                info.put("season_number", video.path("seasonNumber").asInt());
                info.put("episode_number", video.path("episode").asInt());
                info.put("episode_title", video.path("title").asText());
                info.putArray("images").addObject().put("href", call.baseUrl() + "/images/cards/" + call.group(2) + ".jpg").putArray("rel").add("poster");
                return Reply.json(info);
            }
        }
        return Reply.error(404, "404", "Not in continue watching: " + call.group(2));
    }

    private static Reply remove(Call call, ObjectNode account) {
        for (JsonNode bookmark : bookmarks(call, account)) {
            JsonNode video = video(call, bookmark);
            if (video != null && video.path("id").asText().equals(call.group(2))) {
                ((ObjectNode) bookmark).put("removedFromRow", bookmark.path("lastModifiedDate").asText());
                return Reply.empty(204);
            }
        }
        return Reply.error(404, "404", "Not in continue watching: " + call.group(2));
    }

    /** The profile's bookmarks with a position. */
    private static ArrayNode bookmarks(Call call, ObjectNode account) {
        String profile = call.header("x-profile-id");
        ArrayNode started = BackendServer.JSON.createArrayNode();
        for (JsonNode bookmark : call.data().list(account, "bookmarks:" + (profile == null ? "" : profile))) {
            if (bookmark.path("timeInSeconds").asLong() > 0) {
                started.add(bookmark);
            }
        }
        return started;
    }

    private static JsonNode video(Call call, JsonNode bookmark) {
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("genRefId").asText().equals(bookmark.path("genref").asText())) {
                return video;
            }
        }
        return null;
    }

    private static String href(Call call, String path) {
        return "virtual://" + call.group(1) + "_production/" + path;
    }
}

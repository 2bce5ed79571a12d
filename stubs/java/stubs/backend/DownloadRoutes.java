package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The download manager: offline downloads kept per account and profile (x-profile-id). A new
 * download is refused (error code 1299, the app's download-limit code) once the account's active
 * downloads reach its {@code downloadLimit}; a download expires {@code downloadDays} after it was
 * made, and once completed or played the expiry moves forward to the completion or play time
 * plus the download's expiry windows, never past the first one. The list, quota and sync URLs are
 * the ones the menu hands out.
 */
final class DownloadRoutes {

    /** Server download states: made (queued on the device), completed, played. */
    static final int CREATED = 0;
    static final int COMPLETED = 5;
    static final int PLAYED = 7;

    private DownloadRoutes() {
    }

    static void register(BackendServer server) {
        String base = "/api/download-manager/v2/download";
        server.route("POST", base + "$", call -> AccountRoutes.withAccount(call, DownloadRoutes::create));
        server.route("GET", base + "/list$", call -> AccountRoutes.withAccount(call, (c, a) -> Reply.json(downloads(c, a))));
        server.route("GET", base + "/userDownloadInfo$", call -> AccountRoutes.withAccount(call, DownloadRoutes::userInfo));
        server.route("DELETE", base + "/([^/;]+)$", call -> AccountRoutes.withAccount(call, DownloadRoutes::delete));
        server.route("PUT", base + "/([^/;]+)/completed$", call -> AccountRoutes.withAccount(call, DownloadRoutes::completed));
        server.route("PUT", base + "/([^/;]+)/played$", call -> AccountRoutes.withAccount(call, DownloadRoutes::played));
        server.route("POST", "/download-manager/v2/download/sync", call -> AccountRoutes.withAccount(call, DownloadRoutes::sync));
    }

    private static ArrayNode downloads(Call call, ObjectNode account) {
        String profile = call.header("x-profile-id");
        return call.data().list(account, "downloads:" + (profile == null ? "" : profile));
    }

    private static ObjectNode find(Call call, ObjectNode account, String downloadId) {
        for (JsonNode download : downloads(call, account)) {
            if (download.path("downloadId").asText().equals(downloadId)) {
                return (ObjectNode) download;
            }
        }
        return null;
    }

    private static int activeCount(Call call, ObjectNode account) {
        int active = 0;
        for (JsonNode download : downloads(call, account)) {
            if (!expired(download)) {
                active++;
            }
        }
        return active;
    }

    private static boolean expired(JsonNode download) {
        return OffsetDateTime.parse(download.path("ultimateExpiryDate").asText()).isBefore(OffsetDateTime.now(ZoneOffset.UTC));
    }

    private static String format(OffsetDateTime time) {
        return time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** The earlier of the stored expiry and {@code from} plus {@code seconds}. */
    private static void moveExpiry(ObjectNode download, String from, long seconds) {
        OffsetDateTime current = OffsetDateTime.parse(download.path("ultimateExpiryDate").asText());
        OffsetDateTime moved = (from == null || from.isEmpty() ? OffsetDateTime.now(ZoneOffset.UTC) : OffsetDateTime.parse(from)).plusSeconds(seconds);
        if (moved.isBefore(current)) {
            download.put("ultimateExpiryDate", format(moved));
        }
    }

    private static Reply create(Call call, ObjectNode account) throws java.io.IOException {
        JsonNode body = call.json();
        String videoId = body.path("videoId").asText();
        if (videoId.isEmpty()) {
            return Reply.error(400, "400", "A videoId is needed");
        }
        int limit = account.path("downloadLimit").asInt();
        if (activeCount(call, account) >= limit) {
            return Reply.error(403, "1299", "This account already has " + limit + " downloads.");
        }
        ObjectNode download = downloads(call, account).addObject();
        download.put("downloadId", call.data().newId(8));
        download.put("assetId", videoId);
        download.put("genRefId", body.path("genRefId").asText());
        download.put("deviceId", body.path("deviceId").asText());
        download.put("deviceName", body.path("deviceModel").asText());
        download.put("downloadState", CREATED);
        download.put("progress", 0);
        download.put("completeExpiryInSeconds", account.path("downloadCompleteHours").asLong() * 3600);
        download.put("playedExpiryInSeconds", account.path("downloadPlayedHours").asLong() * 3600);
        download.put("ultimateExpiryDate", format(OffsetDateTime.now(ZoneOffset.UTC).withNano(0).plusDays(account.path("downloadDays").asLong())));
        download.put("downloadURL", call.baseUrl() + "/media/" + videoId + "/manifest.mpd");
        return Reply.json(download);
    }

    private static Reply delete(Call call, ObjectNode account) {
        String downloadId = call.group(1);
        for (Iterator<JsonNode> it = downloads(call, account).iterator(); it.hasNext(); ) {
            if (it.next().path("downloadId").asText().equals(downloadId)) {
                it.remove();
                ObjectNode reply = BackendServer.JSON.createObjectNode();
                reply.put("downloadId", downloadId);
                return Reply.json(reply);
            }
        }
        return Reply.error(404, "404", "Download not found");
    }

    private static Reply completed(Call call, ObjectNode account) throws java.io.IOException {
        ObjectNode download = find(call, account, call.group(1));
        if (download == null) {
            return Reply.error(404, "404", "Download not found");
        }
        moveExpiry(download, call.json().path("date").asText(), download.path("completeExpiryInSeconds").asLong());
        download.put("downloadState", COMPLETED);
        download.put("progress", 100);
        return Reply.json(download);
    }

    private static Reply played(Call call, ObjectNode account) throws java.io.IOException {
        ObjectNode download = find(call, account, call.group(1));
        if (download == null) {
            return Reply.error(404, "404", "Download not found");
        }
        moveExpiry(download, call.json().path("date").asText(), download.path("playedExpiryInSeconds").asLong());
        download.put("downloadState", PLAYED);
        return Reply.json(download);
    }

    /** The device's states and progress are taken in; downloads the server doesn't know fail. */
    private static Reply sync(Call call, ObjectNode account) throws java.io.IOException {
        ObjectNode reply = BackendServer.JSON.createObjectNode();
        ArrayNode synced = reply.putArray("successfulSyncedItems");
        ArrayNode failed = reply.putArray("failedSyncItems");
        for (JsonNode item : call.json()) {
            ObjectNode download = find(call, account, item.path("downloadId").asText());
            if (download == null) {
                failed.addObject().put("downloadId", item.path("downloadId").asText());
                continue;
            }
            download.put("downloadState", item.path("downloadState").asInt());
            download.put("progress", item.path("progress").asInt());
            synced.add(download);
        }
        return Reply.json(reply);
    }

    private static Reply userInfo(Call call, ObjectNode account) {
        ObjectNode reply = BackendServer.JSON.createObjectNode();
        reply.put("activeDownloadCount", activeCount(call, account));
        reply.put("maximumAllowedActiveDownloadCount", account.path("downloadLimit").asInt());
        reply.put("totalDownloadCount", downloads(call, account).size());
        return Reply.json(reply);
    }
}

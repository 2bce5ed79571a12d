/*
 * Every route answers through AccountRoutes.withAccount and builds its JSON anew per request from
 * the pages data file and the channels EpgRoutes looks up, keeping nothing between calls. Within
 * one card list, tracking_info column numbers run on across channels, then groups, then cards,
 * while row stays 0.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The page builder: a page ({@code /api/<prod>/pages/<name>}) is a list of card lists, each card a
 * title or a live channel, from stubs/data/pages.json and channels.json. Lists, cards, channels and
 * a channel's current event are linked as {@code virtual://<prod>_production/...} hrefs, the form
 * the app rewrites to {@code api/<prod>/...} on this server. A viewer with titles to continue sees
 * the continue-watching row first ({@link ContinueWatchingRoutes}). A list's groups are channel
 * groups, linked to their grid. Signed-in viewers only.
 */
final class PageRoutes {

    private PageRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/([^/]+)/pages/([^/?]+)$", call -> AccountRoutes.withAccount(call, PageRoutes::page));
        server.route("GET", "/api/([^/]+)/lists/([^/?]+)$", call -> AccountRoutes.withAccount(call, PageRoutes::list));
        server.route("GET", "/api/([^/]+)/cards/([^/?]+)$", call -> AccountRoutes.withAccount(call, (c, a) -> card(c)));
        server.route("GET", "/api/([^/]+)/channels/([^/?]+)/events$", call -> AccountRoutes.withAccount(call, (c, a) -> events(c)));
        server.route("GET", "/api/([^/]+)/channels/([^/?]+)$", call -> AccountRoutes.withAccount(call, PageRoutes::channelInfo));
    }

    private static Reply page(Call call, ObjectNode account) {
        JsonNode ids = call.data().file("pages").path("pages").get(call.group(2));
        if (ids == null) {
            return Reply.error(404, "404", "No such page: " + call.group(2));
        }
        ObjectNode page = BackendServer.JSON.createObjectNode();
        ArrayNode items = BackendServer.JSON.createArrayNode();
        for (JsonNode id : ids) {
            JsonNode list = find(call, "lists", id.asText());
            if (list != null) {
                items.add(cardList(call, list));
            }
        }
        ObjectNode continueWatching = ContinueWatchingRoutes.list(call, account);
        if (continueWatching.path("items").size() > 0) {
            items.insert(0, continueWatching);
        }
        page.put("page", 0);
        page.put("page_size", items.size());
        page.put("total", items.size());
        page.put("count", items.size());
        page.set("items", items);
        return Reply.json(page);
    }

    private static Reply list(Call call, ObjectNode account) {
        if (call.group(2).equals(ContinueWatchingRoutes.ID)) {
            return Reply.json(ContinueWatchingRoutes.list(call, account));
        }
        JsonNode list = find(call, "lists", call.group(2));
        return list == null ? Reply.error(404, "404", "No such list") : Reply.json(cardList(call, list));
    }

    private static Reply card(Call call) {
        JsonNode card = find(call, "cards", call.group(2));
        return card == null ? Reply.error(404, "404", "No such card") : Reply.json(cardItem(call, card));
    }

    /** The channel's event on now, as the card's event_info link reads it. */
    private static Reply events(Call call) {
        JsonNode channel = EpgRoutes.channel(call, call.group(2));
        if (channel == null) {
            return Reply.error(404, "404", "No such channel");
        }
        ObjectNode root = BackendServer.JSON.createObjectNode();
        ArrayNode events = root.putArray("events");
        JsonNode now = EpgRoutes.currentEvent(call, channel, ZonedDateTime.now(ZoneOffset.UTC));
        if (now != null) {
            ObjectNode event = events.addObject();
            ZonedDateTime start = ZonedDateTime.parse(now.path("startDateTime").asText());
            String[] hm = now.path("duration").asText().split(":");
            event.put("main_title", now.path("title").asText());
            event.put("start_date_time", start.toString());
            event.put("end_date_time", start.plusHours(Long.parseLong(hm[0])).plusMinutes(Long.parseLong(hm[1])).toString());
            link(event.putArray("links"), "channel", href(call, "channels/" + call.group(2)));
            link(event.putArray("images"), "thumbnailUri THUMB", call.baseUrl() + "/images/events/" + now.path("id").asText() + ".jpg");
        }
        return Reply.json(root);
    }

    /** A channel's details; its stream only for an account whose packages carry the channel. */
    private static Reply channelInfo(Call call, ObjectNode account) {
        JsonNode channel = EpgRoutes.channel(call, call.group(2));
        if (channel == null) {
            return Reply.error(404, "404", "No such channel");
        }
        String tag = channel.path("tag").asText();
        ObjectNode info = BackendServer.JSON.createObjectNode();
        info.put("id", tag);
        link(info.putArray("images"), "NowWeb SMALL", call.baseUrl() + "/images/channels/" + tag + ".png");
        info.put("name", channel.path("name").asText());
        info.put("short_name", tag);
        info.put("number", channel.path("number").asText());
        info.put("description", channel.path("description").asText());
        ArrayNode streams = info.putArray("streams");
        boolean carried = false;
        for (JsonNode bouquet : channel.path("packages")) {
            for (JsonNode bought : account.path("packages")) {
                carried |= bouquet.asText().equals(bought.asText());
            }
        }
        if (!carried) {
            return Reply.json(info);
        }
        ObjectNode stream = streams.addObject();
        stream.put("active", true);
        stream.put("type", "DASH");
        link(stream.putArray("player_url"), "dash", call.baseUrl() + "/media/" + tag + "/manifest.mpd");
        return Reply.json(info);
    }

    private static ObjectNode cardList(Call call, JsonNode list) {
        ObjectNode dto = BackendServer.JSON.createObjectNode();
        String id = list.path("id").asText();
        dto.put("title", list.path("title").asText());
        dto.put("time_to_refresh_in_seconds", list.path("refresh").asInt());
        dto.put("product", call.group(1));
        link(dto.putArray("links"), "list", href(call, "lists/" + id));
        dto.put("id", id);
        dto.put("type", list.path("type").asText());
        ArrayNode items = dto.putArray("items");
        int row = 0;
        for (JsonNode tag : list.path("channels")) {
            JsonNode channel = EpgRoutes.channel(call, tag.asText());
            if (channel != null) {
                ObjectNode item = items.addObject();
                item.put("id", channel.path("tag").asText());
                item.put("type", "channel");
                item.put("title", channel.path("name").asText());
                link(item.putArray("links"), "event_info", href(call, "channels/" + channel.path("tag").asText() + "/events"));
                link(item.putArray("images"), "logo", call.baseUrl() + "/images/channels/" + channel.path("tag").asText() + ".png");
                item.putObject("tracking_info").put("column", row++).put("row", 0);
            }
        }
        for (JsonNode group : list.path("groups")) {
            ObjectNode item = items.addObject();
            String groupId = group.path("id").asText();
            item.put("id", groupId);
            item.put("type", "channel_group");
            item.put("title", group.path("title").asText());
            link(item.putArray("links"), "channel_group", call.baseUrl() + "/api/lists/channel_group_sections/" + groupId);
            link(item.putArray("images"), "logo", call.baseUrl() + "/images/channel-groups/" + groupId + ".png");
            item.putObject("tracking_info").put("column", row++).put("row", 0);
        }
        for (JsonNode cardId : list.path("cards")) {
            JsonNode card = find(call, "cards", cardId.asText());
            if (card != null) {
                ((ObjectNode) items.add(cardItem(call, card)).get(items.size() - 1).get("tracking_info")).put("column", row++);
            }
        }
        return dto;
    }

    private static ObjectNode cardItem(Call call, JsonNode card) {
        ObjectNode item = BackendServer.JSON.createObjectNode();
        String id = card.path("id").asText();
        link(item.putArray("links"), "card", href(call, "cards/" + id));
        link(item.putArray("images"), "poster", call.baseUrl() + "/images/cards/" + id + ".jpg");
        item.put("id", id);
        item.put("product", call.group(1));
        item.put("type", card.path("type").asText());
        item.put("title", card.path("title").asText());
        item.put("season_number", card.path("season").asInt());
        item.put("episode_number", card.path("episode").asInt());
        item.putObject("tracking_info").put("column", 0).put("row", 0);
        return item;
    }

    private static String href(Call call, String path) {
        return "virtual://" + call.group(1) + "_production/" + path;
    }

    private static void link(ArrayNode links, String rels, String href) {
        ObjectNode link = links.addObject();
        ArrayNode rel = link.putArray("rel");
        for (String r : rels.split(" ")) {
            rel.add(r);
        }
        link.put("href", href);
    }

    static JsonNode find(Call call, String kind, String id) {
        for (JsonNode entry : call.data().file("pages").path(kind)) {
            if (entry.path("id").asText().equals(id)) {
                return entry;
            }
        }
        return null;
    }
}

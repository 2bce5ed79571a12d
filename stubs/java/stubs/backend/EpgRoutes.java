package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The EPG: live-TV sections and their channels, bouquets (packages), genres, a channel's events on
 * a day and the future airings of a programme. Channels and their daily schedules are in
 * stubs/data/channels.json, sections in sections.json; events are computed for the day asked.
 */
final class EpgRoutes {

    private static final String BASE = "/api/cs-mobile/[^/]+/epg-service/";

    private EpgRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", BASE + "sectionsNoAuth", EpgRoutes::sections);
        server.route("GET", BASE + "sections/([^/;]+)/channels", EpgRoutes::sectionChannels);
        server.route("GET", BASE + "packages", call -> Reply.json(call.data().file("packages")));
        server.route("GET", BASE + "genres", EpgRoutes::genres);
        server.route("GET", BASE + "channels/epgEvents/byDate", EpgRoutes::channelEvents);
        server.route("GET", BASE + "futureEvents", EpgRoutes::futureEvents);
        server.route("GET", BASE + "event;", EpgRoutes::event);
        server.route("GET", "/api/cs-mobile/epg-service/[^/]+/channels/byPackage$", EpgRoutes::byPackage);
        server.route("GET", "/api/cs-mobile/epg-service/[^/]+/channel$", EpgRoutes::oneChannel);
        server.route("GET", "/api/cs-mobile/epg-service/[^/]+/search$", call -> AccountRoutes.withAccount(call, EpgRoutes::search));
        server.route("GET", "/api/cs-mobile/epg-service/currentEvent$", EpgRoutes::current);
        server.route("GET", "/media/([^/]+)/manifest\\.mpd$", EpgRoutes::manifest);
    }

    private static Reply sections(Call call) {
        ArrayNode reply = BackendServer.JSON.createArrayNode();
        for (JsonNode section : call.data().file("sections")) {
            ObjectNode dto = reply.addObject();
            dto.put("name", section.path("name").asText());
            dto.put("rank", section.path("rank").asInt());
            dto.put("endpoint", call.baseUrl() + "/api/cs-mobile/v7/epg-service/sections/"
                    + section.path("id").asText() + "/channels");
            dto.put("retryRefreshInSeconds", 60);
        }
        return Reply.json(reply);
    }

    private static Reply sectionChannels(Call call) {
        String id = call.group(1);
        for (JsonNode section : call.data().file("sections")) {
            if (section.path("id").asText().equals(id)) {
                ArrayNode items = BackendServer.JSON.createArrayNode();
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
                for (JsonNode channelId : section.path("channels")) {
                    JsonNode channel = channel(call, channelId.asText());
                    if (channel != null) {
                        ObjectNode dto = channelDto(call, channel);
                        ArrayNode events = dto.putArray("events");
                        ArrayNode today = eventsOn(call, channel, now.toLocalDate());
                        for (int i = 0; i < today.size(); i++) {
                            ZonedDateTime start = ZonedDateTime.parse(today.get(i).path("startDateTime").asText());
                            if (!now.isBefore(start) && now.isBefore(start.plusMinutes(minutes(today.get(i))))) {
                                events.add(today.get(i));
                                if (i + 1 < today.size()) {
                                    events.add(today.get(i + 1));
                                } else if (eventsOn(call, channel, now.toLocalDate().plusDays(1)).size() > 0) {
                                    // the day's last event is followed by the next day's first
                                    events.add(eventsOn(call, channel, now.toLocalDate().plusDays(1)).get(0));
                                }
                                break;
                            }
                        }
                        items.add(dto);
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("items", items);
                reply.put("timeToRefreshInSeconds", section.path("refreshSeconds").asInt(300));
                return Reply.json(reply);
            }
        }
        return Reply.error(404, "404", "No such section: " + id);
    }

    private static Reply genres(Call call) {
        Map<String, JsonNode> genres = new LinkedHashMap<>();
        for (JsonNode channel : call.data().file("channels")) {
            for (JsonNode genre : channel.path("genres")) {
                genres.putIfAbsent(genre.path("id").asText(), genre);
            }
        }
        return Reply.json(genres.values());
    }

    private static Reply channelEvents(Call call) {
        JsonNode channel = channel(call, call.matrix("channelTag"));
        if (channel == null) {
            return Reply.error(404, "404", "No such channel: " + call.matrix("channelTag"));
        }
        String date = call.matrix("date");
        LocalDate day = date == null || date.length() < 10 ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date.substring(0, 10));
        return Reply.json(eventsOn(call, channel, day));
    }

    /** The channels of a package (all without one), optionally only those of the given genres (ids or names, comma-separated). */
    private static Reply byPackage(Call call) {
        String packageId = call.query("packageId");
        String genres = call.query("genres");
        ArrayNode items = BackendServer.JSON.createArrayNode();
        for (JsonNode channel : call.data().file("channels")) {
            // Without a package (none chosen yet) every channel is listed.
            boolean inPackage = packageId == null || packageId.isEmpty();
            for (JsonNode p : channel.path("packages")) {
                inPackage |= p.asText().equals(packageId);
            }
            boolean inGenre = genres == null || genres.isEmpty();
            for (JsonNode genre : channel.path("genres")) {
                // The app's guide filter sends the genres' names; an id matches too.
                inGenre |= genres != null && (java.util.Arrays.asList(genres.split(",")).contains(genre.path("id").asText())
                        || java.util.Arrays.asList(genres.split(",")).contains(genre.path("name").asText()));
            }
            if (inPackage && inGenre) {
                items.add(channelDto(call, channel));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("items", items);
        reply.put("timeToRefreshInSeconds", 300);
        return Reply.json(reply);
    }

    private static Reply oneChannel(Call call) {
        JsonNode channel = channel(call, call.query("channelId"));
        return channel == null ? Reply.error(404, "404", "No such channel") : Reply.json(channelDto(call, channel));
    }

    /** The next airings, over the coming week, of the programme whose id the correlationId names, each with its channel. */
    private static Reply futureEvents(Call call) {
        // The last non-empty correlationId counts: the app appends ";correlationId=<id>" to an
        // address that may already end in an empty one.
        String programme = "";
        java.util.regex.Matcher ids = java.util.regex.Pattern.compile(";correlationId=([^;/]+)").matcher(call.path());
        while (ids.find()) {
            programme = ids.group(1);
        }
        ArrayNode reply = BackendServer.JSON.createArrayNode();
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (int day = 0; day < 7; day++) {
            for (JsonNode channel : call.data().file("channels")) {
                for (JsonNode event : eventsOn(call, channel, now.toLocalDate().plusDays(day))) {
                    if (event.path("mainContentID").asText().equals(programme)
                            && ZonedDateTime.parse(event.path("startDateTime").asText()).isAfter(now)) {
                        // Each airing names its channel (the detail lists its number and logo).
                        ((ObjectNode) event).set("channel", channelDto(call, channel));
                        reply.add(event);
                    }
                }
            }
        }
        return Reply.json(reply);
    }

    /**
     * The channel's event on now and the ones after it ({@code count} in all), each with the ad
     * request the player hands to the ad SDK: this server as the ad host, the channel's genres as
     * tags, pre-, mid- and post-rolls, and a midroll break every half hour of the event.
     */
    private static Reply current(Call call) {
        JsonNode channel = channel(call, call.query("channelTag") == null ? "" : call.query("channelTag"));
        if (channel == null) {
            return Reply.error(404, "404", "No such channel");
        }
        int count = call.query("count") == null ? 1 : Integer.parseInt(call.query("count"));
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ArrayNode today = eventsOn(call, channel, now.toLocalDate());
        ArrayNode items = BackendServer.JSON.createArrayNode();
        JsonNode first = currentEvent(call, channel, now);
        for (int i = 0; first != null && i < today.size() && items.size() < count; i++) {
            JsonNode event = today.get(i);
            if (items.size() > 0 || event.path("id").equals(first.path("id"))) {
                ObjectNode item = ((ObjectNode) event).deepCopy();
                ObjectNode ad = item.putObject("ad_request");
                ad.put("pulse_host", call.baseUrl());
                ArrayNode tags = ad.putArray("tags");
                for (JsonNode genre : channel.path("genres")) {
                    tags.add(genre.path("id").asText());
                }
                ad.put("content_id", event.path("id").asText());
                ad.put("content_duration", minutes(event) * 60.0);
                ArrayNode breaks = ad.putArray("breakpoints");
                for (int at = 30; at < minutes(event); at += 30) {
                    breaks.add(at * 60.0);
                }
                ad.putArray("ticket_type").add("p").add("m").add("po");
                items.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("page", 0);
        reply.put("page_size", count);
        reply.put("total", items.size());
        reply.put("count", items.size());
        reply.put("items", items);
        return Reply.json(reply);
    }

    /** The channel's event (from its schedule for today, UTC) that runs at {@code now}, or null. */
    static JsonNode currentEvent(Call call, JsonNode channel, ZonedDateTime now) {
        for (JsonNode event : eventsOn(call, channel, now.toLocalDate())) {
            ZonedDateTime start = ZonedDateTime.parse(event.path("startDateTime").asText());
            if (!now.isBefore(start) && now.isBefore(start.plusMinutes(minutes(event)))) {
                return event;
            }
        }
        return null;
    }

    /**
     * A small static DASH manifest for a channel or a title card: one video and one
     * audio representation in two-second segments on this server, as long as the channel's current
     * event, or half an hour for a title.
     */
    private static Reply manifest(Call call) {
        String id = call.group(1);
        JsonNode channel = channel(call, id);
        int seconds = 0;
        if (channel != null) {
            JsonNode now = currentEvent(call, channel, ZonedDateTime.now(ZoneOffset.UTC));
            seconds = now == null ? 0 : minutes(now) * 60;
        } else if (PageRoutes.find(call, "cards", id) != null) {
            seconds = 1800;
        } else {
            // A catch-up video of the catalogue (its streams are handed out at this path).
            for (JsonNode video : call.data().file("catalogue")) {
                if (video.path("id").asText().equals(id)) {
                    seconds = video.path("durationInSeconds").asInt();
                }
            }
        }
        if (seconds == 0) {
            return Reply.error(404, "404", "No such media: " + id);
        }
        String segments = "<SegmentTemplate timescale=\"1000\" duration=\"2000\" startNumber=\"1\" "
                + "initialization=\"%1$s/init.mp4\" media=\"%1$s/$Number$.m4s\"/>";
        String mpd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" minBufferTime=\"PT2S\" "
                + "mediaPresentationDuration=\"PT" + seconds + "S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
                + "<BaseURL>" + call.baseUrl() + "/media/" + id + "/</BaseURL>\n"
                + "<Period id=\"0\" start=\"PT0S\">\n"
                + "<AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n"
                + "<Representation id=\"video\" codecs=\"avc1.64001f\" bandwidth=\"1500000\" width=\"1280\" height=\"720\" frameRate=\"25\">"
                + String.format(segments, "video") + "</Representation>\n</AdaptationSet>\n"
                + "<AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\" segmentAlignment=\"true\">\n"
                + "<Representation id=\"audio\" codecs=\"mp4a.40.2\" bandwidth=\"128000\" audioSamplingRate=\"48000\">"
                + String.format(segments, "audio") + "</Representation>\n</AdaptationSet>\n"
                + "</Period>\n</MPD>\n";
        return Reply.text(200, mpd).as("application/dash+xml");
    }

    /** One event by its id, which names its channel, day and start ({@code TAG-yyyy-MM-dd-HHmm}). */
    private static Reply event(Call call) {
        String id = call.matrix("eventId");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)-(\\d{4}-\\d{2}-\\d{2})-\\d{4}").matcher(id == null ? "" : id);
        JsonNode channel = m.matches() ? channel(call, m.group(1)) : null;
        if (channel != null) {
            for (JsonNode event : eventsOn(call, channel, LocalDate.parse(m.group(2)))) {
                if (event.path("eventId").asText().equals(id)) {
                    return Reply.json(event);
                }
            }
        }
        return Reply.error(404, "404", "No such event: " + id);
    }

    static JsonNode channel(Call call, String id) {
        for (JsonNode channel : call.data().file("channels")) {
            if (channel.path("id").asText().equals(id) || channel.path("tag").asText().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A channel as the app's ChannelDto reads it; stream URLs are on this server (the app plays the
     * "WebAlt" one, whose contentId names the live content).
     */
    static ObjectNode channelDto(Call call, JsonNode channel) {
        ObjectNode dto = BackendServer.JSON.createObjectNode();
        dto.put("id", channel.path("tag").asText());
        dto.put("channelName", channel.path("name").asText());
        dto.put("channelNumber", channel.path("number").asText());
        dto.put("description", channel.path("description").asText());
        dto.put("isBonus", false);
        dto.put("logoPath", call.baseUrl() + "/images/channels/" + channel.path("tag").asText() + ".png");
        dto.set("genres", channel.path("genres"));
        ArrayNode streams = dto.putArray("streams");
        ObjectNode stream = streams.addObject();
        stream.put("playerUrl", call.baseUrl() + "/media/" + channel.path("tag").asText() + "/manifest.mpd");
        stream.put("streamType", "DASH");
        stream.put("active", true);
        ObjectNode web = streams.addObject();
        web.put("playerUrl", call.baseUrl() + "/media/" + channel.path("tag").asText() + "/manifest.mpd?contentId=" + channel.path("tag").asText() + "-live");
        web.put("streamType", "WebAlt");
        web.put("active", true);
        return dto;
    }

    private static int minutes(JsonNode event) {
        String[] hms = event.path("duration").asText("00:00:00").split(":");
        return Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]);
    }

    /** The channel's schedule laid on {@code day} (UTC), in start order. */
    static ArrayNode eventsOn(Call call, JsonNode channel, LocalDate day) {
        ArrayNode events = BackendServer.JSON.createArrayNode();
        for (JsonNode slot : channel.path("schedule")) {
            ZonedDateTime start = ZonedDateTime.of(day, LocalTime.parse(slot.path("time").asText()), ZoneOffset.UTC);
            int length = slot.path("minutes").asInt();
            ObjectNode event = events.addObject();
            String id = channel.path("tag").asText() + "-" + day + "-" + slot.path("time").asText().replace(":", "");
            event.put("id", id);
            event.put("eventId", id);
            event.put("title", slot.path("title").asText());
            event.put("episodeTitle", slot.path("episode").asText(""));
            event.put("longSynopsis", slot.path("synopsis").asText(""));
            event.put("startDateTime", start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
            event.put("duration", String.format("%02d:%02d:00", length / 60, length % 60));
            event.put("repeat", false);
            event.put("channelTag", channel.path("tag").asText());
            event.put("mainContentID", slot.path("programme").asText());
            event.put("rating", slot.path("rating").asText("PG"));
            event.put("isStreamableChannel", true);
            // The link a share carries: the app's own event link (its deep links open the event's detail).
            event.put("deepLink", "https://guide.example/event/" + id);
            event.put("blockStream", false);
        }
        return events;
    }

    /**
     * Search over the live channels: a channel matches when its name, or the title of one of
     * today's events (UTC), contains the text, ignoring case. The matches come as one "tv" group,
     * each with the event on now as its current event; the catch-up videos whose title contains the text
     * come as a "catchup" group.
     */
    private static Reply search(Call call, ObjectNode account) {
        String text = call.query("searchText") == null ? "" : call.query("searchText").toLowerCase(java.util.Locale.ROOT);
        ObjectNode reply = BackendServer.JSON.createObjectNode();
        ArrayNode groups = reply.putArray("items");
        if (text.isEmpty()) {
            return Reply.json(reply);
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ArrayNode found = BackendServer.JSON.createArrayNode();
        for (JsonNode channel : call.data().file("channels")) {
            ArrayNode today = eventsOn(call, channel, now.toLocalDate());
            boolean matches = channel.path("name").asText().toLowerCase(java.util.Locale.ROOT).contains(text);
            JsonNode current = null;
            for (JsonNode event : today) {
                matches |= event.path("title").asText().toLowerCase(java.util.Locale.ROOT).contains(text);
                ZonedDateTime start = ZonedDateTime.parse(event.path("startDateTime").asText());
                if (!start.isAfter(now) && start.plusMinutes(minutes(event)).isAfter(now)) {
                    current = event;
                }
            }
            if (!matches) {
                continue;
            }
            ObjectNode dto = channelDto(call, channel);
            ObjectNode item = found.addObject();
            item.put("id", channel.path("tag").asText());
            item.put("itemType", "channel");
            item.put("title", channel.path("name").asText());
            item.put("channelId", channel.path("tag").asText());
            item.put("channelNumber", channel.path("number").asText());
            item.put("channelLogo", dto.path("logoPath").asText());
            item.put("channelTag", channel.path("tag").asText());
            item.put("streamUrl", dto.path("streams").path(0).path("playerUrl").asText());
            if (current != null) {
                ObjectNode event = item.putObject("currentEvent");
                ZonedDateTime start = ZonedDateTime.parse(current.path("startDateTime").asText());
                event.put("title", current.path("title").asText());
                event.put("startDateTime", current.path("startDateTime").asText());
                event.put("endDateTime", start.plusMinutes(minutes(current)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
            }
        }
        ArrayNode videos = BackendServer.JSON.createArrayNode();
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("title").asText().toLowerCase(java.util.Locale.ROOT).contains(text)) {
                ObjectNode item = videos.addObject();
                item.put("id", video.path("id").asText());
                item.put("itemType", "video");
                item.put("title", video.path("title").asText());
                item.put("synopsis", video.path("synopsis").asText());
                item.put("channelTag", video.path("channelTag").asText());
            }
        }
        if (videos.size() > 0) {
            ObjectNode group = groups.addObject();
            group.put("name", "catchup");
            group.put("title", "Catch Up");
            group.put("editorialType", "catchup");
            group.put("rank", 2);
            group.put("totalCount", videos.size());
            group.set("editorialItems", videos);
        }
        if (found.size() > 0) {
            ObjectNode group = groups.addObject();
            group.put("name", "tv");
            group.put("title", "Live TV");
            group.put("editorialType", "tv");
            group.put("rank", 1);
            group.put("totalCount", found.size());
            group.set("editorialItems", found);
        }
        return Reply.json(reply);
    }
}

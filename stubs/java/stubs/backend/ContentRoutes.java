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
 * My List (watchlist) state per account and profile, the continue-watching state of a title, the
 * player's watermark token and the home-device check. A title's watchlist endpoint is
 * {@code /api/cs-mobile/<v>/watchlist/<type>/<id>}: POST adds it, DELETE removes it, GET reads it;
 * a title not in the catalogue gets a 404.
 */
final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(BackendServer server) {
        String item = "/api/cs-mobile/[^/]+/watchlist/([^/;?]+)/([^/;?]+)$";
        server.route("GET", item, call -> AccountRoutes.withAccount(call, (c, a) -> known(c) ? Reply.json(Map.of("preferences", state(c, a))) : unknown(c)));
        server.route("POST", item, call -> AccountRoutes.withAccount(call, (c, a) -> known(c) ? toggle(c, a, true) : unknown(c)));
        server.route("DELETE", item, call -> AccountRoutes.withAccount(call, (c, a) -> known(c) ? toggle(c, a, false) : unknown(c)));
        server.route("GET", "/api/[^/]+/continue_watching/([^/]+)/([^/]+)/info$", call -> AccountRoutes.withAccount(call, ContentRoutes::resume));
        server.route("POST", "/api/[^/]+/play_stream/access_token$", call -> AccountRoutes.withAccount(call, ContentRoutes::watermark));
        server.route("GET", "/api/cs-mobile/home-devices/details$", call -> AccountRoutes.withAccount(call, ContentRoutes::homeDevice));
        server.route("GET", "/api/lists/channel_group_sections$", call -> AccountRoutes.withAccount(call, ContentRoutes::channelGroups));
        server.route("GET", "/api/lists/channel_group_sections/([^/;]+)", call -> AccountRoutes.withAccount(call, ContentRoutes::channelGrid));
        server.route("GET", "/api/cs-mobile/[^/]+/application/vod/no-auth/sections", ContentRoutes::catchUpSections);
        server.route("GET", "/api/cs-mobile/now-content/[^/]*/catalogueBySection;", call -> AccountRoutes.withAccount(call, ContentRoutes::sectionCatalogue));
        server.route("GET", "/api/cs-mobile/now-content/[^/]*/getCatalogue;", call -> AccountRoutes.withAccount(call, ContentRoutes::catalogue));
        server.route("GET", "/api/[^/]+/continue_watching/videos/([^/]+)/auto_play$", call -> AccountRoutes.withAccount(call, ContentRoutes::nextEpisode));
        server.route("GET", "/api/cs-mobile/editorial/[^/]*/getEditorialsForItem;", call -> AccountRoutes.withAccount(call, ContentRoutes::similar));
        server.route("GET", "/api/cs-mobile/editorial/[^/]*/getEditorialsForHome;", call -> AccountRoutes.withAccount(call, ContentRoutes::home));
        server.route("GET", "/api/cs-mobile/editorial/[^/]*/lists/tvShowsIamWatching", call -> AccountRoutes.withAccount(call, ContentRoutes::watching));
        server.route("GET", "/api/cs-mobile/now-content/[^/]*/catalogueByPackageAndCountry;", call -> AccountRoutes.withAccount(call, ContentRoutes::byTags));
        server.route("GET", "/api/cs-mobile/[^/]+/watchlist;", call -> AccountRoutes.withAccount(call, ContentRoutes::myList));
    }

    /** The catalogue's videos of the genres that {@code ;tags=} names (comma-separated, any case), paged. */
    private static Reply byTags(Call call, ObjectNode account) {
        java.util.List<String> tags = java.util.Arrays.asList(String.valueOf(call.matrix("tags")).toLowerCase(java.util.Locale.ROOT).split(","));
        ArrayNode all = BackendServer.JSON.createArrayNode();
        for (JsonNode video : call.data().file("catalogue")) {
            if (tags.contains(video.path("genre").asText().toLowerCase(java.util.Locale.ROOT))) {
                all.add(catalogItem(call, video, false));
            }
        }
        return catalogueReply(call, all);
    }

    /** My List: the profile's watchlist titles (a video, or a programme's first video), paged. */
    private static Reply myList(Call call, ObjectNode account) {
        ArrayNode all = BackendServer.JSON.createArrayNode();
        for (JsonNode entry : watchlist(call, account)) {
            String id = entry.asText().substring(entry.asText().indexOf('/') + 1);
            for (JsonNode video : call.data().file("catalogue")) {
                if (video.path("id").asText().equals(id) || video.path("programId").asText().equals(id)) {
                    all.add(catalogItem(call, video, true));
                    break;
                }
            }
        }
        return catalogueReply(call, all);
    }

    /** "TV shows I'm watching": the programmes of the videos the profile has a bookmark in. */
    private static Reply watching(Call call, ObjectNode account) {
        Map<String, ObjectNode> programmes = new LinkedHashMap<>();
        String profile = call.header("x-profile-id");
        for (JsonNode bookmark : call.data().list(account, "bookmarks:" + (profile == null ? "" : profile))) {
            for (JsonNode video : call.data().file("catalogue")) {
                String id = video.path("programId").asText();
                if (video.path("genRefId").asText().equals(bookmark.path("genref").asText())
                        && bookmark.path("timeInSeconds").asLong() > 0 && !programmes.containsKey(id)) {
                    ObjectNode item = BackendServer.JSON.createObjectNode();
                    item.put("id", id);
                    item.put("itemType", "Program");
                    item.put("title", video.path("programTitle").asText());
                    item.putObject("image").put("large", call.baseUrl() + "/images/programs/" + id + ".jpg");
                    programmes.put(id, item);
                }
            }
        }
        ObjectNode group = BackendServer.JSON.createObjectNode();
        group.put("name", "tvShowsIamWatching");
        group.put("title", "TV shows I'm watching");
        group.put("editorialType", "catchup");
        group.put("totalCount", programmes.size());
        group.putArray("editorialItems").addAll(programmes.values());
        return Reply.json(group);
    }

    private static JsonNode video(Call call, String id) {
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("id").asText().equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The episode after a video in its programme (by season and episode); 404 after the last one. */
    private static Reply nextEpisode(Call call, ObjectNode account) {
        JsonNode current = video(call, call.group(1));
        // The players ask by the video's genref id, and match the answer against genref ids.
        String key = current == null ? "genRefId" : "id";
        for (JsonNode video : call.data().file("catalogue")) {
            if (current == null && video.path("genRefId").asText().equals(call.group(1))) {
                current = video;
            }
        }
        JsonNode next = null;
        for (JsonNode video : call.data().file("catalogue")) {
            int order = video.path("seasonNumber").asInt() * 1000 + video.path("episode").asInt();
            if (current != null && video.path("programId").asText().equals(current.path("programId").asText())
                    && order > current.path("seasonNumber").asInt() * 1000 + current.path("episode").asInt()
                    && (next == null || order < next.path("seasonNumber").asInt() * 1000 + next.path("episode").asInt())) {
                next = video;
            }
        }
        if (next == null) {
            return Reply.error(404, "404", "No next episode");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", next.path(key).asText());
        reply.put("title", next.path("programTitle").asText());
        reply.put("episode_title", next.path("title").asText());
        reply.put("season", next.path("seasonNumber").asInt());
        reply.put("episode", next.path("episode").asInt());
        return Reply.json(reply);
    }

    /** "Try this": one group of the other programmes' videos of the same genre as the video asked. */
    private static Reply similar(Call call, ObjectNode account) {
        JsonNode current = video(call, call.matrix("videoId"));
        // The TV player asks by the programme (its show id).
        for (JsonNode video : call.data().file("catalogue")) {
            if (current == null && video.path("programId").asText().equals(call.matrix("videoId"))) {
                current = video;
            }
        }
        ArrayNode items = BackendServer.JSON.createArrayNode();
        for (JsonNode video : call.data().file("catalogue")) {
            if (current != null && video.path("genre").asText().equals(current.path("genre").asText())
                    && !video.path("programId").asText().equals(current.path("programId").asText())) {
                ObjectNode item = items.addObject();
                item.put("id", video.path("id").asText());
                item.put("itemType", "Video");
                item.put("title", video.path("title").asText());
                item.put("synopsis", video.path("synopsis").asText());
            }
        }
        ObjectNode group = BackendServer.JSON.createObjectNode();
        group.put("name", "try_this");
        group.put("title", "Try This");
        group.put("editorialType", "catchup");
        group.put("totalCount", items.size());
        group.set("editorialItems", items);
        return Reply.json(Map.of("items", java.util.List.of(group)));
    }

    /**
     * The home rows: one row per catch-up section of the catalogue, with that section's titles,
     * then the profile's My List when it holds any title, and the channels of the account's packages.
     */
    private static Reply home(Call call, ObjectNode account) {
        Map<String, ObjectNode> rows = new LinkedHashMap<>();
        for (JsonNode video : call.data().file("catalogue")) {
            String section = video.path("section").asText();
            ObjectNode row = rows.computeIfAbsent(section, id -> {
                ObjectNode group = BackendServer.JSON.createObjectNode();
                group.put("name", id);
                group.put("title", id.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + id.substring(1));
                group.put("editorialType", "catchup");
                group.put("rank", rows.size() + 1);
                group.putArray("editorialItems");
                return group;
            });
            ObjectNode item = row.withArray("editorialItems").addObject();
            item.put("id", video.path("id").asText());
            item.put("itemType", "Video");
            item.put("title", video.path("title").asText());
            item.put("synopsis", video.path("synopsis").asText());
            row.put("totalCount", row.path("editorialItems").size());
        }
        ArrayNode listed = BackendServer.JSON.createArrayNode();
        for (JsonNode entry : watchlist(call, account)) {
            boolean program = entry.asText().startsWith("program/");
            String id = entry.asText().substring(entry.asText().indexOf('/') + 1);
            for (JsonNode video : call.data().file("catalogue")) {
                if (video.path(program ? "programId" : "id").asText().equals(id)) {
                    ObjectNode item = listed.addObject();
                    item.put("id", id);
                    item.put("itemType", program ? "Program" : "Video");
                    item.put("title", video.path(program ? "programTitle" : "title").asText());
                    break;
                }
            }
        }
        ArrayNode channels = BackendServer.JSON.createArrayNode();
        for (JsonNode channel : call.data().file("channels")) {
            boolean carried = false;
            for (JsonNode bouquet : channel.path("packages")) {
                for (JsonNode bought : account.path("packages")) {
                    carried |= bouquet.asText().equals(bought.asText());
                }
            }
            if (carried) {
                ObjectNode item = channels.addObject();
                item.put("id", channel.path("tag").asText());
                item.put("itemType", "channel");
                item.put("title", channel.path("name").asText());
                item.put("channelTag", channel.path("tag").asText());
                item.put("channelNumber", channel.path("number").asText());
                item.put("streamUrl", EpgRoutes.channelDto(call, channel).path("streams").path(0).path("playerUrl").asText());
            }
        }
        if (listed.size() > 0) {
            ObjectNode group = rows.computeIfAbsent("My List", name -> BackendServer.JSON.createObjectNode());
            group.put("name", "My List");
            group.put("editorialType", "CatchupWithMore");
            group.put("rank", rows.size());
            group.put("totalCount", listed.size());
            group.set("editorialItems", listed);
        }
        ObjectNode group = rows.computeIfAbsent("Channels", name -> BackendServer.JSON.createObjectNode());
        group.put("name", "Channels");
        group.put("editorialType", "TV");
        group.put("rank", rows.size());
        group.put("totalCount", channels.size());
        group.set("editorialItems", channels);
        return Reply.json(Map.of("items", new java.util.ArrayList<>(rows.values())));
    }

    /** The catch-up tabs: one per section named in stubs/data/catalogue.json, in order of appearance. */
    private static Reply catchUpSections(Call call) {
        Map<String, ObjectNode> sections = new LinkedHashMap<>();
        for (JsonNode video : call.data().file("catalogue")) {
            String id = video.path("section").asText();
            if (!sections.containsKey(id)) {
                ObjectNode section = BackendServer.JSON.createObjectNode();
                section.put("id", id);
                section.put("name", id.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + id.substring(1));
                section.put("endPoint", call.baseUrl() + "/api/cs-mobile/now-content/v7/catalogueBySection;section=" + id);
                section.put("viewType", "grid");
                section.put("rank", sections.size() + 1);
                sections.put(id, section);
            }
        }
        return Reply.json(Map.of("items", sections.values()));
    }

    /** A catalogue entry as the app's CatalogItemDto reads it: the video, and its programme if asked. */
    private static ObjectNode catalogItem(Call call, JsonNode video, boolean withProgram) {
        ObjectNode item = BackendServer.JSON.createObjectNode();
        putVideo(call, video, item.putObject("video"));
        if (withProgram) {
            ObjectNode preference = item.putObject("preference");
            preference.put("watchlistToggleEndpoint", call.baseUrl() + "/api/cs-mobile/v7/watchlist/program/" + video.path("programId").asText());
            item.put("moreInfoEndpoint", preference.path("watchlistToggleEndpoint").asText());
            ObjectNode program = item.putObject("program");
            program.put("id", video.path("programId").asText());
            program.put("title", video.path("programTitle").asText());
            // the programme's seasons, each with its episodes in order
            Map<Integer, ObjectNode> seasons = new java.util.TreeMap<>();
            java.util.List<JsonNode> episodes = new java.util.ArrayList<>();
            call.data().file("catalogue").forEach(episodes::add);
            episodes.sort(java.util.Comparator.comparingInt(v -> v.path("episode").asInt()));
            for (JsonNode episode : episodes) {
                if (episode.path("programId").asText().equals(video.path("programId").asText())) {
                    ObjectNode season = seasons.computeIfAbsent(episode.path("seasonNumber").asInt(), n -> {
                        ObjectNode s = BackendServer.JSON.createObjectNode();
                        s.put("seasonNumber", n);
                        s.put("displayCollectionShortTitle", "Season " + n);
                        return s;
                    });
                    putVideo(call, episode, season.withArray("videos").addObject());
                }
            }
            program.putArray("seasons").addAll(seasons.values());
        }
        return item;
    }

    /** A video as the catalogue sends it, with one streamable asset. */
    private static void putVideo(Call call, JsonNode video, ObjectNode dto) {
        for (String field : new String[] {"id", "title", "synopsis", "programId", "genRefId", "durationInSeconds", "episode", "seasonNumber"}) {
            dto.set(field, video.path(field));
        }
        // the display titles: the programme's, and the video's own as its detailed title
        dto.set("displayTitle", video.path("programTitle"));
        dto.set("displayItemDetailedTitle", video.path("title"));
        // a catch-up title stays available for two weeks from today
        dto.put("expiryDateTime", java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(14).atStartOfDay().atOffset(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        ObjectNode asset = dto.putArray("videoAssets").addObject();
        asset.put("manItemId", video.path("id").asText() + "-asset");
        asset.put("url", call.baseUrl() + "/media/" + video.path("id").asText() + "/manifest.mpd");
        asset.put("streamable", true);
        asset.put("downloadable", true);
        asset.put("fileSizeInKiloBytes", video.path("durationInSeconds").asLong() * 250);
        // the end credits take the last minute
        ObjectNode credits = asset.putArray("timeCodes").addObject();
        credits.put("type", "END_CREDITS");
        credits.put("startOffsetSeconds", String.valueOf(video.path("durationInSeconds").asLong() - 60));
    }

    private static Reply catalogueReply(Call call, ArrayNode all) {
        return Reply.json(catalogue(call, all));
    }

    private static Map<String, Object> catalogue(Call call, ArrayNode all) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total", all.size());
        reply.put("page", call.matrix("page") == null ? 0 : Integer.parseInt(call.matrix("page")));
        reply.put("pageSize", call.matrix("pageSize") == null ? all.size() : Integer.parseInt(call.matrix("pageSize")));
        reply.put("items", page(call, all));
        return reply;
    }

    /**
     * A section's videos, a page at a time ({@code ;page=N;pageSize=M}, page from 0), of one genre
     * ({@code ;genre=}) and sorted by title ({@code ;sort=a-z} or {@code z-a}; else catalogue order),
     * with the section's filters: a Genre and a Sort subsection whose items link these choices.
     */
    private static Reply sectionCatalogue(Call call, ObjectNode account) {
        String section = call.matrix("section");
        String genre = call.matrix("genre");
        String sort = call.matrix("sort");
        java.util.List<JsonNode> videos = new java.util.ArrayList<>();
        java.util.Set<String> genres = new java.util.LinkedHashSet<>();
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("section").asText().equals(section)) {
                if (!video.path("genre").asText().isEmpty()) {
                    genres.add(video.path("genre").asText());
                }
                if (genre == null || genre.equals(video.path("genre").asText())) {
                    videos.add(video);
                }
            }
        }
        if (sort != null) {
            java.util.Comparator<JsonNode> byTitle = java.util.Comparator.comparing(v -> v.path("title").asText());
            videos.sort("z-a".equals(sort) ? byTitle.reversed() : byTitle);
        }
        ArrayNode all = BackendServer.JSON.createArrayNode();
        videos.forEach(video -> all.add(catalogItem(call, video, false)));
        String base = call.baseUrl() + "/api/cs-mobile/now-content/v7/catalogueBySection;section=" + section;
        ArrayNode subsections = BackendServer.JSON.createArrayNode();
        ArrayNode byGenre = subsections.addObject().put("name", "Genre").putArray("items");
        filter(byGenre, "All", base + (sort == null ? "" : ";sort=" + sort), genre == null);
        genres.forEach(g -> filter(byGenre, g.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + g.substring(1),
                base + ";genre=" + g + (sort == null ? "" : ";sort=" + sort), g.equals(genre)));
        ArrayNode bySort = subsections.addObject().put("name", "Sort").putArray("items");
        String filtered = base + (genre == null ? "" : ";genre=" + genre);
        filter(bySort, "Latest", filtered, sort == null);
        filter(bySort, "A-Z", filtered + ";sort=a-z", "a-z".equals(sort));
        filter(bySort, "Z-A", filtered + ";sort=z-a", "z-a".equals(sort));
        Map<String, Object> reply = catalogue(call, all);
        reply.put("subsections", subsections);
        return Reply.json(reply);
    }

    private static void filter(ArrayNode items, String name, String endpoint, boolean active) {
        items.addObject().put("name", name).put("endpoint", endpoint).put("active", active);
    }

    /**
     * One video with its programme ({@code ;videoId=}), or a programme's videos, the latest (highest
     * season and episode) first ({@code ;programId=}, a programme's or one of its videos' id); no
     * match gives no items.
     */
    private static Reply catalogue(Call call, ObjectNode account) {
        java.util.List<JsonNode> found = new java.util.ArrayList<>();
        // A video's id names its programme (a continue-watching card asks by the video it stands at).
        JsonNode named = call.matrix("programId") == null ? null : video(call, call.matrix("programId"));
        String programId = named == null ? call.matrix("programId") : named.path("programId").asText();
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("id").asText().equals(call.matrix("videoId"))
                    || video.path("programId").asText().equals(programId)) {
                found.add(video);
            }
        }
        found.sort(java.util.Comparator.comparingInt((JsonNode v) -> v.path("seasonNumber").asInt() * 1000 + v.path("episode").asInt()).reversed());
        ArrayNode all = BackendServer.JSON.createArrayNode();
        for (JsonNode video : found) {
            all.add(catalogItem(call, video, true));
        }
        return catalogueReply(call, all);
    }

    /** One group per genre of the channels in the subscription packages (comma-separated; none: all). */
    private static Reply channelGroups(Call call, ObjectNode account) {
        String packages = call.query("subscription_package");
        Map<String, ObjectNode> groups = new LinkedHashMap<>();
        for (JsonNode channel : call.data().file("channels")) {
            boolean inPackage = packages == null || packages.isEmpty();
            for (JsonNode p : channel.path("packages")) {
                inPackage |= packages != null && java.util.Arrays.asList(packages.split(",")).contains(p.asText());
            }
            for (JsonNode genre : channel.path("genres")) {
                if (inPackage && !groups.containsKey(genre.path("id").asText())) {
                    ObjectNode group = BackendServer.JSON.createObjectNode();
                    group.put("id", genre.path("id").asText());
                    group.put("title", genre.path("name").asText());
                    // the group's logo
                    ObjectNode logo = group.putArray("images").addObject();
                    logo.putArray("rel").add("logo");
                    logo.put("href", call.baseUrl() + "/images/channel-groups/" + genre.path("id").asText() + ".png");
                    ObjectNode link = group.putArray("links").addObject();
                    link.putArray("rel").add("channel_grid");
                    link.put("href", call.baseUrl() + "/api/lists/channel_group_sections/" + genre.path("id").asText());
                    groups.put(genre.path("id").asText(), group);
                }
            }
        }
        return Reply.json(Map.of("items", groups.values()));
    }

    /** The catch-up videos of a genre, a page ({@code ;page=N;pageSize=M}, from 0) at a time. */
    private static Reply channelGrid(Call call, ObjectNode account) {
        ArrayNode all = BackendServer.JSON.createArrayNode();
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("genre").asText().equals(call.group(1))) {
                ObjectNode item = all.addObject();
                item.put("id", video.path("id").asText());
                item.put("catalogueName", video.path("programTitle").asText());
                item.set("video", video);
                ObjectNode program = item.putObject("program");
                program.put("id", video.path("programId").asText());
                program.put("title", video.path("programTitle").asText());
            }
        }
        return Reply.json(Map.of("items", page(call, all)));
    }

    /** The part of {@code all} that the matrix parameters page and pageSize name (page from 0). */
    static ArrayNode page(Call call, ArrayNode all) {
        int size = call.matrix("pageSize") == null ? all.size() : Integer.parseInt(call.matrix("pageSize"));
        int from = call.matrix("page") == null ? 0 : Integer.parseInt(call.matrix("page")) * size;
        ArrayNode page = BackendServer.JSON.createArrayNode();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Whether the watchlist endpoint's title is a video or programme of stubs/data/catalogue.json. */
    private static boolean known(Call call) {
        for (JsonNode video : call.data().file("catalogue")) {
            if (video.path("id").asText().equals(call.group(2)) || video.path("programId").asText().equals(call.group(2))) {
                return true;
            }
        }
        return false;
    }

    private static Reply unknown(Call call) {
        return Reply.error(404, "404", "No such title: " + call.group(2));
    }

    private static ArrayNode watchlist(Call call, ObjectNode account) {
        String profile = call.header("x-profile-id");
        return call.data().list(account, "watchlist:" + (profile == null ? "" : profile));
    }

    private static boolean listed(Call call, ObjectNode account, String key) {
        for (JsonNode entry : watchlist(call, account)) {
            if (entry.asText().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> state(Call call, ObjectNode account) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("isWatchlistItem", listed(call, account, call.group(1) + "/" + call.group(2)));
        state.put("watchlistToggleEndpoint", call.baseUrl() + call.path());
        return state;
    }

    private static Reply toggle(Call call, ObjectNode account, boolean add) {
        String key = call.group(1) + "/" + call.group(2);
        if (add && !listed(call, account, key)) {
            watchlist(call, account).add(key);
        } else if (!add) {
            for (Iterator<JsonNode> it = watchlist(call, account).iterator(); it.hasNext(); ) {
                if (it.next().asText().equals(key)) {
                    it.remove();
                }
            }
        }
        return Reply.json(state(call, account));
    }

    /**
     * Resumable when the account has a bookmark for the title's video (its genref is the id); for a
     * programme ({@code programs/<id>}), the episode to watch: a bookmarked one, else its first.
     */
    private static Reply resume(Call call, ObjectNode account) {
        java.util.List<JsonNode> episodes = new java.util.ArrayList<>();
        call.data().file("catalogue").forEach(v -> {
            if ("programs".equals(call.group(1)) && v.path("programId").asText().equals(call.group(2))) {
                episodes.add(v);
            }
        });
        episodes.sort(java.util.Comparator.comparingInt(v -> v.path("seasonNumber").asInt() * 1000 + v.path("episode").asInt()));
        java.util.List<String> ids = new java.util.ArrayList<>();
        episodes.forEach(v -> ids.add(v.path("genRefId").asText()));
        String id = ids.isEmpty() ? call.group(2) : ids.get(0);
        boolean started = false;
        for (Iterator<Map.Entry<String, JsonNode>> it = account.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (field.getKey().startsWith("bookmarks:")) {
                for (JsonNode bookmark : field.getValue()) {
                    String genref = bookmark.path("genref").asText();
                    if (!started && (genref.equals(call.group(2)) || ids.contains(genref)) && bookmark.path("timeInSeconds").asLong() > 0) {
                        started = true;
                        id = genref;
                    }
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("resume_state", started ? "resume" : "watch");
        reply.put("resume_video_id", id);
        return Reply.json(reply);
    }

    private static Reply watermark(Call call, ObjectNode account) {
        // The player sends the channel's tag or the live content id of its stream (TAG-live).
        String channel = call.query("channel_tag") == null ? null : call.query("channel_tag").replaceFirst("-live$", "");
        if (channel == null || EpgRoutes.channel(call, channel) == null) {
            return Reply.error(404, "404", "No such channel");
        }
        return Reply.json(Map.of("access_token", account.path("base36Id").asText() + "." + channel + "." + call.data().newId(8)));
    }

    private static Reply homeDevice(Call call, ObjectNode account) {
        boolean atHome = account.path("atHome").asBoolean(true);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ip", "127.0.0.1");
        reply.put("proximityStatus", atHome);
        reply.put("proximityStatusText", atHome ? "At home" : "Away");
        reply.put("proximityStatusDescription", atHome ? "This device is on your home network." : "This device is not on your home network.");
        return Reply.json(reply);
    }
}

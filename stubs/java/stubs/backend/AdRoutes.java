package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * Stand-in for the ad server that the ad SDK calls (an ad service): the session request
 * ({@code /proxy/distributor/v2}) answers the session JSON with one insertion point per requested
 * trigger ({@code tt}: p, m at each {@code bp} position, po) whose ads stubs/data/ads.json lists;
 * each ad comes as a passback whose inner ads are wrappers pointing at this server's VAST for the
 * creative (or for each of a list of alternatives), then a no-fill ({@code /proxy/vast/<id>}), in the VAST version the data names (a creative with
 * {@code wrapper} is itself a VAST Wrapper of another). Every tracking URL is a pixel on this
 * server ({@code /proxy/pixel/<event>}); the pixels received are kept and listed at
 * {@code /proxy/pixels}.
 */
final class AdRoutes {

    private final List<String> pixels = new ArrayList<>();

    private AdRoutes() {
    }

    static void register(BackendServer server) {
        AdRoutes ads = new AdRoutes();
        server.route("GET", "/proxy/distributor/v2$", AdRoutes::session);
        server.route("GET", "/proxy/vast/([^/?]+)$", AdRoutes::vast);
        server.route("GET", "/proxy/pixel/([^/?]+)$", ads::pixel);
        server.route("GET", "/proxy/pixels$", ads::list);
        server.route("GET", "/media/([^/]+)/ad\\.wav$", AdRoutes::media);
    }

    /**
     * A creative's media, played as one progressive file: its length of silence as 8 kHz mono
     * G.711 mu-law in a WAV (RIFF) container.
     */
    private static Reply media(Call call) {
        JsonNode creative = creative(call, call.group(1));
        if (creative == null) {
            return Reply.error(404, "404", "No such creative");
        }
        int bytes = 8000 * creative.path("seconds").asInt();
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 7).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        // Mu-law silence is the byte 0xFF.
        Arrays.fill(wav.array(), 44, 44 + bytes, (byte) 0xFF);
        return Reply.bytes(200, wav.array(), "audio/wav");
    }

    private static Reply session(Call call) throws IOException {
        if (!"vp_3.0".equals(call.query("rt"))) {
            return Reply.error(400, "400", "Unsupported request type");
        }
        JsonNode breaks = call.data().file("ads").path("breaks");
        String tt = call.query("tt");
        List<String> triggers = Arrays.asList((tt == null ? "p,m,po" : tt).split(","));
        ObjectNode session = BackendServer.JSON.createObjectNode();
        session.put("tid", call.query("tid") != null ? call.query("tid") : call.data().newId(8));
        session.put("lang", "en");
        session.put("ts", System.currentTimeMillis() / 1000);
        ArrayNode points = session.putArray("insertionPoint");
        for (String trigger : triggers) {
            JsonNode ids = breaks.get(trigger);
            if (ids == null) {
                continue;
            }
            if (trigger.equals("m")) {
                String bp = call.query("bp");
                for (String position : bp == null ? new String[0] : bp.split(",")) {
                    ObjectNode condition = insertionPoint(call, points, ids);
                    condition.put("type", "PROPERTY").put("name", "PlaybackPosition").put("value", position).put("operator", "GEQ");
                }
            } else if (trigger.equals("p") || trigger.equals("po")) {
                insertionPoint(call, points, ids).put("type", "EVENT").put("name", trigger.equals("p") ? "OnBeforeContent" : "OnContentEnd");
            }
        }
        return Reply.json(session);
    }

    /** Adds an insertion point of one slot holding the ads {@code ids}; returns its condition to fill. */
    private static ObjectNode insertionPoint(Call call, ArrayNode points, JsonNode ids) throws IOException {
        ObjectNode point = points.addObject();
        ObjectNode condition = point.putObject("conditions").putArray("condition").addObject();
        ArrayNode ads = point.putArray("slot").addObject().putObject("vast").putArray("ad");
        for (JsonNode entry : ids) {
            // An entry is one ad, or a list of alternatives: the first is tried and, when it
            // fails, the next (a passback).
            ArrayNode alternatives = BackendServer.JSON.createArrayNode();
            for (JsonNode id : entry.isArray() ? entry : BackendServer.JSON.createArrayNode().add(entry)) {
                alternatives.add(wrapperAd(call, id.asText()));
            }
            // A passback ends in an inline ad: here a no-fill, whose impression reports it.
            ObjectNode noFill = alternatives.addObject();
            noFill.put("id", "no-fill");
            noFill.putObject("inLine").putArray("impression").add(pixel(call, "no-fill", entry.toString()));
            ObjectNode outer = ads.addObject();
            outer.put("id", entry.isArray() ? entry.get(0).asText() : entry.asText());
            ObjectNode inLine = outer.putObject("inLine");
            adInfo(inLine, false);
            ObjectNode linear = inLine.putObject("creatives").putArray("creative").addObject().putObject("linear");
            linear.putObject("mediaFiles").putArray("mediaFile");
            ObjectNode parameters = BackendServer.JSON.createObjectNode();
            parameters.set("ad", alternatives);
            linear.putObject("adParameters").put("value", BackendServer.JSON.writeValueAsString(parameters));
        }
        return condition;
    }

    /** An ad of the session that wraps this server's VAST of creative {@code id}. */
    private static ObjectNode wrapperAd(Call call, String id) {
        JsonNode creative = creative(call, id);
        if (creative == null) {
            creative = BackendServer.JSON.createObjectNode();
        }
        ObjectNode inner = BackendServer.JSON.createObjectNode();
        inner.put("id", id);
        ObjectNode wrapper = inner.putObject("wrapper");
        wrapper.put("vastadTagURI", call.baseUrl() + "/proxy/vast/" + id);
        wrapper.put("adTitle", creative.path("title").asText());
        adInfo(wrapper, creative.path("lazy").asBoolean());
        ((ObjectNode) wrapper.at("/extensions/extension/0/adInfo")).put("report",
                pixel(call, "report", id) + "&code=[PULSE_ERROR]&index=[PASSBACK_INDEX]");
        wrapper.putArray("impression").add(pixel(call, "impression", id));
        wrapper.put("error", pixel(call, "error", id) + "&code=[ERRORCODE]");
        wrapper.putObject("creatives").putArray("creative").addObject().putObject("linear");
        return inner;
    }

    private static void adInfo(ObjectNode ad, boolean lazy) {
        ObjectNode info = ad.putObject("extensions").putArray("extension").addObject().putObject("adInfo");
        info.put("format", "spot_standard");
        info.put("timeout", "5");
        // Every ad of this server may be skipped.
        info.put("showSkipButton", "always");
        if (lazy) {
            info.put("requestType", "lazy");
        }
    }

    private static String pixel(Call call, String event, String ad) {
        return call.baseUrl() + "/proxy/pixel/" + event + "?ad=" + ad;
    }

    private static JsonNode creative(Call call, String id) {
        for (JsonNode creative : call.data().file("ads").path("creatives")) {
            if (creative.path("id").asText().equals(id)) {
                return creative;
            }
        }
        return null;
    }

    /** The VAST document of one creative: an InLine ad, or a Wrapper of the creative it names. */
    private static Reply vast(Call call) {
        String id = call.group(1);
        JsonNode creative = creative(call, id);
        if (creative == null) {
            return Reply.text(200, "<VAST version=\"3.0\"><Error><![CDATA[" + pixel(call, "error", id)
                    + "&code=303]]></Error></VAST>").as("application/xml");
        }
        String target = creative.path("wrapper").asText(null);
        String kind = target == null ? "InLine" : "Wrapper";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<VAST version=\"").append(creative.path("vast").asText("3.0")).append("\">\n<Ad id=\"").append(id).append("\">\n<")
                .append(kind).append(">\n<AdSystem version=\"1\">stand-in</AdSystem>\n<AdTitle>")
                .append(creative.path("title").asText()).append("</AdTitle>\n");
        if (target != null) {
            xml.append("<VASTAdTagURI><![CDATA[").append(call.baseUrl()).append("/proxy/vast/").append(target).append("]]></VASTAdTagURI>\n");
        }
        xml.append("<Error><![CDATA[").append(pixel(call, "error", id)).append("&code=[ERRORCODE]]]></Error>\n");
        xml.append("<Impression><![CDATA[").append(pixel(call, "impression", id)).append("]]></Impression>\n");
        xml.append("<Creatives>\n<Creative id=\"").append(id).append("-video\" sequence=\"1\">\n")
                .append(target == null ? "<UniversalAdId idRegistry=\"stand-in\">" + id + "</UniversalAdId>\n" : "").append("<Linear>\n");
        if (target == null) {
            int seconds = creative.path("seconds").asInt();
            xml.append(String.format("<Duration>00:%02d:%02d</Duration>\n", seconds / 60, seconds % 60));
        }
        xml.append("<TrackingEvents>\n");
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "skip"}) {
            xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(pixel(call, event, id)).append("]]></Tracking>\n");
        }
        xml.append("</TrackingEvents>\n");
        if (target == null) {
            xml.append("<VideoClicks><ClickThrough><![CDATA[").append(call.baseUrl()).append("/ads/landing/").append(id)
                    .append("]]></ClickThrough></VideoClicks>\n<MediaFiles>\n<MediaFile delivery=\"progressive\" type=\"audio/wav\" ")
                    .append("width=\"1280\" height=\"720\" bitrate=\"1500\"><![CDATA[").append(call.baseUrl()).append("/media/").append(id)
                    .append("/ad.wav]]></MediaFile>\n</MediaFiles>\n");
        }
        xml.append("</Linear>\n</Creative>\n</Creatives>\n</").append(kind).append(">\n</Ad>\n</VAST>\n");
        return Reply.text(200, xml.toString()).as("application/xml");
    }

    /** A tracking pixel: kept as "event ad[ code[ index]]" and answered with an empty 200. */
    private Reply pixel(Call call) {
        String code = call.query("code");
        synchronized (pixels) {
            pixels.add(call.group(1) + " " + call.query("ad") + (code == null ? "" : " " + code)
                    + (call.query("index") == null ? "" : " " + call.query("index")));
        }
        return Reply.empty(200);
    }

    private Reply list(Call call) {
        synchronized (pixels) {
            return Reply.json(new ArrayList<>(pixels));
        }
    }
}

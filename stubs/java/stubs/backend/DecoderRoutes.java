package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import stubs.backend.BackendServer.Call;
import stubs.backend.BackendServer.Reply;

/**
 * The viewer's linked decoders (smart cards, from stubs/data/smartcards.json by account), remote
 * recording on one of them (kept per account: an unknown card is refused, an offline decoder
 * answers 409), and a title's DRM key metadata: a Widevine PSSH box whose data is the content id.
 */
final class DecoderRoutes {

    private static final byte[] WIDEVINE = {(byte) 0xed, (byte) 0xef, (byte) 0x8b, (byte) 0xa9, 0x79, (byte) 0xd6, 0x4a, (byte) 0xce,
            (byte) 0xa3, (byte) 0xc8, 0x27, (byte) 0xdc, (byte) 0xd5, 0x1d, 0x21, (byte) 0xed};

    private DecoderRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/api/cs-mobile/epg/[^/]+/getLinkedSmartCards$", call -> AccountRoutes.withAccount(call, DecoderRoutes::smartCards));
        server.route("POST", "/api/cs-mobile/epg/[^/]+/record;", call -> AccountRoutes.withAccount(call, DecoderRoutes::record));
        server.route("GET", "/key-meta/([^/?]+)$", DecoderRoutes::keyMeta);
    }

    private static JsonNode cards(Call call, ObjectNode account) {
        return call.data().file("smartcards").path(account.path("username").asText());
    }

    private static Reply smartCards(Call call, ObjectNode account) {
        ArrayNode reply = BackendServer.JSON.createArrayNode();
        for (JsonNode card : cards(call, account)) {
            ObjectNode dto = reply.addObject();
            dto.put("smartCardNumber", card.path("smartCardNumber").asText());
            dto.put("description", card.path("description").asText());
            dto.put("active", true);
            dto.put("decoderOnline", card.path("decoderOnline").asBoolean());
            dto.put("channelInBouquet", card.path("packages").toString().contains(account.path("packages").path(0).asText("-")));
            ArrayNode packages = dto.putArray("linkedPackages");
            for (JsonNode code : card.path("packages")) {
                packages.addObject().put("packageCode", code.asText());
            }
        }
        return Reply.json(reply);
    }

    private static Reply record(Call call, ObjectNode account) {
        String number = call.matrix("smartCardNumber");
        String schedule = call.matrix("scheduleId");
        for (JsonNode card : cards(call, account)) {
            if (card.path("smartCardNumber").asText().equals(number)) {
                if (!card.path("decoderOnline").asBoolean()) {
                    return Reply.error(409, "409", "The decoder is offline");
                }
                call.data().list(account, "recordings").addObject().put("smartCardNumber", number).put("scheduleId", schedule);
                return Reply.json(Map.of("message", "Recording of " + schedule + " set on " + card.path("description").asText()));
            }
        }
        return Reply.error(404, "404", "No such smart card");
    }

    private static Reply keyMeta(Call call) throws IOException {
        byte[] data = call.group(1).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(box);
        out.writeInt(32 + data.length);
        out.writeBytes("pssh");
        out.writeInt(0);
        out.write(WIDEVINE);
        out.writeInt(data.length);
        out.write(data);
        return Reply.json(Map.of("pssh", Base64.getEncoder().encodeToString(box.toByteArray())));
    }
}

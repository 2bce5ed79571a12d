package stubs.backend;

import java.util.Map;

import stubs.backend.BackendServer.Reply;

/**
 * Stand-in for the public-IP service (an outside host) that the app asks for the viewer's address
 * when it copies an error report: it answers the address the request came from, in JSON when
 * {@code format=json} is asked for, else as plain text.
 */
final class IpRoutes {

    private IpRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "/$", call -> "json".equals(call.query("format"))
                ? Reply.json(Map.of("ip", call.remoteAddress()))
                : Reply.text(200, call.remoteAddress()));
    }
}

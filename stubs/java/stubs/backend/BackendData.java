package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in backend's data: the JSON files of stubs/data, read once, and what the app has posted
 * since, kept in memory for the server's lifetime.
 */
public final class BackendData {

    private final Path dir;
    private final Map<String, JsonNode> files = new HashMap<>();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<String, Instant> expiries = new HashMap<>();
    private Duration clockOffset = Duration.ZERO;
    private final SecureRandom random = new SecureRandom();

    /** How long an issued access token is taken before it must be refreshed. */
    static final Duration TOKEN_LIFETIME = Duration.ofHours(1);

    BackendData(Path dir) {
        this.dir = dir;
    }

    /** The parsed file {@code name}.json; the same (mutable) tree on every call. */
    public synchronized JsonNode file(String name) {
        return files.computeIfAbsent(name, n -> {
            try {
                return BackendServer.JSON.readTree(Files.readAllBytes(dir.resolve(n + ".json")));
            } catch (IOException e) {
                throw new IllegalStateException("stubs/data/" + n + ".json: " + e.getMessage(), e);
            }
        });
    }

    /** The account with this user name and password, or null. */
    public synchronized ObjectNode account(String username, String password) {
        for (JsonNode account : file("accounts")) {
            if (account.path("username").asText().equals(username)
                    && account.path("password").asText().equals(password)) {
                return (ObjectNode) account;
            }
        }
        return null;
    }


    /** Issues a new access token for {@code account}. */
    public synchronized String issueToken(ObjectNode account) {
        String token = newId(24);
        sessions.put(token, account);
        expiries.put(token, now().plus(TOKEN_LIFETIME));
        return token;
    }

    /** The account that {@code token} was issued to, or null for an unknown or expired token. */
    public synchronized ObjectNode accountForToken(String token) {
        ObjectNode account = accountForRefresh(token);
        return account != null && now().isBefore(expiries.get(bare(token))) ? account : null;
    }

    /** The account that {@code token} was issued to, expired or not (a refresh takes both), or null. */
    public synchronized ObjectNode accountForRefresh(String token) {
        return token == null ? null : sessions.get(bare(token));
    }

    private static String bare(String token) {
        return token.startsWith("Bearer ") ? token.substring(7) : token;
    }

    /** This server's clock: the real time moved on by {@link #advanceClock}. */
    public synchronized Instant now() {
        return Instant.now().plus(clockOffset);
    }

    /** Moves this server's clock on, so that tokens issued before expire as time passes. */
    public synchronized void advanceClock(Duration by) {
        clockOffset = clockOffset.plus(by);
    }

    /** Forgets a token, so that calls with it are refused. */
    public synchronized void revoke(String token) {
        sessions.remove(token);
    }

    /** A per-account list kept under {@code key} in the account's own record. */
    public synchronized ArrayNode list(ObjectNode account, String key) {
        JsonNode list = account.get(key);
        if (!(list instanceof ArrayNode)) {
            list = account.putArray(key);
        }
        return (ArrayNode) list;
    }

    /** A random hexadecimal id of {@code bytes} bytes. */
    public synchronized String newId(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

/*
 * Sends App Linking requests to the server and parses its answers. Each public method runs the
 * blocking post on a background Task. post opens a connection to baseUrl plus the path, writes the
 * request as Gson JSON, demands status 200, reads the whole reply and parses it into the requested
 * type. An IOException from any step ends the background call with no result.
 */
package com.huawei.agconnect.applinking.internal;

import com.google.gson.Gson;
import com.huawei.agconnect.applinking.internal.model.LinkRequest;
import com.huawei.agconnect.applinking.internal.model.ShortLinkRequest;
import com.huawei.agconnect.applinking.internal.model.ShortLinkResponse;
import com.huawei.agconnect.applinking.internal.model.Trackable;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The App Linking server calls: the request is posted as JSON and the JSON reply read into the
 * model. baseUrl is the server's address (the backend stand-in's on this machine).
 */
public class AppLinkingService {
    /**
     * Gson is thread-safe, so one instance serves every background call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Volatile, so a change made on one thread is seen by later background posts. It is read once
     * per request and joined to the path as plain text, so a trailing slash here would give a
     * double slash.
     */
    public static volatile String baseUrl = "https://applinking.agconnect.example";

    public static Task<Trackable> requestLongLink(final LinkRequest request) {
        return Tasks.callInBackground(new Callable<Trackable>() {
            @Override
            public Trackable call() throws IOException {
                return post("/applinking/v1/link/resolve", request, Trackable.class);
            }
        });
    }

    public static Task<ShortLinkResponse> requestShortLink(final ShortLinkRequest request) {
        return Tasks.callInBackground(new Callable<ShortLinkResponse>() {
            @Override
            public ShortLinkResponse call() throws IOException {
                return post("/applinking/v1/link/short", request, ShortLinkResponse.class);
            }
        });
    }

    private static <T> T post(String path, Object body, Class<T> type) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = con.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            // Any other status, 201 or 204 included, throws before the body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("app linking server answered " + code);
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                // Decoding waits until all bytes are in, so a UTF-8 character split across two
                // 4096-byte chunks stays whole.
                return GSON.fromJson(buffer.toString("UTF-8"), type);
            }
        } finally {
            con.disconnect();
        }
    }
}

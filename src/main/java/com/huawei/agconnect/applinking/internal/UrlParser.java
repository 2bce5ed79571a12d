/*
 * Splits a link or a bare query into decoded key-value pairs. It takes the text after the first
 * '?' (or all of it if there is none), cuts it at the first '#', and splits it on '&'. Null text
 * gives an empty map.
 */
package com.huawei.agconnect.applinking.internal;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads query parameters from a link, or from referrer text that is a bare query string
 * ("agc_click_id=...&...").
 */
public class UrlParser {
    public static Map<String, String> getParams(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null) {
            return params;
        }
        String query = text;
        int start = text.indexOf('?');
        if (start >= 0) {
            query = text.substring(start + 1);
        }
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty key are dropped. The value runs from the first
            // '=', so a=b=c gives key a and value b=c. A repeated key keeps its last value.
            if (eq > 0) {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    public static String getParam(String url, String key) {
        return getParams(url).get(key);
    }
}

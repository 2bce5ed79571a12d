package com.note.stopwatch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Shadows;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser's part of the phone's web sign-in (Robolectric's WebView loads no page): reads the
 * sign-in page that the screen's web view was given, submits its form with an account and hands
 * the page's redirect to the screen's web view client.
 */
public final class WebSignIn {

    private WebSignIn() {
    }

    /** Submits {@code user} and {@code password}; returns the redirect that the app's web view client was handed. */
    public static String submit(Activity login, String user, String password) throws Exception {
        WebView web = webView(login.getWindow().getDecorView());
        String page = Shadows.shadowOf(web).getLastLoadedUrl();
        HttpClient http = HttpClient.newHttpClient();
        String html = http.send(HttpRequest.newBuilder(URI.create(page)).build(), HttpResponse.BodyHandlers.ofString()).body();
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(encode(hidden.group(2).replace("&quot;", "\"")
                    .replace("&lt;", "<").replace("&amp;", "&"))).append('&');
        }
        form.append("username=").append(encode(user)).append("&password=").append(encode(password));
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
        action.find();
        HttpResponse<String> reply = http.send(HttpRequest.newBuilder(URI.create(page).resolve(action.group(1)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        String redirect = reply.headers().firstValue("Location").orElseThrow();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        return redirect;
    }

    /** The web view of a screen. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

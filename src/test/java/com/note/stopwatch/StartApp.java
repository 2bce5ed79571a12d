package com.note.stopwatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.authentication.LoginActivity;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in on loopback, points the app at it, then
 * launches the manifest's launcher activity through the app's Application under Robolectric and
 * prints each screen it reaches (activity and visible texts), following the screens each one starts
 * and handing each result back to the screen that asked for it. Where a screen waits for a person,
 * the runner does only that person's part: a browser's on the phone's web sign-in page, a phone's
 * on the TV's one-time code, a viewer's choice of the first profile. Run it with
 * {@code mvn test -Dtest=StartApp#phone} (a phone) or {@code mvn test -Dtest=StartApp#tv} (a TV);
 * the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class StartApp {

    private static final int MAX_SCREENS = 20;

    private static final int SETTLE_STEPS = 80;

    private static BackendServer server;

    private final HttpClient http = HttpClient.newHttpClient();

    private int screen;

    private String lastToast;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        System.out.println("Backend stand-in: " + server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void phone() throws Exception {
        Activity last = start();
        if (!(last instanceof com.seltetor.now.android.ui.mobile.MainActivity)) {
            // The app verifies the id token with the identity provider's key, which the stand-in
            // can't sign with: the web sign-in is refused and keeps no session.
            System.out.println("The phone keeps no session from the stand-in's sign-in. Start 2: a phone signed in"
                    + " before (the session a verified sign-in leaves):");
            JsonNode account = account();
            SignedIn.viewer(account.path("username").asText(), account.path("password").asText());
            start();
        }
        System.out.println("Requests to the backend: " + server.requests());
    }

    @Test
    @Config(qualifiers = "television")
    public void tv() throws Exception {
        // The flags that an earlier start stored turn the TV web app off (enable_leanback_streama,
        // on until the flags say otherwise): the TV signs in on its own sign-in screen.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("enable_leanback_streama", false).commit();
        start();
        System.out.println("Requests to the backend: " + server.requests());
    }

    /** Runs the app from its launcher activity until no screen starts another; returns the last screen. */
    private Activity start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("The manifest names no launcher activity.");
            return null;
        }
        Deque<Activity> screens = new ArrayDeque<>();
        Deque<Integer> requestCodes = new ArrayDeque<>();
        Activity top = open(launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name));
        screens.push(top);
        requestCodes.push(-1);
        Activity last = top;
        while (top != null && screen <= MAX_SCREENS) {
            ShadowActivity.IntentForResult forResult = null;
            Intent next = null;
            // Background work (network calls) posts its results to the main thread: let it run
            // until the screen starts another one, finishes or settles.
            for (int wait = 0; wait < SETTLE_STEPS; wait++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                forResult = Shadows.shadowOf(top).getNextStartedActivityForResult();
                next = forResult != null ? forResult.intent : Shadows.shadowOf(top).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next != null || top.isFinishing()) {
                    break;
                }
                Thread.sleep(100);
            }
            if (next != null) {
                // A screen started for a result also stands among the started ones.
                Shadows.shadowOf(top).getNextStartedActivity();
                top = open(next);
                last = top;
                screens.push(top);
                requestCodes.push(forResult != null ? forResult.requestCode : -1);
                continue;
            }
            if (!top.isFinishing()) {
                break;
            }
            Activity done = screens.pop();
            int requestCode = requestCodes.pop();
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("  " + done.getClass().getSimpleName() + " closes, result "
                    + Shadows.shadowOf(done).getResultCode() + (toast != null && !toast.equals(lastToast) ? ", toast \"" + toast + "\"" : ""));
            lastToast = toast;
            top = screens.peek();
            if (top != null && requestCode >= 0) {
                Shadows.shadowOf(top).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                        Shadows.shadowOf(done).getResultIntent());
            }
        }
        return last;
    }

    /** Opens a screen, lets it settle, prints it and does the part of the person it waits for. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int wait = 0; wait < 20; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Screen " + (++screen) + ": " + type.getName() + texts(activity.getWindow().getDecorView())
                + dialogTexts());
        if (activity instanceof ConnectLoginActivity) {
            signInOnTheWebPage(activity);
        } else if (activity instanceof LoginActivity) {
            signInTheTvCode(activity);
        } else if (activity.getClass().getSimpleName().equals("ProfileSelectionActivity")) {
            RecyclerView profiles = find(activity.getWindow().getDecorView(), RecyclerView.class);
            System.out.println("  viewer: picks the first profile");
            clickable(profiles.getChildAt(0)).performClick();
        }
        return activity;
    }

    /** A browser's part: fills the stand-in's sign-in page with an account and hands its redirect to the app. */
    private void signInOnTheWebPage(Activity login) throws Exception {
        JsonNode account = account();
        String page = Shadows.shadowOf(WebSignIn.webView(login.getWindow().getDecorView())).getLastLoadedUrl();
        String redirect = WebSignIn.submit(login, account.path("username").asText(), account.path("password").asText());
        System.out.println("  browser: signs in as " + account.path("username").asText() + " on " + page.replaceAll("\\?.*", "")
                + "; the page redirects to " + redirect.replaceAll("#.*", "#access_token=...&id_token=..."));
    }

    /** A phone's part: signs the TV's one-time code in with an account. */
    private void signInTheTvCode(Activity login) throws Exception {
        TextView code = login.findViewById(IdRes.tv_login_otp_text);
        JsonNode account = account();
        String session = new ObjectMapper().readTree(post("/connect/connect-credentials/v1/confirm", null,
                "{\"username\":\"" + account.path("username").asText() + "\",\"password\":\""
                        + account.path("password").asText() + "\"}")).path("sessionId").asText();
        post("/api/lean-back-otp/device/verification", session, "{\"deviceId\":\"" + code.getText() + "\"}");
        System.out.println("  phone: signs the code " + code.getText() + " in as " + account.path("username").asText());
    }

    private String post(String path, String session, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json");
        if (session != null) {
            request.header("Authorization", session);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The first account of stubs/data/accounts.json. */
    private static JsonNode account() {
        return server.data().file("accounts").get(0);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (!(view instanceof RecyclerView) || ((RecyclerView) view).getChildCount() > 0)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return " dialog " + texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView && Shadows.shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("web page " + Shadows.shadowOf((WebView) view).getLastLoadedUrl().replaceAll("\\?.*", ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

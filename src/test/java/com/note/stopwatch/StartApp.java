package com.note.stopwatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in on loopback, points the app at it, then
 * launches the manifest's launcher activity through the app's Application under Robolectric and
 * prints each screen it reaches (activity and visible texts), following the activities each screen
 * starts. Run it with {@code mvn test -Dtest=StartApp}; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class StartApp {

    private static final int MAX_SCREENS = 10;

    private static final int SETTLE_STEPS = 50;

    private static BackendServer server;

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
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("The manifest names no launcher activity.");
            return;
        }
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // Background work (network calls) posts its results to the main thread: let it run
            // until the screen starts another one or settles.
            for (int wait = 0; next == null && wait < SETTLE_STEPS; wait++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next == null) {
                    Thread.sleep(100);
                }
            }
            System.out.println("Screen " + screen + ": " + type.getName() + texts(activity)
                    + dialogTexts());
        }
        System.out.println("Requests to the backend: " + server.requests());
    }

    private static String dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return " dialog " + texts;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

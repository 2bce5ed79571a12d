package com.seltetor.now.android.ui.leanback;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** Starts TV screens as the splash does, for a viewer signed in on the backend stand-in. */
public final class TvScreens {

    private TvScreens() {
    }

    /**
     * Stores what a verified one-time-code sign-in leaves (AuthenticationRepository.submitOtpLogin):
     * the tokens, tracking id, the id token's claims and is_otp_valid; the access token is a session
     * the stand-in issued for its viewer.
     */
    public static void signIn(BackendServer server) throws Exception {
        com.note.stopwatch.SignedIn.viewer("viewer@example.com", "secret-1");
    }

    /** The TV home opened on the section that {@code launchMenu} names, as the splash opens it. */
    public static MainActivity open(String launchMenu) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("launch_menu", launchMenu);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(() -> section(main) != null);
        return main;
    }

    public static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 150 && !done.getAsBoolean(); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** The child of {@code list} showing {@code text}, once the list has laid it out. */
    public static android.view.View childWithText(androidx.recyclerview.widget.RecyclerView list, String text) throws InterruptedException {
        android.view.View[] found = new android.view.View[1];
        settle(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                java.util.ArrayList<android.view.View> views = new java.util.ArrayList<>();
                list.getChildAt(i).findViewsWithText(views, text, android.view.View.FIND_VIEWS_WITH_TEXT);
                if (!views.isEmpty()) {
                    found[0] = views.get(0);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

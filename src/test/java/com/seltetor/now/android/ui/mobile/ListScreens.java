package com.seltetor.now.android.ui.mobile;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/**
 * Waits and looks for the tests of the search, My List and kids screens: the main looper runs with
 * its clock moving, so the layout passes that fill their lists happen.
 */
public final class ListScreens {

    private ListScreens() {
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void until(BooleanSupplier done) {
        for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a visible view of the screen shows this text, once it does. */
    public static boolean shows(Activity screen, String text) {
        until(() -> find(screen.getWindow().getDecorView(), TextView.class, text) != null);
        return find(screen.getWindow().getDecorView(), TextView.class, text) != null;
    }

    /** The first visible view of this type under {@code view} (showing {@code text}, if given). */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

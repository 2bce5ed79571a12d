package com.seltetor.now.android;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that the app does on other threads. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Measures elapsed wall-clock milliseconds: while running, getElapsedMillis adds the time since
 * startTimeMillis to accumulatedMillis.
 */
package adsdk.internal.core;

import java.util.Calendar;

public class ElapsedTimer {

    public long startTimeMillis;
    public long accumulatedMillis;
    public boolean running;

    public long getElapsedMillis() {
        if (running) {
            return accumulatedMillis + Calendar.getInstance().getTimeInMillis() - startTimeMillis;
        }
        return accumulatedMillis;
    }

    public void reset() {
        running = false;
        accumulatedMillis = 0;
        // Restarting at once leaves the timer running from zero after reset.
        start();
    }

    public void start() {
        if (!running) {
            startTimeMillis = Calendar.getInstance().getTimeInMillis();
            running = true;
        }
    }
}

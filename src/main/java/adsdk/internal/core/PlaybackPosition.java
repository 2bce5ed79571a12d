/*
 * Records the content playhead and a timestamp so that positionOf can answer condition triggers
 * with a whole number. ContentAdSession updates it before each scheduler query.
 */
package adsdk.internal.core;

import java.util.Calendar;

public class PlaybackPosition {
    public long timestampMillis;
    public float lastPosition;
    public float previousPosition;
    public float duration;

    public PlaybackPosition() {
        Calendar date = Calendar.getInstance();
        // Starts the timestamp in the past, before any callback time is recorded.
        date.add(5, -100);
        this.timestampMillis = date.getTimeInMillis();
    }

    public long positionOf(com.velmenix.pulse.AdCondition.ConditionTrigger trigger) {
        switch (trigger.ordinal()) {
            case 3:
                return (long) this.lastPosition;
            case 4:
                return (long) this.duration;
            case 5:
                Calendar date = Calendar.getInstance();
                long current = date.getTimeInMillis();
                long diff = current - this.timestampMillis;
                // Integer division gives whole seconds: 2500 ms elapsed gives 2.
                return diff / 1000;
            default:
                return 0L;
        }
    }
}

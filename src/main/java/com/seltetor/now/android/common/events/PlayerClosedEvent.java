/*
 * Event reporting that a player closed, and whether the content was live. equals and hashCode
 * depend only on isLive, so any two events with the same flag compare equal.
 */
package com.seltetor.now.android.common.events;

public final class PlayerClosedEvent implements EventBus.Event {
    private final boolean isLive;

    public PlayerClosedEvent(boolean isLive) {
        this.isLive = isLive;
    }

    public final boolean isLive() {
        return this.isLive;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal; null or any other class is unequal.
        if (this != other) {
            if (!(other instanceof PlayerClosedEvent)) {
                return false;
            }

            PlayerClosedEvent event = (PlayerClosedEvent) other;
            if (this.isLive != event.isLive) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Gives 1 when live and 0 otherwise, matching equals.
        boolean live = this.isLive;
        if (live) {
            live = true;
        }

        return live ? 1 : 0;
    }

    @Override
    public String toString() {
        return "PlayerClosedEvent(isLive=" + this.isLive + ")";
    }
}

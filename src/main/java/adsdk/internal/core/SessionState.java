/*
 * Holds one ad sequence's tracking registry, its break and its ads; getState exposes the registry
 * to Trackable users.
 */
package adsdk.internal.core;

import java.util.Collections;
import java.util.List;

public class SessionState implements Trackable {
    public final AdTrackingRegistry trigger = new AdTrackingRegistry();

    public AdBreak event;
    public List<com.velmenix.pulse.Ad> actions;

    @Override
    public AdTrackingRegistry getState() {
        return trigger;
    }

    public List<com.velmenix.pulse.Ad> getActions() {
        // A read-only view; throws NullPointerException while actions is null.
        return Collections.unmodifiableList(actions);
    }

    /**
     * The insertion point (break) this sequence belongs to.
     */
    public AdBreak2 adBreak;
}

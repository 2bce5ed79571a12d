/*
 * Holds one ad break's conditions, response and session states as public fields; the list getters
 * return read-only views over the same lists.
 */
package adsdk.internal.core;

import java.util.Collections;
import java.util.List;

public class AdBreak2 {
    public List<com.velmenix.pulse.AdCondition> conditions;
    public AdResponse pod;
    public List<SessionState> ads;

    public List<com.velmenix.pulse.AdCondition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    public AdResponse getPod() {
        return pod;
    }

    public List<SessionState> getAds() {
        return Collections.unmodifiableList(ads);
    }
}

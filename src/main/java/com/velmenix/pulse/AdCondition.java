/*
 * Abstract base for ad conditions that form a tree through child conditions, each tagged with a
 * trigger.
 */
package com.velmenix.pulse;

import java.util.List;

public abstract class AdCondition {

    public List<AdCondition> children; // Can have child conditions

    public enum ConditionTrigger {
        ON_BEFORE_CONTENT, ON_CONTENT_END, ON_PAUSE, PLAYBACK_POSITION, PLAYBACK_TIME, TIME_SINCE_LINEAR;
    }

    public ConditionTrigger trigger;
}

/*
 * Defines named tracking events as constants, each registered by name in a shared static map when
 * constructed, so an event can be found from its name string. Each event carries two flags, isAd
 * and isCreativeAction. Among the constants, the player-interaction events such as mute, pause,
 * skip and click-through set only isCreativeAction. The playback, impression, slot, error and
 * report events set only isAd, and verification, custom, time-spent and progress set neither.
 */
package adsdk.internal.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A named tracking event. Every instance is registered by its name.
 */
public final class TrackingEvent {
    /**
     * Must stay declared before the constants: static fields initialize in text order, and the
     * first constant's constructor puts into this map, which would otherwise still be null.
     */
    public static final Map<String, TrackingEvent> registry = new HashMap<String, TrackingEvent>();

    public static final TrackingEvent sessionContentStart       = new TrackingEvent("SESSION_CONTENT_START",        true, false);

    public static final TrackingEvent adImpression       = new TrackingEvent("AD_IMPRESSION",        true, false);

    public static final TrackingEvent creativeView       = new TrackingEvent("CREATIVE_VIEW",        true, false);

    public static final TrackingEvent creativeStart      = new TrackingEvent("CREATIVE_START",       true, false);

    public static final TrackingEvent creativeFirstQuartile = new TrackingEvent("CREATIVE_FIRST_QUARTILE", true, false);

    public static final TrackingEvent creativeMidPoint    = new TrackingEvent("CREATIVE_MID_POINT",   true, false);

    public static final TrackingEvent creativeThirdQuartile = new TrackingEvent("CREATIVE_THIRD_QUARTILE", true, false);

    public static final TrackingEvent creativeComplete   = new TrackingEvent("CREATIVE_COMPLETE",    true, false);

    public static final TrackingEvent creativeClickThrough = new TrackingEvent("CREATIVE_CLICK_THROUGH", false, true);

    public static final TrackingEvent creativeMute            = new TrackingEvent("CREATIVE_MUTE",             false,  true);

    public static final TrackingEvent creativeUnmute          = new TrackingEvent("CREATIVE_UNMUTE",           false,  true);

    public static final TrackingEvent creativePause           = new TrackingEvent("CREATIVE_PAUSE",            false,  true);

    public static final TrackingEvent creativeRewind          = new TrackingEvent("CREATIVE_REWIND",           false,  true);

    public static final TrackingEvent creativeResume          = new TrackingEvent("CREATIVE_RESUME",           false,  true);

    public static final TrackingEvent creativeFullscreen      = new TrackingEvent("CREATIVE_FULLSCREEN",       false,  true);

    public static final TrackingEvent creativeExitFullscreen  = new TrackingEvent("CREATIVE_EXIT_FULLSCREEN", false,  true);

    public static final TrackingEvent creativeExpand          = new TrackingEvent("CREATIVE_EXPAND",           false,  true);

    public static final TrackingEvent creativeCollapse        = new TrackingEvent("CREATIVE_COLLAPSE",         false,  true);

    public static final TrackingEvent creativeAcceptInvitation = new TrackingEvent("CREATIVE_ACCEPT_INVITATION", false,  true);

    public static final TrackingEvent creativeClose           = new TrackingEvent("CREATIVE_CLOSE",            false,  true);

    public static final TrackingEvent creativeSkip            = new TrackingEvent("CREATIVE_SKIP",             false,  true);

    public static final TrackingEvent adImpressionViewable = new TrackingEvent("AD_IMPRESSION_VIEWABLE", true, false);

    public static final TrackingEvent adImpressionNotViewable = new TrackingEvent("AD_IMPRESSION_NOT_VIEWABLE", true, false);

    public static final TrackingEvent adImpressionViewUndetermined = new TrackingEvent("AD_IMPRESSION_VIEW_UNDETERMINED", true, false);

    /**
     * Sets neither flag, like custom, creativeTimeSpent and creativeProgress below.
     */
    public static final TrackingEvent verificationNotExecuted = new TrackingEvent("VERIFICATION_NOT_EXECUTED", false, false);

    public static final TrackingEvent custom = new TrackingEvent("CUSTOM", false,  false);

    public static final TrackingEvent creativeTimeSpent = new TrackingEvent("CREATIVE_TIME_SPENT", false,  false);

    public static final TrackingEvent creativeProgress = new TrackingEvent("CREATIVE_PROGRESS", false,  false);

    /**
     * Unlike the interaction events above, this one counts as an ad event and not as a creative
     * action.
     */
    public static final TrackingEvent creativeInteraction = new TrackingEvent("CREATIVE_INTERACTION", true,  false);

    public static final TrackingEvent slotStart = new TrackingEvent("SLOT_START", true,  false);

    public static final TrackingEvent error = new TrackingEvent("ERROR", true,  false);

    public static final TrackingEvent report = new TrackingEvent("REPORT", true,  false);

    public final String name;
    public final boolean isAd;
    public final boolean isCreativeAction;

    /**
     * A second event with the same name replaces the first in the registry, and since the
     * constructor is public, code outside this class can add or overwrite entries.
     */
    public TrackingEvent(String name, boolean isAd, boolean isCreativeAction) {
        registry.put(name, this);
        this.name = name;
        this.isAd = isAd;
        this.isCreativeAction = isCreativeAction;
    }
}

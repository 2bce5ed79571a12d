package adsdk.internal.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient readers for the session JSON and the VAST text values. The getters return null (or
 * Integer.MIN_VALUE for getInt) when the value is missing or of another type, logging the
 * caller's message; the number parsers return NaN for text that is not a number.
 */
public final class JsonUtils {

    private static final Pattern TIME = Pattern.compile("^\\s*(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d+)?)\\s*$");

    /** VAST / session tracking event names (compared without case) and their events. */
    private static final Map<String, TrackingEvent> EVENTS = new HashMap<String, TrackingEvent>();

    static {
        EVENTS.put("creativeview", TrackingEvent.creativeView);
        EVENTS.put("start", TrackingEvent.creativeStart);
        EVENTS.put("firstquartile", TrackingEvent.creativeFirstQuartile);
        EVENTS.put("midpoint", TrackingEvent.creativeMidPoint);
        EVENTS.put("thirdquartile", TrackingEvent.creativeThirdQuartile);
        EVENTS.put("complete", TrackingEvent.creativeComplete);
        EVENTS.put("clickthrough", TrackingEvent.creativeClickThrough);
        EVENTS.put("mute", TrackingEvent.creativeMute);
        EVENTS.put("unmute", TrackingEvent.creativeUnmute);
        EVENTS.put("pause", TrackingEvent.creativePause);
        EVENTS.put("rewind", TrackingEvent.creativeRewind);
        EVENTS.put("resume", TrackingEvent.creativeResume);
        EVENTS.put("fullscreen", TrackingEvent.creativeFullscreen);
        EVENTS.put("exitfullscreen", TrackingEvent.creativeExitFullscreen);
        EVENTS.put("playerexpand", TrackingEvent.creativeExpand);
        EVENTS.put("expand", TrackingEvent.creativeExpand);
        EVENTS.put("playercollapse", TrackingEvent.creativeCollapse);
        EVENTS.put("collapse", TrackingEvent.creativeCollapse);
        EVENTS.put("acceptinvitation", TrackingEvent.creativeAcceptInvitation);
        EVENTS.put("acceptinvitationlinear", TrackingEvent.creativeAcceptInvitation);
        EVENTS.put("close", TrackingEvent.creativeClose);
        EVENTS.put("closelinear", TrackingEvent.creativeClose);
        EVENTS.put("skip", TrackingEvent.creativeSkip);
        EVENTS.put("progress", TrackingEvent.creativeProgress);
        EVENTS.put("timespentviewing", TrackingEvent.creativeTimeSpent);
        EVENTS.put("interaction", TrackingEvent.creativeInteraction);
        EVENTS.put("viewable", TrackingEvent.adImpressionViewable);
        EVENTS.put("notviewable", TrackingEvent.adImpressionNotViewable);
        EVENTS.put("viewundetermined", TrackingEvent.adImpressionViewUndetermined);
        EVENTS.put("verificationnotexecuted", TrackingEvent.verificationNotExecuted);
        EVENTS.put("impression", TrackingEvent.adImpression);
        EVENTS.put("error", TrackingEvent.error);
        EVENTS.put("report", TrackingEvent.report);
        EVENTS.put("slotstart", TrackingEvent.slotStart);
    }

    /**
     * Where parse warnings are dispatched; none when null.
     */
    public static EventDispatcher errorReporter;

    private JsonUtils() {
    }

    public static String getString(JSONObject json, String key, String message) {
        if (json != null) {
            Object value = json.opt(key);
            if (value instanceof String) {
                return (String) value;
            }
        }
        Logger.log(message);
        return null;
    }

    public static int getInt(JSONObject json, String key, String message) {
        if (json != null && json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                // logged below
            }
        }
        Logger.log(message);
        return Integer.MIN_VALUE;
    }

    public static JSONObject getObject(JSONObject json, String key, String message) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        if (value == null) {
            Logger.log(message);
        }
        return value;
    }

    public static JSONArray getArray(JSONObject json, String key, String message) {
        JSONArray value = json == null ? null : json.optJSONArray(key);
        if (value == null) {
            Logger.log(message);
        }
        return value;
    }

    public static JSONObject getObjectAt(JSONArray array, int index, String message) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        if (value == null) {
            Logger.log(message);
        }
        return value;
    }

    /** A number of seconds ("12.5"); NaN when the text is missing or not a number. */
    public static float parseFloat(String value) {
        if (value == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** A VAST time "HH:MM:SS" or "HH:MM:SS.mmm" in seconds; other text is read as seconds. */
    public static float parseTime(String value) {
        if (value == null) {
            return Float.NaN;
        }
        Matcher m = TIME.matcher(value);
        if (m.matches()) {
            return Integer.parseInt(m.group(1)) * 3600f + Integer.parseInt(m.group(2)) * 60f
                    + Float.parseFloat(m.group(3));
        }
        return parseFloat(value);
    }

    /** The event for a VAST tracking event name; names it does not know are custom events. */
    public static TrackingEvent toTrackingEvent(String name) {
        if (name == null) {
            return TrackingEvent.custom;
        }
        TrackingEvent event = EVENTS.get(name.trim().toLowerCase(Locale.US));
        return event != null ? event : TrackingEvent.custom;
    }

    /** The event for a session-JSON tracking event name, as in VAST. */
    public static TrackingEvent parseTrackingEvent(String name) {
        return toTrackingEvent(name);
    }
}

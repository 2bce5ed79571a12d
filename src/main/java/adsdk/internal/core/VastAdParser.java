/*
 * Turns a JSON session response into an AdResponse holding AdBreak2 insertion points, each with
 * parsed conditions and one SessionState per slot that owns the slot's ads. parseSession is the
 * entry point. It walks insertion points, then conditions, then slots, and for each slot ad picks
 * one path: no-fill, a single inner ad from adParameters, a spot-selector wrapper, or a multi-ad
 * passback. Those paths hand the work to parseInlineAd, parseWrapperAd and parseAd, and parseAd
 * builds linear, non-linear and companion creatives through the resource and tracking helpers.
 * Recoverable problems become WARNING events on the shared errorReporter, and the helpers reject
 * input by returning null or an empty list; only parseConditions and parseSession throw
 * SessionException.
 */
package adsdk.internal.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velmenix.pulse.Ad;
import com.velmenix.pulse.MediaResource;
import com.velmenix.pulse.AdCondition;
import com.velmenix.pulse.AdError;
import com.velmenix.pulse.StringResource;
import com.velmenix.pulse.UrlSource;
import com.velmenix.pulse.MediaConfig;
import com.velmenix.pulse.PulseEvent;
import com.velmenix.pulse.MediaFile2;
import com.velmenix.pulse.ValueCondition;

public class VastAdParser {
    /**
     * Shared sink for every warning this parser raises. Each dispatch is guarded by a null check,
     * so setting the field to null silences warnings without changing what gets parsed. One
     * warning in parseImpressions goes through JsonUtils.errorReporter instead of this field.
     */
    public EventDispatcher errorReporter = new EventDispatcher();

    /**
     * Event names and property names form two separate sets, chosen by isEventCondition. For
     * example, "PlaybackTime" with isEventCondition true matches neither switch. Any unmatched
     * name, including a valid name from the other set, gives a warning and a null result, and
     * parseConditions then skips that condition.
     */
    public final AdCondition.ConditionTrigger parseConditionType(String conditionType, boolean isEventCondition) {
        if (isEventCondition) {
            switch (conditionType) {
                case "OnBeforeContent":
                    return AdCondition.ConditionTrigger.ON_BEFORE_CONTENT;
                case "OnContentEnd":
                    return AdCondition.ConditionTrigger.ON_CONTENT_END;
                case "OnPause":
                    return AdCondition.ConditionTrigger.ON_PAUSE;
            }
        } else {
            switch (conditionType) {
                case "PlaybackPosition":
                    return AdCondition.ConditionTrigger.PLAYBACK_POSITION;
                case "PlaybackTime":
                    return AdCondition.ConditionTrigger.PLAYBACK_TIME;
                case "TimeSinceLinear":
                    return AdCondition.ConditionTrigger.TIME_SINCE_LINEAR;
            }
        }

        if (errorReporter != null) {
            AdError e = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Condition name is invalid.");
            errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, e));
        }
        return null;
    }

    /**
     * A null input returns null with no warning, while a malformed string returns null after a
     * warning. Callers only test the result for null, so the two cases behave the same downstream.
     */
    public final URL parseUrl(String stringUrl) {
        if (stringUrl != null) {
            try {
                return new URL(stringUrl);
            } catch (MalformedURLException e) {
                if (errorReporter != null) {
                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Tracking event has malformed URL.");
                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                }
            }
        }
        return null;
    }

    /**
     * Builds the condition tree from parent's "condition" array. A missing or empty array throws,
     * and that is how the recursion stops: a leaf has no "condition" key, so the recursive call
     * throws and the caller stores an empty child list. Entries with a missing type or name, an
     * unknown type or trigger, or a NaN value are skipped with at most a warning. An operator
     * other than EQ or GEQ throws and abandons the whole list being built.
     */
    public final List<AdCondition> parseConditions(JSONObject parent, String elementType) throws SessionException {
        // elementType only labels the messages. At top level parseSession passes "Insertion
        // point", giving "Insertion point condition list is empty."; recursive calls pass
        // "Condition".
        JSONArray conditionsJson = JsonUtils.getArray(parent, "condition", String.format("%s has no conditions.", elementType));
        if (conditionsJson == null || conditionsJson.length() == 0) {
            throw new SessionException(AdError.ErrorCodes.CODE_14, String.format("%s condition list is empty.", elementType));
        }

        List<AdCondition> conditions = new ArrayList<>();
        for (int i = 0; i < conditionsJson.length(); i++) {
            JSONObject conditionJson = JsonUtils.getObjectAt(conditionsJson, i, "Condition list contains invalid value.");
            // Entries for which getObjectAt yields null are skipped. A list whose entries are all
            // skipped returns an empty list rather than throwing, and parseSession then drops the
            // insertion point.
            if (conditionJson == null) {
                continue;
            }

            // get condition type
            String conditionStr = JsonUtils.getString(conditionJson, "type", "Condition has invalid type.");
            // Type and name are both required before any branch runs; a missing one skips the
            // entry.
            if (conditionStr == null) {
                continue;
            }

            String conditionSource = JsonUtils.getString(conditionJson, "name", "Condition has invalid name.");
            if (conditionSource == null) {
                continue;
            }

            // create condition
            AdCondition condition = null;
            // Only the exact upper-case strings EVENT and PROPERTY are recognised; "event" in
            // lower case falls to the unknown-type branch with a warning.
            if (conditionStr.equals("EVENT")) {
                // An EVENT condition carries only its trigger; no value or operator is read for
                // it.
                DefaultAdEvent c = new DefaultAdEvent();
                c.trigger = parseConditionType(conditionSource, true);
                if (c.trigger == null) {
                    continue;
                }
                condition = c;
            } else if (conditionStr.equals("PROPERTY")) {
                // A PROPERTY condition needs a trigger, a numeric value and an operator, read in
                // that order. A failure on the first two skips the entry, while an unknown
                // operator throws.
                ValueCondition c = new ValueCondition();
                c.trigger = parseConditionType(conditionSource, false);
                if (c.trigger == null) {
                    continue;
                }
                // The value is read as a string and converted with JsonUtils.parseFloat. A NaN
                // result rejects the condition with its own warning.
                c.threshold = JsonUtils.parseFloat(JsonUtils.getString(conditionJson, "value", "Condition has invalid value."));
                if (Float.isNaN(c.threshold)) {
                    if (errorReporter != null) {
                        AdError e = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Condition has invalid value.");
                        errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, e));
                    }
                    continue;
                }

                // parse operator
                String operator = JsonUtils.getString(conditionJson, "operator", "Condition has invalid operator.");
                if (operator == null) {
                    continue;
                }
                // Any other operator, e.g. "LT", throws out of this call. At top level
                // parseSession turns that into a warning and drops the insertion point.
                switch (operator) {
                    case "EQ":
                        c.operator = ValueCondition.ComparisonOperator.EQUALS;
                        break;
                    case "GEQ":
                        c.operator = ValueCondition.ComparisonOperator.GREATER_THAN_OR_EQUALS;
                        break;
                    default:
                        throw new SessionException(AdError.ErrorCodes.CODE_14, String.format("Condition has invalid operator '%s'", operator));
                }
                condition = c;
            } else {
                if (errorReporter != null) {
                    AdError e = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, String.format("Condition has invalid type '%s'.", conditionStr));
                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, e));
                }
                continue;
            }

            // recursively parse this condition
            try {
                // Each condition may hold its own "condition" list, parsed the same way with no
                // depth limit. Any SessionException from below, including an unknown operator deep
                // inside, leaves this condition with an empty child list instead of failing it.
                condition.children = parseConditions(conditionJson, "Condition");
            } catch (SessionException e) {
                // there are no conditions for this condition.
                condition.children = new ArrayList<>();
            }

            // Kept conditions stay in JSON array order, minus the skipped entries.
            conditions.add(condition);
        }
        return conditions;
    }

    /**
     * Builds at most one resource, checking htmlResource first, then iframeResource, then
     * staticResource. The raw List holds a StringResource, a UrlSource or a MediaResource. Every
     * read in a branch comes before its single add, so a JSONException caught below always returns
     * an empty list.
     */
    public final List parseResources(JSONObject obj, boolean isNonlinear) {
        List resources = new ArrayList();
        try {
            // The branches test keys with has(), so a key that is present but holds null or a
            // value of the wrong type still enters its branch and can throw JSONException.
            if (obj.has("htmlResource")) {
                // html resource, has a value
                String value = obj.getJSONObject("htmlResource").getString("value");
                if (value != null) {
                    resources.add(new StringResource(value));
                }
            } else if (obj.has("iframeResource")) {
                // iframe resource, has a value
                URL url = parseUrl(obj.getString("iframeResource"));
                if (url != null) {
                    resources.add(new UrlSource(url));
                }
            } else if (obj.has("staticResource")) {
                // static resource, has a value and type
                JSONObject resource = obj.getJSONObject("staticResource");
                String type = null;
                // creativeType is optional; without it the MediaResource is built with a null
                // type.
                if (resource.has("creativeType")) {
                    type = resource.getString("creativeType");
                }

                URL value = null;
                if (resource.has("value")) {
                    value = parseUrl(resource.getString("value"));
                }

                // parse click through
                URL clickthrough = null;
                // The guard accepts either key, but only the key matching isNonlinear is read. For
                // example, a non-linear object with only companionClickThrough makes getString
                // throw; the catch below runs and the static resource is not added.
                if (obj.has("nonLinearClickThrough") || obj.has("companionClickThrough")) {
                    String string = (isNonlinear) ? obj.getString("nonLinearClickThrough") : obj.getString("companionClickThrough");
                    clickthrough = parseUrl(string);
                }

                // create resource. Static resources are NEVER used with html or iframe.
                if (value != null) {
                    // A static resource is dropped when its value URL is missing or malformed,
                    // even if its type and click-through were read. A kept resource may still have
                    // a null click-through.
                    resources.add(new MediaResource(clickthrough, type, value));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * Walks extensions, then the first entry of extension, then adInfo, and returns that object.
     * It returns null as soon as any level is missing, and extension entries after the first are
     * never read. parseAd and the passback path both give up on the ad when this returns null.
     */
    public final JSONObject getAdInfo(JSONObject ad) {
        // get extensions
        JSONObject extensionsJson = JsonUtils.getObject(ad, "extensions", "Ad has no extensions.");
        if (extensionsJson == null) {
            return null;
        }

        // get extension list
        JSONArray extensionJson = JsonUtils.getArray(extensionsJson, "extension", "Ad has no extension list.");
        if (extensionJson == null) {
            return null;
        }

        // get first extension
        JSONObject adInfoJson = JsonUtils.getObjectAt(extensionJson, 0, "Ad extension list is empty.");
        if (adInfoJson == null) {
            return null;
        }

        // get ad info
        adInfoJson = JsonUtils.getObject(adInfoJson, "adInfo", "Ad extension has no adInfo.");
        if (adInfoJson == null) {
            return null;
        }
        return adInfoJson;
    }

    /**
     * Copies adInfo fields onto an existing Ad, mostly by plain assignment. Absent keys therefore
     * get the opt defaults rather than keeping earlier values. ready is the exception: it is
     * changed only when requestType is "lazy", and then only to false. ad.duration comes from
     * "timeout" and ad.timeout comes from "startAdTimeout"; these are two different keys.
     */
    public final void parseAdAttributes(Ad ad, JSONObject adInfo) {
        ad.duration = JsonUtils.parseFloat(adInfo.optString("timeout", "0"));
        ad.customAid = adInfo.optString("customaid");
        ad.cid = adInfo.optString("cid");
        ad.customCid = adInfo.optString("customcid");
        ad.gid = adInfo.optString("gid");
        ad.customGid = adInfo.optString("customgid");
        ad.allowLinearModeChange = adInfo.optBoolean("allowLinearModeChange", false);
        ad.exclusive = adInfo.optBoolean("exclusive", false);
        ad.countdown = adInfo.optBoolean("countdown", false);

        // get the ad variant
        String adVariant = adInfo.optString("variant").toLowerCase();
        // The variant is compared case-insensitively. An absent or empty value gives normal, and
        // "Normal" gives normal. Any other non-empty string, e.g. "sponsored" or "abc", gives
        // sponsor.
        ad.variant = (!adVariant.isEmpty()) ?
                (adVariant.equals("normal") ? Ad.AdVariant.VARIANT_NORMAL : Ad.AdVariant.VARIANT_SPONSOR)
                : Ad.AdVariant.VARIANT_NORMAL;

        // get startAdTimeout. Defaults to 4.
        ad.timeout = JsonUtils.parseFloat(adInfo.optString("startAdTimeout", "4"));

        // get request type
        if (adInfo.optString("requestType").equals("lazy"))
            ad.ready = false;

        // get report tracking URL
        URL reportUrl = null;
        // Any exception while building the URL, including one from a missing or malformed report
        // value, is caught with no warning and leaves reportUrl null.
        if (adInfo.optString("report") != null) {
            try {
                reportUrl = new URL(JsonUtils.getString(adInfo, "report", "Report tracking has no value."));
            } catch (Exception e) {
            }
        }

        if (reportUrl != null) {
            // The report URL goes on the ad's own trackingState, not on the slot's SessionState.
            ad.trackingState.addUrl(TrackingEvent.report, reportUrl, true);
        }
    }

    /**
     * Adds click-tracking URLs that sit directly on one nonLinear element, reading an array named
     * nonLinearClickTracking instead of a trackingEvents root. A missing key returns at once. A
     * value that is not an array makes getJSONArray throw, which becomes a single warning carrying
     * the exception message.
     */
    public final void parseNonLinearClickTracking(JSONObject nonLinearObject, Trackable trackable) {
        if (!nonLinearObject.has("nonLinearClickTracking"))
            return;

        try {
            JSONArray alternatives = nonLinearObject.getJSONArray("nonLinearClickTracking");
            if (alternatives.length() > 0) {
                for (int i = 0; i < alternatives.length(); i++) {
                    JSONObject alternative = JsonUtils.getObjectAt(alternatives, i, "NonLinearTrackable clickTracking events list contains invalid value.");

                    String event = JsonUtils.getString(alternative, "event", "NonLinearTrackable clickTracking event has no event name.");
                    String urlStr = JsonUtils.getString(alternative, "value", "NonLinearTrackable clickTracking event has no URL.");

                    URL url = null;
                    if (urlStr != null) {
                        try {
                            url = new URL(urlStr);
                        } catch (MalformedURLException ex) {
                            if (errorReporter != null) {
                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "NonLinearTrackable clickTracking event has malformed URL.");
                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                            }
                        }

                        // An entry is skipped when its URL failed to parse or its event name is
                        // missing. Both values are read before this check.
                        if (url == null || event == null)
                            continue;

                        // add URL as an alternative
                        TrackingEvent e = JsonUtils.parseTrackingEvent(event);
                        // Names that parseTrackingEvent maps to custom are stored under the raw
                        // name string; every other name is stored under its enum value.
                        if (e == TrackingEvent.custom) {
                            trackable.getState().addCustomUrl(event, url, true);
                        } else {
                            trackable.getState().addUrl(e, url, true);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            if (errorReporter != null) {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, ex.getMessage());
                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
            }
        }
    }

    /**
     * Parses a session response into an AdResponse. Only a missing or malformed document, a
     * missing tid, an empty insertion point list, no usable insertion point, or a wrapper inner ad
     * in a passback ends in SessionException; every other bad element is reported as a warning
     * through errorReporter and skipped.
     */
    public AdResponse parseSession(String responseStr) throws SessionException {
        // parse JSON
        JSONObject responseJson = null;
        // Text that is not a JSON object, e.g. "" or "[]", ends here with CODE_13. The same code
        // is used for a missing tid and for a session with no usable insertion point, while most
        // other structural failures use CODE_14.
        try {
            responseJson = new JSONObject(responseStr);
        } catch (JSONException e) {
            throw new SessionException(AdError.ErrorCodes.CODE_13, "Failed to parse session due to invalid JSON.");
        }

        // create response
        AdResponse response = new AdResponse();

        // get tid
        response.adId = JsonUtils.getString(responseJson, "tid", "Session has no id.");
        // tid is the only mandatory scalar field of the session; it becomes response.adId.
        if (response.adId == null) {
            throw new SessionException(AdError.ErrorCodes.CODE_13, "Session has no id.");
        }

        // get language
        JsonUtils.getString(responseJson, "lang", "Session has no language.");

        // extract response timestamp and timeToPreloadNextAd
        response.timestamp = responseJson.optLong("ts", 0);
        // Both ts and timeToPreloadNextAd default to 0 when absent. creationTime records the local
        // clock at parse time, separate from the server-supplied ts.
        response.timeToPreloadNextAd = responseJson.optInt("timeToPreloadNextAd");
        response.creationTime = System.currentTimeMillis();

        // get the tracking events
        parseTrackingEvents(responseJson, response);

        // get insertion points
        JSONArray insertionPoints = JsonUtils.getArray(responseJson, "insertionPoint", "Session has no insertion points.");
        // A missing and an empty insertion point array are both fatal here. A non-empty array
        // whose entries all get dropped is caught later by the adBreaks check.
        if (insertionPoints == null || insertionPoints.length() == 0) {
            throw new SessionException(AdError.ErrorCodes.CODE_14, "Session has no insertion points.");
        }

        // parse each insertion point
        List<AdBreak2> adBreaks = new ArrayList<>();
        // Each insertion point yields at most one AdBreak2. It survives only with a non-empty
        // condition list and at least one slot that produced a parsed ad.
        for (int i = 0; i < insertionPoints.length(); i++) {
            JSONObject adBreakJson = JsonUtils.getObjectAt(insertionPoints, i, "Insertion point list contains invalid value.");

            // create an ad break object
            AdBreak2 adBreak = new AdBreak2();

            // get conditions
            JSONObject conditionsJson = JsonUtils.getObject(adBreakJson, "conditions", "Insertion point has no conditions.");
            if (conditionsJson != null) {
                List<AdCondition> conditions = null;
                try {
                    // get conditions
                    conditions = parseConditions(conditionsJson, "Insertion point");
                } catch (SessionException e) {
                    // A SessionException from the condition list is downgraded to a warning here;
                    // the insertion point is then dropped because conditions stays null.
                    if (errorReporter != null) {
                        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, e.getMessage());
                        errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                    }
                }

                // An empty list comes from a condition array whose entries were all skipped. It
                // drops the insertion point just as a thrown exception does, but without the
                // warning above.
                if (conditions != null && !conditions.isEmpty()) {
                    // get slots
                    JSONArray slots = JsonUtils.getArray(adBreakJson, "slot", "Insertion point has no slots.");

                    // Slots with no VAST root, or with no parsed ads, are left out, so
                    // sessionStates can be shorter than the slot array. An empty result drops the
                    // whole break below.
                    List<SessionState> sessionStates = new ArrayList<>();
                    if (slots != null) {
                        for (int j = 0; j < slots.length(); j++) {
                            JSONObject slot = JsonUtils.getObjectAt(slots, j, "Slot list contains invalid value.");

                            // get VAST root
                            JSONObject vast = JsonUtils.getObject(slot, "vast", "Slot has no VAST root.");
                            if (vast == null) {
                                continue;
                            }

                            // get ads
                            JSONArray ads = JsonUtils.getArray(vast, "ad", "Slot has no ads.");

                            // One SessionState per slot collects the slot's tracking events and,
                            // at the end of the ad loop, every ad parsed from that slot.
                            SessionState sessionState = new SessionState();

                            // parse slot tracking events
                            parseTrackingEvents(slot, sessionState);

                            // The ad array may be missing; parsedAds then stays empty and the slot
                            // is discarded after the loop.
                            List<Ad> parsedAds = new ArrayList<>();
                            if (ads != null) {
                                // Ads are handled in array order, and each contributes at most one
                                // entry to parsedAds.
                                for (int k = 0; k < ads.length(); k++) {
                                    JSONObject ad = JsonUtils.getObjectAt(ads, k, "Ad list contains invalid value.");
                                    if (ad == null) {
                                        continue;
                                    }

                                    Ad parsedAd = null;
                                    // Only ads with an inLine object are considered at this level.
                                    // An entry with just a wrapper key yields no ad here, although
                                    // parseAd and parseWrapperAd accept wrappers when they parse
                                    // inner ads.
                                    JSONObject adInLine = JsonUtils.getObject(ad, "inLine", "Ad has no inLine data.");
                                    if (adInLine != null) {
                                        // An inLine whose creatives value is absent or not an
                                        // object, e.g. an array, is a no-fill. parseInlineAd
                                        // handles it and reads only its impression list.
                                        if (hasNoInlineCreatives(adInLine)) {
                                            // there are no creatives, assume that this is a no-fill.
                                            parsedAd = parseInlineAd(adInLine);
                                        } else {
                                            // get creatives
                                            JSONArray creatives = JsonUtils.getArray(adInLine.optJSONObject("creatives"), "creative", "Creative root has no creatives.");
                                            // Only the first creative decides which path applies;
                                            // later creatives in this array are not read at this
                                            // level.
                                            if (creatives != null && creatives.length() != 0) {
                                                JSONObject creative = JsonUtils.getObjectAt(creatives, 0, "Creatives list contains invalid value.");
                                                if (creative != null) {
                                                    // The paths are as follows. With no linear, the
                                                    // first nonLinear's adParameters are used and parsed
                                                    // as one inner ad. A linear with media files leads
                                                    // to either a spot selector or one inner ad. A
                                                    // linear with a mediaFiles root but an empty or
                                                    // missing list leads to a passback over all inner
                                                    // ads. A linear without a mediaFiles root yields no
                                                    // ad.
                                                    JSONObject linear = creative.optJSONObject("linear");
                                                    // set when the ad comes from the first inner ad of the adParameters
                                                    boolean parseInnerAd = false;

                                                    if (linear == null) {
                                                        // no linear, so use the first non-linear
                                                        JSONObject nonLinear = creative.optJSONObject("nonLinearAds");
                                                        // If the first creative has neither linear nor
                                                        // nonLinearAds, a warning is raised and this entry
                                                        // gets no ad, even when later creatives would
                                                        // qualify.
                                                        if (nonLinear == null) {
                                                            if (errorReporter != null) {
                                                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "First creative has no linear or nonLinear.");
                                                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                            }
                                                        } else {
                                                            JSONArray nonLinears = JsonUtils.getArray(nonLinear, "nonLinear", "Nonlinear container has no nonlinar list.");
                                                            // An empty or missing nonLinear list also leaves
                                                            // this entry without an ad.
                                                            if (nonLinears == null || nonLinears.length() == 0) {
                                                                if (errorReporter != null) {
                                                                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Nonlinear list is empty.");
                                                                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                                }
                                                            } else {
                                                                // The first nonLinear object is stored in linear so
                                                                // that the shared parseInnerAd step further down
                                                                // reads its adParameters the same way as for a
                                                                // linear creative.
                                                                linear = JsonUtils.getObjectAt(nonLinears, 0, "Nonlinear list contains invalid value.");
                                                                if (linear != null) {
                                                                    // Without adParameters on the first nonLinear,
                                                                    // parseInnerAd stays false and the entry gets no ad.
                                                                    JSONArray parameters = getAdParameters(linear);
                                                                    if (parameters != null) {
                                                                        JsonUtils.getObjectAt(parameters, 0, "Nonlinear ad has 0 valid inner ads.");
                                                                        parseInnerAd = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // check if media files exist
                                                        JSONObject mediaFilesJson = JsonUtils.getObject(linear, "mediaFiles", "Linear/nonlinear has no media files root.");
                                                        // A linear creative without a mediaFiles root
                                                        // matches none of the branches below, so parsedAd
                                                        // stays null, parseInnerAd stays false, and the slot
                                                        // gets nothing from this ad.
                                                        if (mediaFilesJson != null) {
                                                            JSONArray mediaFiles = JsonUtils.getArray(mediaFilesJson, "mediaFile", "Media files root has no media files list.");
                                                            // A non-empty media file list means the ad to play
                                                            // lives in adParameters. An empty or missing list
                                                            // sends control to the passback branch instead.
                                                            if (mediaFiles != null && mediaFiles.length() != 0) {
                                                                // check if we have spot selector
                                                                JSONObject firstMediaFile = JsonUtils.getObjectAt(mediaFiles, 0, "Media files list contains invalid value.");
                                                                if (firstMediaFile != null) {
                                                                    String url = JsonUtils.getString(firstMediaFile, "value", "Media file has no URL.");
                                                                    if (url != null) {
                                                                        // The marker is matched anywhere in the first media
                                                                        // file's URL. When it is found, only the first
                                                                        // adParameters entry is parsed, through
                                                                        // parseWrapperAd, which yields an INVENTORY ad
                                                                        // carrying nothing but an error tracking URL.
                                                                        if (url.contains("spot_selector")) {
                                                                            // this is actually a spot selector. Recursively parse.
                                                                            JSONArray parameters = getAdParameters(linear);
                                                                            if (parameters != null) {
                                                                                JSONObject innerAd = JsonUtils.getObjectAt(parameters, 0, "Nonlinear ad has 0 valid inner ads.");
                                                                                if (innerAd != null)
                                                                                    parsedAd = parseWrapperAd(innerAd);
                                                                            }
                                                                        } else {
                                                                            // Any other URL means a single inner ad: after the
                                                                            // branches, entry 0 of adParameters is parsed with
                                                                            // parseAd.
                                                                            parseInnerAd = true;
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // no media files, parse the inner ads as a passback
                                                                JSONObject creativesJson = adInLine.optJSONObject("creatives");
                                                                // This re-reads the creatives array from the same
                                                                // inLine, so in practice it reaches the same first
                                                                // creative and linear object that led here.
                                                                if (creativesJson != null) {
                                                                    // get creatives
                                                                    creatives = JsonUtils.getArray(creativesJson, "creative", "Creative root has no creatives.");
                                                                    if (creatives != null) {
                                                                        if (creatives.length() == 0) {
                                                                            if (errorReporter != null) {
                                                                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Creatives list is empty.");
                                                                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                                            }
                                                                        } else {
                                                                            JSONObject creativeObj = JsonUtils.getObjectAt(creatives, 0, "Creatives list contains invalid value.");
                                                                            if (creativeObj != null) {
                                                                                linear = creativeObj.optJSONObject("linear");
                                                                                if (linear != null) {
                                                                                    // The parameters come from that linear object. Null
                                                                                    // means no passback is built and the entry gets no
                                                                                    // ad.
                                                                                    JSONArray parameters = getAdParameters(linear);
                                                                                    if (parameters != null) {
                                                                                        // Unlike the single-inner-ad paths, every
                                                                                        // adParameters entry is parsed here and collected as
                                                                                        // a sub-ad of one passback Ad.
                                                                                        List<Ad> innerAds = new ArrayList<>();
                                                                                        // Sums only the durations of inner ads parsed with
                                                                                        // parseAd; the result caps the passback duration
                                                                                        // further down.
                                                                                        float totalDuration = 0;

                                                                                        boolean hasNoFillAd = false;
                                                                                        boolean isMalformedWrapper = false;
                                                                                        boolean hasInvalidInnerAd = false;
                                                                                        // A null entry stops the loop and cancels the
                                                                                        // passback. An entry with neither inLine nor wrapper
                                                                                        // is skipped. An entry without a creatives object
                                                                                        // becomes a no-fill through parseInlineAd, and every
                                                                                        // other entry goes through parseAd.
                                                                                        for (int l = 0; l < parameters.length(); l++) {
                                                                                            JSONObject innerAdObj = JsonUtils.getObjectAt(parameters, l, "Inner ad list has invalid data.");
                                                                                            if (innerAdObj == null) {
                                                                                                hasInvalidInnerAd = true;
                                                                                                break;
                                                                                            }

                                                                                            // check for inLine
                                                                                            JSONObject inlineJson = innerAdObj.optJSONObject("inLine");
                                                                                            isMalformedWrapper = false;
                                                                                            if (inlineJson == null) {
                                                                                                // check for wrapper
                                                                                                inlineJson = JsonUtils.getObject(innerAdObj, "wrapper", "Inner ad has neither inline nor wrapper.");
                                                                                                if (inlineJson != null) {
                                                                                                    // A wrapper entry is still parsed.
                                                                                                    // hasNoInlineCreatives checks the wrapper object's
                                                                                                    // own creatives, and parseAd accepts the object
                                                                                                    // because it has a wrapper key.
                                                                                                    isMalformedWrapper = true;
                                                                                                }
                                                                                            }

                                                                                            if (inlineJson == null) {
                                                                                                continue;
                                                                                            }

                                                                                            Ad innerAd = null;
                                                                                            if (hasNoInlineCreatives(inlineJson)) {
                                                                                                // this is a no-fill
                                                                                                innerAd = parseInlineAd(inlineJson);
                                                                                            } else {
                                                                                                innerAd = parseAd(innerAdObj);
                                                                                                if (innerAd != null) {
                                                                                                    // For ads with a known format, innerAd.duration is
                                                                                                    // the value parseAdAttributes read from that inner
                                                                                                    // ad's own adInfo timeout, not a media duration.
                                                                                                    totalDuration += innerAd.duration;
                                                                                                }
                                                                                            }

                                                                                            // add inner ad
                                                                                            if (innerAd != null) {
                                                                                                if (!innerAd.ready) {
                                                                                                    hasNoFillAd = true;
                                                                                                }
                                                                                                // loadCount is the 1-based position in the
                                                                                                // adParameters array, not in innerAds. For example,
                                                                                                // with entries 0 and 2 kept and entry 1 skipped, the
                                                                                                // two sub-ads get loadCount 1 and 3.
                                                                                                innerAd.loadCount = l + 1;
                                                                                                innerAds.add(innerAd);
                                                                                            }
                                                                                        }

                                                                                        // When hasInvalidInnerAd is set, parsedAd stays null
                                                                                        // and the slot gets nothing from this ad. Otherwise
                                                                                        // the wrapper check runs before any passback object
                                                                                        // is built.
                                                                                        if (!hasInvalidInnerAd) {
                                                                                            if (isMalformedWrapper) {
                                                                                                throw new SessionException(AdError.ErrorCodes.CODE_14, "Invalid passback structure.");
                                                                                            }

                                                                                            // create passback ad
                                                                                            parsedAd = new Ad();
                                                                                            parsedAd.subAds = innerAds;
                                                                                            // A single inner ad with ready false marks the whole
                                                                                            // passback the same way.
                                                                                            parsedAd.ready = !hasNoFillAd;

                                                                                            // parse ad attributes
                                                                                            JSONObject adInfoJson = getAdInfo(adInLine);
                                                                                            // adInfo is read from the outer inLine, not from any
                                                                                            // inner ad. Without it the passback is discarded
                                                                                            // even though its sub-ads parsed.
                                                                                            if (adInfoJson == null) {
                                                                                                parsedAd = null;
                                                                                            } else {
                                                                                                parseAdAttributes(parsedAd, adInfoJson);
                                                                                                // Caps the value parseAdAttributes read from
                                                                                                // "timeout" at the summed duration of the inner ads,
                                                                                                // e.g. inner 15 and 20 with a timeout of 30 gives 30, and
                                                                                                // with a timeout of 60 gives 35. No-fill inner ads
                                                                                                // add nothing to the sum.
                                                                                                parsedAd.duration = Math.min(totalDuration, parsedAd.duration);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Shared last step for the non-linear path and the
                                                    // single-linear path. Only entry 0 of adParameters
                                                    // is used, through parseAd: a wrapper there yields a
                                                    // wrapper ad, and a missing or unknown format falls
                                                    // back to parseWrapperAd.
                                                    if (parseInnerAd) {
                                                        JSONArray parameters = getAdParameters(linear);
                                                        if (parameters != null) {
                                                            JSONObject innerAd = JsonUtils.getObjectAt(parameters, 0, "Ad has 0 valid inner ads.");
                                                            if (innerAd != null)
                                                                parsedAd = parseAd(innerAd);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (errorReporter != null) {
                                                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Creatives list is empty.");
                                                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                }
                                            }
                                        }
                                    }

                                    // The parent ad and all of its sub-ads point to this slot's
                                    // single SessionState instance, the same object whose actions
                                    // list receives the parsed ads below.
                                    if (parsedAd != null) {
                                        // set tracking data
                                        parsedAd.state = sessionState;
                                        List<Ad> children = parsedAd.subAds;
                                        if (children != null) {
                                            for (Ad childAd : children) {
                                                childAd.state = sessionState;
                                            }
                                        }

                                        // add the ad
                                        parsedAds.add(parsedAd);
                                    }
                                }
                            }

                            // A slot survives only with at least one parsed ad. Otherwise its
                            // SessionState is thrown away, including the tracking events already
                            // read into it.
                            if (!parsedAds.isEmpty()) {
                                sessionState.actions = parsedAds;
                            } else {
                                sessionState = null;
                            }
                            if (sessionState != null) {
                                // The back-references, slot to break here and break to response as
                                // pod further down, are set only on objects that are kept.
                                sessionState.adBreak = adBreak;
                                sessionStates.add(sessionState);
                            }
                        }
                    }

                    // Conditions are attached only at this point, once the break is known to have
                    // slots. A break with conditions but no usable slot is dropped.
                    if (!sessionStates.isEmpty()) {
                        adBreak.conditions = conditions;
                        adBreak.ads = sessionStates;
                    } else {
                        adBreak = null;
                    }
                } else {
                    adBreak = null;
                }
            } else {
                // we don't support an insertion point without conditions
                adBreak = null;
            }

            if (adBreak != null) {
                adBreak.pod = response;
                adBreaks.add(adBreak);
            }
        }

        // Reached when every insertion point was dropped for missing conditions, bad conditions or
        // empty slots. The code is CODE_13, as for a missing tid.
        if (adBreaks.isEmpty()) {
            throw new SessionException(AdError.ErrorCodes.CODE_13, "Session has no supported insertion points.");
        }

        // The break list keeps the JSON order of the kept insertion points.
        response.creatives = adBreaks;
        return response;
    }

    /**
     * Reads adParameters.value, a string that itself holds JSON, parses it, and returns its "ad"
     * array of inner ad objects. It returns null when the root, the value, valid JSON or the ad
     * key is missing, and after a warning when the array is empty. A non-null result therefore
     * always has at least one entry, which callers rely on when they read entry 0.
     */
    public final JSONArray getAdParameters(JSONObject ad) {
        // get ad parameters
        JSONObject parametersJson = JsonUtils.getObject(ad, "adParameters", "Linear/nonlinear has no adParameters.");
        if (parametersJson == null) {
            return null;
        }

        // get value html
        String parametersHtml = JsonUtils.getString(parametersJson, "value", "adParameters has no value.");
        if (parametersHtml == null) {
            return null;
        }

        // try to parse as JSON
        JSONObject parametersObj = null;
        try {
            // The value must parse as a JSON object such as {"ad":[...]}; a top-level array or
            // plain HTML fails here with a warning.
            parametersObj = new JSONObject(parametersHtml);
        } catch (JSONException e) {
            if (errorReporter != null) {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "adParameters value contains malformed JSON.");
                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
            }
            return null;
        }

        // get ads
        JSONArray alternatives = JsonUtils.getArray(parametersObj, "ad", "adParameters have no ad list.");
        if (alternatives == null) {
            return null;
        }

        // test if alternatives array empty
        if (alternatives.length() == 0) {
            if (errorReporter != null) {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "adParameters ad list is empty.");
                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
            }
            return null;
        }

        return alternatives;
    }

    /**
     * Adds each tracking entry to the trackable's state; entries need both an event name and a
     * valid URL. CUSTOM events are kept under their own name via addCustomUrl, known events via addUrl.
     */
    public final void parseTrackingEvents(JSONObject parent, Trackable trackable) {
        // Both the trackingEvents root and its tracking list are optional. When either is absent
        // nothing is added and the trackable is left as it was.
        JSONObject json = JsonUtils.getObject(parent, "trackingEvents", "Trackable has no tracking events root.");
        if (json != null) {
            JSONArray alternatives = JsonUtils.getArray(json, "tracking", "Trackable events root has no tracking event list.");
            if (alternatives != null) {
                for (int i = 0; i < alternatives.length(); i++) {
                    JSONObject alternative = JsonUtils.getObjectAt(alternatives, i, "Trackable tracking events list contains invalid value.");
                    String event = JsonUtils.getString(alternative, "event", "Tracking event has no event name.");
                    String urlStr = JsonUtils.getString(alternative, "value", "Tracking event has no URL.");

                    URL url = null;
                    // The URL is built only when a value is present. The event name is checked
                    // only after URL parsing, so a bad URL with no event name produces the warning
                    // text "null event has malformed tracking URL.".
                    if (urlStr != null) {
                        try {
                            url = new URL(urlStr);
                        } catch (MalformedURLException ex) {
                            if (errorReporter != null) {
                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT,
                                        AdError.ErrorCodes.CODE_14,
                                        String.format("%s event has malformed tracking URL.", event));
                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                            }
                        }

                        if (url != null && event != null) {
                            // add URL as an alternative
                            TrackingEvent e = JsonUtils.parseTrackingEvent(event);
                            if (e == TrackingEvent.custom) {
                                trackable.getState().addCustomUrl(event, url, true);
                            } else {
                                trackable.getState().addUrl(e, url, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when creatives is absent or is not a JSON object, e.g. an array; an empty
     * object {} counts as having creatives. parseSession uses this to route to the no-fill path.
     */
    public final boolean hasNoInlineCreatives(JSONObject inlineJson) {
        JSONObject creativesJson = inlineJson.optJSONObject("creatives");
        return creativesJson == null;
    }

    /**
     * Returns the inline error value as a URL, or null after a warning when the URL cannot be
     * built. parseWrapperAd and parseAd both reject the whole ad on null, so an error URL is
     * required wherever it is read.
     */
    public final URL parseErrorUrl(JSONObject inlineJson) {
        try {
            String errorUrl = JsonUtils.getString(inlineJson, "error", "Inline error tracking has no value.");
            return new URL(errorUrl);
        } catch (MalformedURLException e) {
            if (errorReporter != null) {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Inline error tracking contains malformed URL.");
                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
            }
            return null;
        }
    }

    /**
     * Builds a minimal INVENTORY ad from an inLine or wrapper object and records only its error
     * URL; no id, title, creatives or adInfo are read. parseAd falls back to it for a missing or
     * unknown format, and parseSession uses it for spot selectors.
     */
    public final Ad parseWrapperAd(JSONObject wrapperAd) {
        // create ad
        Ad ad = new Ad();
        ad.type = Ad.AdType.INVENTORY;

        // inLine wins when both keys exist; wrapper is the fallback.
        JSONObject adInLine = wrapperAd.optJSONObject("inLine");
        if (adInLine == null) {
            adInLine = JsonUtils.getObject(wrapperAd, "wrapper", "Unsupported ad is neither inLine nor wrapper.");
            if (adInLine == null) {
                return null;
            }
        }

        // parse "Error" tracking URL
        URL errorUrl = parseErrorUrl(adInLine);
        if (errorUrl == null) {
            return null;
        }
        ad.trackingState.addUrl(TrackingEvent.error, errorUrl, true);
        return ad;
    }

    /**
     * Collects impression URLs from an impression array whose entries are either objects with a
     * value or plain strings. The result is never null: absent or empty arrays give an empty list,
     * and entries that fail contribute no URL. Every caller treats an empty result as grounds to
     * reject the ad.
     */
    public final List<URL> parseImpressions(JSONObject inline) {
        // get impressions
        JSONArray impressions = JsonUtils.getArray(inline, "impression", "Inline has no impression list.");
        if (impressions == null) {
            return new ArrayList<>();
        }

        // check if impressions array empty
        if (impressions.length() == 0) {
            if (errorReporter != null) {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Inline impression list is empty.");
                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
            }
            return new ArrayList<>();
        }

        // parse impressions
        List<URL> urls = new ArrayList<>();
        for (int i = 0; i < impressions.length(); i++) {
            // optJSONObject yields null for a string entry, which sends that entry to the string
            // branch below.
            JSONObject obj = impressions.optJSONObject(i);
            String urlStr = null;
            if (obj != null) {
                // get value
                urlStr = JsonUtils.getString(obj, "value", "Inline impression list item has no value.");
            } else {
                // try to parse as URL string
                try {
                    // If this read fails, the warning goes through JsonUtils.errorReporter rather
                    // than this parser's field, and urlStr stays null.
                    urlStr = impressions.getString(i);
                } catch (JSONException e) {
                    if (JsonUtils.errorReporter != null) {
                        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Inline impression list contains invalid value.");
                        JsonUtils.errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                    }
                }
            }

            // parse URL
            try {
                // Each entry is parsed on its own, so one malformed impression drops only itself.
                // Its warning carries the exception message rather than a fixed text.
                URL url = new URL(urlStr);
                urls.add(url);
            } catch (MalformedURLException e) {
                if (errorReporter != null) {
                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, e.getMessage());
                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                }
            }
        }
        return urls;
    }

    /**
     * Parses one full ad object, inline or wrapper, into an Ad with impressions, an error URL,
     * creatives and adInfo attributes. It returns null when the id, the wrapper URL, adInfo,
     * impressions, the error URL or the creatives root is missing. For inline ads it also returns
     * null when no non-companion creative survives. A missing or unrecognised format skips all of
     * that and returns parseWrapperAd(adJson) instead.
     */
    public final Ad parseAd(JSONObject adJson) {
        // create ad
        Ad ad = new Ad();

        // get id
        ad.id = JsonUtils.getString(adJson, "id", "Ad has no id.");
        // Without an id nothing else is read and the ad is rejected, whether it is inline or a
        // wrapper.
        if (ad.id == null) {
            return null;
        }

        // calculate if wrapper
        boolean isWrapper = false;
        JSONObject adInLine = adJson.optJSONObject("inLine");
        // A wrapper needs a parsable vastadTagURI, which becomes redirectUrl. isWrapper then
        // relaxes the linear checks below and leaves ready untouched at the end.
        if (adInLine == null) {
            // create wrapper ad
            adInLine = JsonUtils.getObject(adJson, "wrapper", "Ad is neither inline nor wrapper.");
            if (adInLine == null) {
                return null;
            }

            // get VAST URI
            String url = JsonUtils.getString(adInLine, "vastadTagURI", "Wrapper has no VAST URL.");
            if (url == null) {
                return null;
            }

            // parse VAST URI
            URL uri = null;
            try {
                uri = new URL(url);
            } catch (MalformedURLException e) {
                if (errorReporter != null) {
                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Wrapper has malformed VAST URL.");
                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                }
                return null;
            }

            // create ad
            ad.redirectUrl = uri;

            // set wrapper
            isWrapper = true;
        }

        // get title
        ad.title = adInLine.optString("adTitle");

        // get ad info
        JSONObject adInfoJson = getAdInfo(adInLine);
        // adInfo is required for both inline and wrapper ads, because the format, the attributes
        // and the companion zones all come from it.
        if (adInfoJson == null) {
            return null;
        }

        // get type
        String type = JsonUtils.getString(adInfoJson, "format", "adInfo has no format.");
        Ad.AdType adType = null;
        if (type == null)
            adType = null;
        else {
            // Format strings map one-to-one onto AdType, and any other string gives UNKNOWN. Both
            // UNKNOWN and a missing format route to parseWrapperAd at the end of the method.
            switch (type) {
                case "spot_standard":
                    adType = Ad.AdType.STANDARD_SPOT;
                    break;
                case "overlay_standard":
                    adType = Ad.AdType.STANDARD_OVERLAY;
                    break;
                case "overlay_video":
                    adType = Ad.AdType.VIDEO_OVERLAY;
                    break;
                case "overlay_imageset":
                    adType = Ad.AdType.IMAGESET_OVERLAY;
                    break;
                case "splash_standard":
                    adType = Ad.AdType.STANDARD_SPLASH;
                    break;
                case "overlay_splash":
                    adType = Ad.AdType.SPLASH_OVERLAY;
                    break;
                case "inventory":
                    adType = Ad.AdType.INVENTORY;
                    break;
                default:
                    adType = Ad.AdType.UNKNOWN;
                    break;
            }
        }

        ad.type = adType;
        if (adType != null && adType != Ad.AdType.UNKNOWN) {
            // get impressions
            List<URL> impressions = parseImpressions(adInLine);
            // A known-format ad needs at least one impression URL, and every one found is
            // registered under adImpression.
            if (impressions.size() == 0) {
                return null;
            }

            // add impressions
            for (URL url : impressions) {
                ad.trackingState.addUrl(TrackingEvent.adImpression, url, true);
            }

            // parse error URL
            URL urL = parseErrorUrl(adInLine);
            // The error URL is required here as well, exactly as in parseWrapperAd.
            if (urL == null) {
                return null;
            }
            ad.trackingState.addUrl(TrackingEvent.error, urL, true);

            // get creatives
            JSONObject creativesObj = JsonUtils.getObject(adInLine, "creatives", "Inline/wrapper has no no creatives.");
            // The creatives object is required, but its creative array may be missing. In that
            // case no creative is parsed: an inline ad is then rejected at the asset check further
            // down, while a wrapper survives.
            if (creativesObj == null) {
                return null;
            }

            JSONArray creatives = JsonUtils.getArray(creativesObj, "creative", "Inline/wrapper creative list is empty.");
            // Creatives are handled in array order, and each can add several objects: one
            // MediaConfig, one creative per nonLinear element, or one AdCreative per companion.
            if (creatives != null) {
                for (int i = 0; i < creatives.length(); i++) {
                    JSONObject creative = JsonUtils.getObjectAt(creatives, i, "Inline/wrapper creative list contains invalid value.");
                    if (creative == null) {
                        continue;
                    }

                    // parse creative properties
                    String identifier = creative.optString("id");
                    if (identifier == null) {
                        identifier = "";
                    }

                    // pick one linear/nonlinear creative
                    List creativeList = new ArrayList();
                    // Only one branch runs per creative, chosen in the order linear, nonLinearAds,
                    // companionAds. A creative carrying both linear and companionAds yields only
                    // the linear config.
                    JSONObject linearJson = creative.optJSONObject("linear");
                    JSONObject nonLinearAdsJson = creative.optJSONObject("nonLinearAds");
                    JSONObject companionAdsJson = creative.optJSONObject("companionAds");

                    if (linearJson != null) {
                        // parse media files
                        List<MediaFile2> mediaFiles = new ArrayList<>();
                        // For wrappers none of the validation below runs, so a wrapper's linear
                        // becomes a MediaConfig with duration 0 and no media files.
                        float duration = 0;
                        MediaConfig c = null;
                        // isValidLinear starts true and is cleared by any failed requirement.
                        // Later checks still run after it is cleared, so a NaN duration does not
                        // stop the media-file warnings.
                        boolean isValidLinear = true;

                        if (!isWrapper) {
                            // parse duration
                            String durationStr = JsonUtils.getString(linearJson, "duration", "Linear creative has no duration.");
                            if (durationStr == null) {
                                isValidLinear = false;
                            } else {
                                duration = JsonUtils.parseFloat(durationStr);
                                if (Float.valueOf(duration).isNaN()) {
                                    if (errorReporter != null) {
                                        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Linear creative has invalid duration.");
                                        errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                    }
                                    isValidLinear = false;
                                }

                                // get media files
                                JSONObject mediaFilesJson = JsonUtils.getObject(linearJson, "mediaFiles", "Linear creative has no media files root.");
                                if (mediaFilesJson == null) {
                                    isValidLinear = false;
                                } else {
                                    JSONArray files = JsonUtils.getArray(mediaFilesJson, "mediaFile", "Linear creative has no media files list.");
                                    if (files == null) {
                                        isValidLinear = false;
                                    } else {
                                        // parse each media file
                                        for (int j = 0; j < files.length(); j++) {
                                            JSONObject fileJson = JsonUtils.getObjectAt(files, j, "Linear creative media files list contains invalid value.");
                                            if (fileJson == null) {
                                                continue;
                                            }

                                            // create a media file
                                            MediaFile2 file = new MediaFile2();

                                            // set dimensions and bitrate
                                            file.setWidth(JsonUtils.getInt(fileJson, "width", "Media file has no width."));
                                            // Integer.MIN_VALUE is treated as getInt's failure
                                            // result for width, height and bitrate. Any failed
                                            // field drops just this file, not the whole linear.
                                            if (file.getWidth() == Integer.MIN_VALUE) {
                                                file = null;
                                            } else {
                                                file.setHeight(JsonUtils.getInt(fileJson, "height", "Media file has no height."));
                                                if (file.getHeight() == Integer.MIN_VALUE) {
                                                    file = null;
                                                } else {
                                                    file.setBitrate(JsonUtils.getInt(fileJson, "bitrate", "Media file has no bitrate."));
                                                    if (file.getBitrate() == Integer.MIN_VALUE) {
                                                        file = null;
                                                    } else {
                                                        String deliveryType = JsonUtils.getString(fileJson, "delivery", "Media file has no delivery method.");
                                                        if (deliveryType == null) {
                                                            file = null;
                                                        } else {
                                                            // Delivery matching is case-sensitive: only
                                                            // "progressive" and "streaming" pass, and
                                                            // "Progressive" drops the file after a warning.
                                                            switch (deliveryType) {
                                                                case "progressive":
                                                                    file.setDeliveryType(MediaFile2.DeliveryType.PROGRESSIVE);
                                                                    break;
                                                                case "streaming":
                                                                    file.setDeliveryType(MediaFile2.DeliveryType.STREAMING);
                                                                    break;
                                                                default:
                                                                    if (errorReporter != null) {
                                                                        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Media file has invalid delivery method.");
                                                                        errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                                    }
                                                                    file = null;
                                                                    break;
                                                            }

                                                            if (file != null) {
                                                                String url = JsonUtils.getString(fileJson, "value", "Media file has no URL.");
                                                                if (url == null) {
                                                                    file = null;
                                                                } else {
                                                                    try {
                                                                        // The media location is parsed as a java.net.URI
                                                                        // rather than a URL, so a value with a scheme that
                                                                        // has no URL handler passes as long as its syntax is
                                                                        // valid. A syntax error drops the file with a
                                                                        // warning.
                                                                        file.setUri(new URI(url));
                                                                    } catch (URISyntaxException e) {
                                                                        if (errorReporter != null) {
                                                                            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Media file has malformed URL.");
                                                                            errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                                                        }
                                                                        file = null;
                                                                        continue;
                                                                    }

                                                                    // The MIME type is the last requirement; a file
                                                                    // missing only its type is still dropped.
                                                                    file.setMimeType(JsonUtils.getString(fileJson, "type", "Media file has no MIME-type."));
                                                                    if (file.getMimeType() == null) {
                                                                        file = null;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // add media file
                                            if (file != null) {
                                                mediaFiles.add(file);
                                            }
                                        }

                                        // Files are checked one by one, so a single valid file
                                        // among many is enough. Zero valid files invalidate the
                                        // linear even when the duration was fine.
                                        if (mediaFiles.size() == 0) {
                                            if (errorReporter != null) {
                                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Linear creative has no media file.");
                                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                            }
                                            isValidLinear = false;
                                        }
                                    }
                                }
                            }
                        }

                        // Clickthrough and click tracking are read only for valid linears. A
                        // wrapper's linear always reaches this point, so it gets click tracking
                        // but never a clickthrough URL.
                        if (isValidLinear) {
                            // get clickthrough, wrapper ads won't have clickthrough URLs
                            JSONObject videoClicksJson = linearJson.optJSONObject("videoClicks");
                            URL clickthroughUrl = null;
                            if (videoClicksJson != null && !isWrapper) {
                                try {
                                    JSONObject json = JsonUtils.getObject(videoClicksJson, "clickThrough", "Linear creative has no clickthrough.");
                                    if (json != null) {
                                        String clickthroughStr = JsonUtils.getString(json, "value", "Linear creative has no clickthrough URL.");
                                        clickthroughUrl = new URL(clickthroughStr);
                                    }
                                } catch (MalformedURLException ex) {
                                    if (errorReporter != null) {
                                        AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, ex.getMessage());
                                        errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                    }
                                }
                            }

                            // The config receives the validated files and the duration; the
                            // clickthrough is optional.
                            c = new MediaConfig();
                            c.mediaFiles = mediaFiles;
                            c.duration = duration;
                            if (clickthroughUrl != null) {
                                c.clickThroughUrl = clickthroughUrl;
                            }

                            // parse click tracking events
                            if (videoClicksJson != null) {
                                // Each click-tracking URL is registered under creativeClickThrough
                                // on the MediaConfig's own trackingState, not on the ad. Entries
                                // with no value or a malformed URL are skipped one at a time.
                                JSONArray clickTracking = JsonUtils.getArray(videoClicksJson, "clickTracking", "Linear creative has no click tracking.");
                                if (clickTracking != null) {
                                    for (int j = 0; j < clickTracking.length(); j++) {
                                        JSONObject clickEvent = JsonUtils.getObjectAt(clickTracking, j, "Click tracking list contains invalid value.");
                                        if (clickEvent == null) {
                                            continue;
                                        }

                                        // get URL
                                        URL clickTrackingUrl = null;
                                        String clickTrackingStr = JsonUtils.getString(clickEvent, "value", "Click tracking item has no URL.");
                                        if (clickTrackingStr == null) {
                                            continue;
                                        }

                                        try {
                                            clickTrackingUrl = new URL(clickTrackingStr);
                                        } catch (MalformedURLException ex) {
                                            if (errorReporter != null) {
                                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Could not parse click tracking URL: " + clickTrackingStr);
                                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                            }
                                            continue;
                                        }

                                        c.trackingState.addUrl(TrackingEvent.creativeClickThrough, clickTrackingUrl, true);
                                    }
                                }
                            }
                        }

                        // c is non-null only for a valid linear, so an invalid linear adds nothing
                        // for this creative. sequence defaults to 0 when absent.
                        if (c != null) {
                            parseTrackingEvents(linearJson, c);
                            c.creativeId = identifier;
                            c.sequence = creative.optInt("sequence", 0);
                            creativeList.add(c);
                        }
                    } else if (nonLinearAdsJson != null) {
                        // parse each non-linear
                        try {
                            // A missing or non-array nonLinear key, or an element that is not an
                            // object, throws JSONException. Creatives already added for earlier
                            // elements stay in creativeList; only the remaining elements are lost,
                            // with one warning.
                            JSONArray array = nonLinearAdsJson.getJSONArray("nonLinear");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject nonLinearJson = array.getJSONObject(j);
                                TrackableCreative c = parseNonLinearCreative(nonLinearJson);
                                if (c != null) {
                                    // Tracking events come from the nonLinearAds container, so
                                    // every nonLinear element of one creative receives the same
                                    // container-level URLs, while click tracking is read per
                                    // element.
                                    parseTrackingEvents(nonLinearAdsJson, c);
                                    parseNonLinearClickTracking(nonLinearJson, c);
                                    c.creativeId = identifier;
                                    c.sequence = creative.optInt("sequence", 0);
                                    creativeList.add(c);
                                }
                            }
                        } catch (JSONException e) {
                            if (errorReporter != null) {
                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, e.getMessage());
                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                            }
                        }
                    } else if (companionAdsJson != null) {
                        // parse each companion
                        try {
                            // An empty companion array warns, and the continue below moves on to
                            // the next creative rather than the next companion.
                            JSONArray array = companionAdsJson.getJSONArray("companion");
                            if (array.length() == 0) {
                                if (errorReporter != null) {
                                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Creative has empty companion array.");
                                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                }
                                continue;
                            }

                            for (int j = 0; j < array.length(); j++) {
                                JSONObject companionJson = array.getJSONObject(j);
                                // id defaults to an empty string when the key is absent. When the
                                // key is present but getString yields null, the companion is
                                // dropped below.
                                String companionId = "";
                                if (companionJson.has("id")) {
                                    companionId = JsonUtils.getString(companionJson, "id", "companionJSon has no id");
                                }

                                AdCreative companion = null;
                                // Both height and width must be present and numeric; a companion
                                // missing either one is dropped silently at this point.
                                if (JsonUtils.getInt(companionJson, "height", "companionJSon has no height") != Integer.MIN_VALUE
                                        && JsonUtils.getInt(companionJson, "width", "companionJSon has no width") != Integer.MIN_VALUE) {
                                    companion = new AdCreative();
                                    if (companionId != null) {
                                        companion.companionId = companionId;
                                        // Companions read resources with isNonlinear false, so a
                                        // static resource takes its click-through from
                                        // companionClickThrough.
                                        List resources = parseResources(companionJson, false);
                                        companion.resources = resources;
                                    } else {
                                        companion = null;
                                    }
                                }

                                if (companion != null) {
                                    // Companion creatives read their own tracking events, unlike
                                    // non-linears, which read theirs from the container.
                                    parseTrackingEvents(companionJson, companion);
                                    companion.creativeId = identifier;
                                    companion.sequence = creative.optInt("sequence", 0);
                                    creativeList.add(companion);
                                }
                            }
                        } catch (JSONException e) {
                            if (errorReporter != null) {
                                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, e.getMessage());
                                errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                            }
                        }
                    } else {
                        if (errorReporter != null) {
                            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "Creative has unknown type.");
                            errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                        }
                        creativeList = new ArrayList();
                    }

                    // Second pass over what was just built. MediaConfig objects get skip and
                    // replay settings, AdCreative objects get their zone, and every object gets
                    // this ad as owner.
                    for (Object object : creativeList) {
                        // companions are only attached through their zone
                        boolean isCompanion = false;
                        // All of these settings come from the ad-level adInfo, so every linear
                        // creative in one ad gets the same skip offset, skip reset, lastCompletion
                        // and replay policy.
                        if (object instanceof MediaConfig) {
                            MediaConfig c = (MediaConfig) object;
                            // lastCompletion falls back to lastImpression and then to 0; for
                            // example, adInfo with only lastImpression 5000 gives 5000. skipReset
                            // defaults to 0.
                            c.lastCompletion = adInfoJson.optLong("lastCompletion", adInfoJson.optLong("lastImpression", 0));
                            c.skipReset = JsonUtils.parseFloat(adInfoJson.optString("skipReset", "0"));

                            // parse attribute skipOffset or skipoffset
                            String skipOffset = adInfoJson.optString("skipoffset", null);
                            // The lower-case key wins when both exist. When neither exists, the
                            // "0%" default sends control through the percent branch, giving
                            // skipOffset 0 with skipOffsetIsPercent true.
                            if (skipOffset == null) {
                                skipOffset = adInfoJson.optString("skipOffset", "0%");
                            }

                            // test if % or not
                            if (skipOffset.endsWith("%")) {
                                // Percent form, e.g. "25%" gives skipOffset 25 with skipOffsetIsPercent
                                // true; "5" gives skipOffset 5 with it false. Anything unparsable
                                // becomes 0.
                                c.skipOffsetIsPercent = true;
                                try {
                                    c.skipOffset = Float.parseFloat(skipOffset.replace("%", ""));
                                } catch (NumberFormatException e) {
                                    c.skipOffset = 0;
                                }
                            } else {
                                // not %, try to parse as seconds
                                c.skipOffset = JsonUtils.parseFloat(skipOffset);
                                // A NaN seconds value falls back to 0, the same value an
                                // unparsable percent gets.
                                if (Float.isNaN(c.skipOffset)) {
                                    c.skipOffset = 0;
                                }
                            }

                            MediaConfig.ReplayPolicy showSkipButton = null;
                            // optString returns an empty string for a missing key, so an absent
                            // showSkipButton reaches the default case, warns with an empty mode
                            // name and leaves replayPolicy null. Note that
                            // "after_first_impression" maps to AFTER_FIRST_COMPLETION.
                            String skipButton = adInfoJson.optString("showSkipButton");
                            if (skipButton != null) {
                                switch (skipButton) {
                                    case "after_first_impression":
                                        showSkipButton = MediaConfig.ReplayPolicy.AFTER_FIRST_COMPLETION;
                                        break;
                                    case "always":
                                        showSkipButton = MediaConfig.ReplayPolicy.ALWAYS;
                                        break;
                                    case "never":
                                        showSkipButton = MediaConfig.ReplayPolicy.NEVER;
                                        break;
                                    default:
                                        if (errorReporter != null) {
                                            AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, String.format("Linear creative has unknown skip button mode '%s'.", skipButton));
                                            errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                        }
                                        showSkipButton = null;
                                        break;
                                }
                            }
                            c.replayPolicy = showSkipButton;
                        } else if (object instanceof AdCreative) {
                            // isCompanion keeps the object out of ad.creatives even when no zone
                            // match attaches it, so an unmatched companion ends up in neither
                            // list.
                            isCompanion = true;
                            AdCreative c = (AdCreative) object;
                            // find this companion in the ad info
                            try {
                                // A companion is attached only when adInfo lists an entry with the
                                // same id and a non-empty zone; it then goes to ad.insertionPoints, and the
                                // first match ends the search.
                                JSONArray array = adInfoJson.getJSONObject("companions").getJSONArray("companion");
                                // An empty companions array attaches nothing and warns nothing. A
                                // missing companions object or list throws, which produces one
                                // warning for each companion creative of the ad.
                                if (array.length() != 0) {
                                    String id = null;
                                    for (int j = 0; j < array.length(); j++) {
                                        if (array.getJSONObject(j).has("id")) {
                                            id = JsonUtils.getString(array.getJSONObject(j), "id", "companionAdInfo has no identifier");
                                        }
                                        if (c.companionId.equals(id)) {
                                            // customaid is copied as soon as the ids match, even
                                            // when that entry has no zone and the companion is
                                            // therefore not attached.
                                            if (array.getJSONObject(j).has("customaid")) {
                                                String customaid = JsonUtils.getString(array.getJSONObject(j), "customaid", "companionAdInfo has no customaid");
                                                if (customaid != null) {
                                                    c.customAid = customaid;
                                                }
                                            }
                                            if (array.getJSONObject(j).has("zone")) {
                                                String zone = JsonUtils.getString(array.getJSONObject(j), "zone", "companionAdInfo has no zone");
                                                if (zone != null) {
                                                    c.zone = zone;
                                                    ad.insertionPoints.add(c);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // The exception ends the search for this companion only; the next
                                // companion creative searches the adInfo list again from the
                                // start.
                                if (errorReporter != null) {
                                    AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, e.getMessage());
                                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, error));
                                }
                            }
                        }

                        // The cast expects every list entry to be a TrackableCreative. Each one,
                        // companions included, receives ad as its owner.
                        TrackableCreative assetCreative = (TrackableCreative) object;
                        assetCreative.ad = ad;
                        // Companions never enter ad.creatives, so they do not count toward the asset check
                        // below.
                        if (!isCompanion) {
                            ad.creatives.add(assetCreative);
                        }
                    }
                }
            }

            // A wrapper is kept with no creatives at all, while an inline ad whose only creatives
            // are companions is rejected here.
            if (isWrapper == false) {
                // ad objects must have an asset
                if (ad.creatives.size() == 0) {
                    return null;
                }
            }

            // parse ad properties
            parseAdAttributes(ad, adInfoJson);

            // Attributes are applied before ready is forced to true, so for inline ads a
            // requestType of "lazy" does not survive. Wrappers keep whatever parseAdAttributes
            // left.
            if (isWrapper == false)
                ad.ready = true;

            return ad;
        }
        // Reached only for a missing or UNKNOWN format. The Ad built above, with its id, title and
        // redirect URL, is discarded, and adJson is reparsed into a minimal INVENTORY ad.
        return parseWrapperAd(adJson);
    }

    /**
     * Builds the no-fill INVENTORY ad used when an inLine has no creatives object. Only the
     * impression list is read, and it must yield at least one URL or the result is null. Each
     * impression URL is registered on trackingState under the error event.
     */
    public final Ad parseInlineAd(JSONObject inlineJson) {
        // create ad
        Ad ad = new Ad();
        ad.type = Ad.AdType.INVENTORY;

        // get impressions
        List<URL> impressions = parseImpressions(inlineJson);
        if (impressions.size() == 0) {
            return null;
        }

        // add impressions
        for (URL url : impressions) {
            ad.trackingState.addUrl(TrackingEvent.error, url, true);
        }
        return ad;
    }

    /**
     * Checks one nonLinear element and builds a NonLinearCreative holding its resources.
     * minSuggestedDuration is optional, but when present it must parse to a number, and height and
     * width must both be numeric. Only resources are set here; parseAd adds tracking, click
     * tracking, id and sequence afterwards.
     */
    public final TrackableCreative parseNonLinearCreative(JSONObject nonLinearJson) {
        float duration = 0;
        if (nonLinearJson.has("minSuggestedDuration")) {
            String str = JsonUtils.getString(nonLinearJson, "minSuggestedDuration", "nonLinear creative has no duration.");
            if (str == null) {
                return null;
            }

            duration = JsonUtils.parseFloat(str);
            if (Float.isNaN(duration)) {
                if (errorReporter != null) {
                    AdError e = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_14, "nonLinear creative has invalid duration.");
                    errorReporter.dispatch(new PulseEvent(PulseEvent.EventSource.AD, PulseEvent.EventType.WARNING, e));
                }
                return null;
            }
        }

        // check for dimensions
        if (JsonUtils.getInt(nonLinearJson, "height", "nonLinearJson has no height") == Integer.MIN_VALUE) {
            return null;
        }

        if (JsonUtils.getInt(nonLinearJson, "width", "nonLinearJson has no width") == Integer.MIN_VALUE) {
            return null;
        }

        NonLinearCreative adCreative = new NonLinearCreative();
        // isNonlinear true makes parseResources take a static resource's click-through from
        // nonLinearClickThrough.
        List resourceType = parseResources(nonLinearJson, true);
        adCreative.resources = resourceType;
        return adCreative;
    }
}

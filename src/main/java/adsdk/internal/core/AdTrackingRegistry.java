/*
 * Keeps two URL lists per event key: urls for primary entries and extraUrls for the rest, plus a
 * fired flag that isEventDone reads. Entries are created on the first add, and entries from other
 * registries are merged in by appending both lists. Lookups build a fresh EventKey each time, so
 * they depend on EventKey's equals and hashCode. Offset and custom keys go through addEntryUrl as
 * EventKey subtypes.
 */
package adsdk.internal.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Represents a registry of tracking events and URLs that can be fired for each event.
 */
public class AdTrackingRegistry {
    public final HashMap<EventKey, TrackingUrls> eventMap;

    public AdTrackingRegistry() {
        eventMap = new HashMap<EventKey, TrackingUrls>();
    }

    /**
     * Puts the numeric code in place of the literal or percent-encoded ERRORCODE macro, in the
     * error event's extraUrls only; a result that is not a valid URL keeps the original entry.
     */
    public void replaceErrorCode(com.velmenix.pulse.AdErrorType.VastErrorCode errorCode) {
        TrackingUrls errors = getEvent(TrackingEvent.error);
        if (errors != null) {
            for( int i = 0, count = errors.extraUrls.size(); i < count; i++) {
                URL url = errors.extraUrls.get(i);
                String urlReplace = url.toString().replaceAll("\\[ERRORCODE\\]|%5BERRORCODE%5D", String.valueOf(errorCode.code));
                try {
                    url = new URL(urlReplace);
                } catch (MalformedURLException ignored) {}
                errors.extraUrls.set(i,url);
            }
        }
    }

    public void copyEvent(AdTrackingRegistry from, TrackingEvent event) {
        EventKey key = new EventKey(event);
        mergeEntry(from,key,key);
    }

    public void copyEventTo(AdTrackingRegistry from, TrackingEvent sourceEvent, TrackingEvent targetEvent) {
        EventKey sourceKey = new EventKey(sourceEvent);
        EventKey targetKey = new EventKey(targetEvent);
        mergeEntry(from,sourceKey,targetKey);
    }

    public void addAll( AdTrackingRegistry from) {
        for (EventKey key : from.eventMap.keySet()) {
            mergeEntry(from,key,key);
        }
    }

    /**
     * Appends the source's lists to the target entry, creating that entry if needed; a missing
     * source key changes nothing, and the fired flag is not copied.
     */
    public void mergeEntry(AdTrackingRegistry from, EventKey sourceKey, EventKey targetKey) {
        TrackingUrls fromTrackingUrls = from.eventMap.get(sourceKey);
        if (fromTrackingUrls != null) {
            TrackingUrls thisTrackingUrls = eventMap.get(targetKey);
            if (thisTrackingUrls == null) {
                thisTrackingUrls = new TrackingUrls();
                eventMap.put(targetKey, thisTrackingUrls);
            }
            thisTrackingUrls.urls.addAll(fromTrackingUrls.urls);
            thisTrackingUrls.extraUrls.addAll(fromTrackingUrls.extraUrls);
        }
    }

    public void addUrl(TrackingEvent event, URL url, boolean primary) {
        addEntryUrl(new EventKey(event), url, primary);
    }

    public void addEntryUrl(EventKey key, URL url, boolean primary) {
        // A null URL adds nothing and creates no entry.
        if (url == null) return;
        TrackingUrls trackingUrls = eventMap.get(key);
        if (trackingUrls == null) {
            trackingUrls = new TrackingUrls();
            eventMap.put(key, trackingUrls);
        }
        if( primary ) trackingUrls.urls.add(url);
        else trackingUrls.extraUrls.add(url);
    }

    public void addOffsetUrl(float startOffset, OffsetEvent.OffsetType type, URL url, boolean primary) {
        addEntryUrl(new OffsetEvent(startOffset, type), url, primary);
    }

    public void addCustomUrl(String customEvent, URL url, boolean primary) {
        addEntryUrl(new CustomEventKey(customEvent), url, primary);
    }

    public TrackingUrls getEvent(TrackingEvent event) {
        return eventMap.get(new EventKey(event));
    }

    public boolean hasEvent(TrackingEvent event) {
        return eventMap.get(new EventKey(event)) != null;
    }

    public boolean isEventDone(TrackingEvent event) {
        TrackingUrls urls = eventMap.get(new EventKey(event));
        return urls != null && urls.fired;
    }

    /**
     * Empties only the primary urls; extraUrls and fired remain, and hasEvent still reports true.
     */
    public void clearEvent(TrackingEvent event) {
        TrackingUrls urls = eventMap.get(new EventKey(event));
        if (urls != null) {
            urls.urls.clear();
        }
    }

    /**
     * Unlike clearEvent, drops the whole entry, so hasEvent becomes false.
     */
    public void removeEvent(TrackingEvent event) {
        EventKey eventKey = new EventKey(event);
        eventMap.remove(eventKey);
    }
}

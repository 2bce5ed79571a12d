/*
 * Holds one parsed ad session response: its creatives, tracking registry, timing window and ids.
 * ContentAdSession stores it after each request and sends extension requests against it only while
 * valid is false.
 */
package adsdk.internal.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdResponse implements Trackable {
    public List<AdBreak2> creatives = new ArrayList<>();
    public final AdTrackingRegistry metadata = new AdTrackingRegistry();
    public boolean valid = false;
    public float skipOffset;
    public long endMillis;
    public long startMillis;
    public String adId;

    @Override
    public AdTrackingRegistry getState() {
        return this.metadata;
    }

    /**
     * Walks each creative, then each of its ads, then each of their actions, so the flat list
     * keeps that nesting order.
     */
    public List<com.velmenix.pulse.Ad> getAdList() {
        List<com.velmenix.pulse.Ad> result = new ArrayList<>();
        for (AdBreak2 creative : this.creatives) {
            Iterator<SessionState> sequences = creative.ads.iterator();
            while (sequences.hasNext()) {
                for (com.velmenix.pulse.Ad adContent : sequences.next().actions) {
                    result.add(adContent);
                }
            }
        }
        return result;
    }

    /**
     * Example: startMillis 1000 and endMillis 4000 give 3000.
     */
    public long getDurationMillis() {
        return this.endMillis - this.startMillis;
    }

    /**
     * The server's timestamp of the session response, its preload hint and the local time the
     * response was parsed.
     */
    public long timestamp;
    public int timeToPreloadNextAd;
    public long creationTime;
}

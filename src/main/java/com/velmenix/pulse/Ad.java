/*
 * Holds one ad's data (identity, type, timing, media files, pricing, creatives, insertion points
 * and companions) together with the flags that AdRequester reads and sets when it loads the ad or
 * requests a passback for it. Its tracking registry is created with the ad and is what getState
 * returns to Trackable callers.
 */
package com.velmenix.pulse;

import adsdk.internal.core.AdCreative;
import adsdk.internal.core.AdTrackingRegistry;
import adsdk.internal.core.SessionState;
import adsdk.internal.core.TrackingTarget;
import adsdk.internal.core.Trackable;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An advertisement containing one or more creatives, that can be tracked
 * and reported on.
 */
public class Ad implements Trackable {
    public enum AdType { UNKNOWN, INVENTORY, STANDARD_SPOT, STANDARD_OVERLAY, VIDEO_OVERLAY, IMAGESET_OVERLAY, SPLASH_OVERLAY, STANDARD_SPLASH }
    public enum AdVariant { VARIANT_NORMAL, VARIANT_SPONSOR }
    public String id;
    public String title, description;
    public String advertiser;
    public String creativeId;
    public StringPair adSystem = new StringPair();
    public String adSystemName;

    public AdType type;
    public AdVariant variant;
    public int sequence;

    public String clickThrough;
    public float duration;
    public String apiVersion;
    public boolean skippable;
    public boolean interactive;
    public boolean sponsored;

    public List<Ad> subAds;

    public boolean locked = false;

    public List<TrackingTarget> creatives = new ArrayList<TrackingTarget>();
    /**
     * Returns a read-only view over the live creatives list, so later changes made through the
     * public field, such as requestPassback clearing it, still show through the view.
     */
    public List<TrackingTarget> getCreatives() {
        return Collections.unmodifiableList(creatives);
    }

    public List<AdCreative> insertionPoints = new ArrayList<AdCreative>();

    public SessionState state;
    public float timeout = 4;
    public int loadCount = 1;
    /**
     * Starts as true, so requestAd on a freshly built Ad calls onSuccess at once and starts no
     * request.
     */
    public boolean ready = true;
    /**
     * A passback is available only when the ad is ready and has at least one sub-ad; a null list
     * and an empty list both count as none.
     */
    public boolean hasSubAds(){
        return (ready && subAds != null && !subAds.isEmpty());
    }
    public URL redirectUrl = null;

    public List<EventAdapter> listeners = new ArrayList<EventAdapter>();

    /**
     * Set while AdRequester has a request running for this ad. A second requestAd then throws, and
     * requestPassback reports INVALID_STATE through its callback.
     */
    public boolean requestPending = false;

    public StringPair rules = new StringPair();

    public List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    public Pricing pricing = new Pricing();

    public List<AdTrackingListener> companions = new ArrayList<AdTrackingListener>();

    /**
     * Final, so getState returns the same registry for the ad's whole life, and requestPassback
     * rewrites its events in place.
     */
    public final AdTrackingRegistry trackingState = new AdTrackingRegistry();

    @Override
    public AdTrackingRegistry getState() {
        return trackingState;
    }

    /**
     * The ad's categories (VAST Category elements of an inline ad).
     */
    public List<Category> categories = new ArrayList<Category>();

    /**
     * Identifiers and flags of the ad as the ad server's session response gives them.
     */
    public String customAid, cid, customCid, gid, customGid;
    public boolean allowLinearModeChange, exclusive, countdown;
}

/*
 * Holds the parameters of one ad request: player size, bitrate, break numbering, timeouts, linear
 * and non-linear playback positions, triggers, tracking flags, and tri-state options such as cache
 * busting and GDPR. Callers fill it through setters or public fields, then call validate, which
 * rejects negative numbers and any position requested as both linear and non-linear; copy makes a
 * separate instance. The tri-state AdState fields let isSettingDefined tell an option that was
 * never set from one turned off, while the boolean getters fold UNDEFINED into a default.
 * setRequested marks the settings as used, and copy carries that mark over.
 */
package com.velmenix.pulse;

import android.text.TextUtils;

import adsdk.internal.core.SessionException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequestSettings {
    public int height;
    public int width;
    public int bitrate;
    public int maxLinearBreakDuration;
    public int breakNumber;
    public int midrollBreakNumber;

    public String adSystem;
    public String adTitle;
    public String description;
    public String adServer;
    public String advertiser;
    public String creativeId;
    public String dealId;

    /**
     * Playback positions for linear and non-linear ads; the same value in both lists fails
     * validate, and a null list becomes empty in copy.
     */
    public List<Float> linearPositions;
    public List<Float> nonLinearPositions;

    public List<PlaybackTrigger> playbackTriggers;
    public List<TrackingFlag> trackingFlags;

    /**
     * Only checked for being non-negative here; this class fixes no unit for them.
     */
    public double startAdTimeout;
    public double totalPassbackTimeout;
    public double thirdPartyTimeout;

    public URL requestUrl;

    public enum PlaybackTrigger {
        ON_BEFORE_CONTENT, PLAYBACK_POSITION, ON_CONTENT_END, ON_PAUSE, PLAYBACK_TIME
    }

    public enum TrackingFlag {
        DISABLE_ALL, ALL_TRACKINGS, SESSION_LOOKUP, LOCATION_LOOKUP, REAL_TIME_BIDDING
    }

    public enum AdBreakType {
        PREROLL, MIDROLL, POSTROLL
    }

    public enum PlayPolicy {
        IGNORE, PLAY_FIRST, PLAY_LAST, PLAY_ALL_ADS
    }

    /**
     * Defaults to IGNORE and is carried over unchanged by copy.
     */
    public PlayPolicy playPolicy = PlayPolicy.IGNORE;

    // Tri-state for optional settings; UNDEFINED means the option was never set
    public enum AdState {
        UNDEFINED, ACTIVE, INACTIVE
    }

    /**
     * Both start UNDEFINED, but their getters read that state differently: asset filtering reads
     * as off, cache busting as on.
     */
    public AdState assetFiltering = AdState.UNDEFINED;
    public AdState cacheBusting = AdState.UNDEFINED;

    // gdpr related options
    public AdState gdprEnabled = AdState.UNDEFINED;
    public AdState gdprPersonaDataIncluded = AdState.UNDEFINED;

    // Set once these settings have been used for a request
    public boolean requested = false;

    public double getTotalPassbackTimeout() {
        return totalPassbackTimeout;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only an explicit ACTIVE counts; UNDEFINED and INACTIVE both give false.
     */
    public boolean isAssetFilteringEnabled() {
        return assetFiltering == AdState.ACTIVE;
    }

    /**
     * Unlike the other tri-state getters, UNDEFINED reads as enabled here, so only
     * setCacheBusting(false) turns it off.
     */
    public boolean isCacheBustingEnabled() {
        return cacheBusting != AdState.INACTIVE;
    }

    public boolean isGdprEnabled() {
        return gdprEnabled == AdState.ACTIVE;
    }

    /**
     * Boxed return type, yet never null: UNDEFINED and INACTIVE both give false.
     */
    public Boolean getGdprPersonaDataIncluded() {
        return gdprPersonaDataIncluded == AdState.ACTIVE;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setBreakNumber(int breakNumber) {
        this.breakNumber = breakNumber;
    }

    /**
     * Any call leaves UNDEFINED, so isSettingDefined("cacheBustingEnforced") becomes true even
     * when disabling.
     */
    public void setCacheBusting(boolean enabled) {
        if (enabled) {
            this.cacheBusting = AdState.ACTIVE;
        } else {
            this.cacheBusting = AdState.INACTIVE;
        }
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public void setGdprPersonaDataIncluded(boolean activated) {
        if (activated) {
            this.gdprPersonaDataIncluded = AdState.ACTIVE;
        } else {
            this.gdprPersonaDataIncluded = AdState.INACTIVE;
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through here.
     */
    public void setPlaybackTriggers(List<PlaybackTrigger> playbackTriggers) {
        this.playbackTriggers = playbackTriggers;
    }

    /**
     * Keeps the caller's list reference; validate and getIntersectingLinearPositions read it as it
     * is at call time.
     */
    public void setLinearPositions(List<Float> linearPositions) {
        this.linearPositions = linearPositions;
    }

    public void setTrackingFlags(List<TrackingFlag> trackingFlags) {
        this.trackingFlags = trackingFlags;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setMaxLinearBreakDuration(int durationInSeconds) {
        maxLinearBreakDuration = durationInSeconds;
    }

    public void setMidrollBreakNumber(int midrollBreakNumber) {
        this.midrollBreakNumber = midrollBreakNumber;
    }

    public void setNonLinearPositions(List<Float> nonLinearPositions) {
        this.nonLinearPositions = nonLinearPositions;
    }

    /**
     * One-way: nothing in this class sets the flag back to false.
     */
    public void setRequested() {
        requested = true;
    }

    public void setRequestUrl(URL url) {
        requestUrl = url;
    }

    /**
     * Checks run in a fixed order and stop at the first failure; each throws SessionException with
     * the Core component and CODE_17. Zero passes every numeric check.
     */
    public void validate() throws SessionException {
        if (getWidth() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings width must be a positive value.");
        }
        if (getHeight() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings height must be a positive value.");
        }
        if (getBitrate() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings bitrate must be a positive value.");
        }
        if (getMaxLinearBreakDuration() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings maxLinearBreakDuration must be a positive value.");
        }
        if (getStartAdTimeout() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings startAdTimeout must be a positive value.");
        }
        if (getThirdPartyTimeout() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings thirdPartyTimeout must be a positive value.");
        }
        if (getTotalPassbackTimeout() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings totalPassbackTimeout must be a positive value.");
        }
        if (getBreakNumber() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings breakNumber must be a positive value.");
        }
        if (getMidrollBreakNumber() < 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17, "requestSettings midrollBreakNumber must be a positive value.");
        }
        // Example: linear [0.0, 0.5] and non-linear [0.5, 1.0] share 0.5, so validation throws
        // with a message ending in "0.5".
        List<Float> intersection = getIntersectingLinearPositions();
        if (intersection != null && intersection.size() > 0) {
            throw new SessionException(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_17,
                    "Both linear and non-linear ads requested for playback position:"+ TextUtils.join(", ", intersection));
        }

        // A null or empty trigger list counts as allowing position triggers, just as a list
        // containing PLAYBACK_POSITION does.
        boolean isPlaybackPositionTriggerEnabled = getPlaybackTriggers() == null
                || getPlaybackTriggers().contains(PlaybackTrigger.PLAYBACK_POSITION)
                || getPlaybackTriggers().isEmpty();

        if (!isPlaybackPositionTriggerEnabled) {
            // positions are only read here; nothing is enforced
            if (getLinearPositions() != null && getLinearPositions().size() > 1) {
            }
            if (getNonLinearPositions() != null && getNonLinearPositions().size() > 1) {
            }
        }
    }

    public void setPlayPolicy(PlayPolicy playPolicy) {
        this.playPolicy = playPolicy;
    }

    /**
     * Maps four option names to their tri-state fields; any other name, including a misspelt one,
     * returns false, and a null option throws NullPointerException from equals.
     */
    public boolean isSettingDefined(String option) {
        if (option.equals("assetFilteringDisabled")) {
            return assetFiltering != AdState.UNDEFINED;
        } else if (option.equals("cacheBustingEnforced")) {
            return cacheBusting != AdState.UNDEFINED;
        } else if (option.equals("enableGdpr")) {
            return gdprEnabled != AdState.UNDEFINED;
        } else if (option.equals("gdprPersonaDataIncluded")) {
            return gdprPersonaDataIncluded != AdState.UNDEFINED;
        }
        return false;
    }

    public void setStartAdTimeout(double startAdTimeout) {
        this.startAdTimeout = startAdTimeout;
    }

    /**
     * Primitive, string, enum and URL fields are assigned directly. The position and trigger lists
     * get new ArrayLists, with null turned into an empty list, so the copy never has null
     * positions or triggers and later edits to the source's lists don't reach it.
     */
    public AdRequestSettings copy() {
        AdRequestSettings output = new AdRequestSettings();
        output.height = this.height;
        output.width = this.width;
        output.bitrate = this.bitrate;
        output.adSystem = this.adSystem;
        output.adTitle = this.adTitle;
        output.description = this.description;
        output.creativeId = this.creativeId;
        output.advertiser = this.advertiser;
        output.adServer = this.adServer;
        output.linearPositions = this.linearPositions != null ? new ArrayList<Float>(this.linearPositions) : new ArrayList<Float>(Collections.<Float>emptyList());
        output.nonLinearPositions = this.nonLinearPositions != null ? new ArrayList<Float>(this.nonLinearPositions) : new ArrayList<Float>(Collections.<Float>emptyList());
        output.playbackTriggers = this.playbackTriggers != null ? new ArrayList<PlaybackTrigger>(this.playbackTriggers) : new ArrayList<PlaybackTrigger>(Collections.<PlaybackTrigger>emptyList());
        // Unlike the other lists, tracking flags are not copied: the copy holds the same list
        // object, and stays null when the source's is null.
        if (this.trackingFlags != null) {
            output.setTrackingFlags(this.trackingFlags);
        }
        output.dealId = this.dealId;
        output.gdprEnabled = this.gdprEnabled;
        output.gdprPersonaDataIncluded = this.gdprPersonaDataIncluded;
        output.startAdTimeout = this.startAdTimeout;
        output.thirdPartyTimeout = this.thirdPartyTimeout;
        output.totalPassbackTimeout = this.totalPassbackTimeout;
        output.breakNumber = this.breakNumber;
        output.midrollBreakNumber = this.midrollBreakNumber;
        output.requestUrl = this.requestUrl;
        output.maxLinearBreakDuration = this.maxLinearBreakDuration;
        // The requested mark is copied too, so a copy of used settings also reports isRequested as
        // true.
        output.requested = this.requested;
        output.assetFiltering = this.assetFiltering;
        output.cacheBusting = this.cacheBusting;
        output.playPolicy = this.playPolicy;
        return output;
    }

    public void setAdServer(String adServer) {
        this.adServer = adServer;
    }

    public void setAssetFiltering(boolean enabled) {
        if (enabled) {
            this.assetFiltering = AdState.ACTIVE;
        } else {
            this.assetFiltering = AdState.INACTIVE;
        }
    }

    public void setThirdPartyTimeout(double thirdPartyTimeout) {
        this.thirdPartyTimeout = thirdPartyTimeout;
    }

    public void setGdprEnabled(boolean activated) {
        if (activated) {
            this.gdprEnabled = AdState.ACTIVE;
        } else {
            this.gdprEnabled = AdState.INACTIVE;
        }
    }

    public void setTotalPassbackTimeout(double totalPassbackTimeout) {
        this.totalPassbackTimeout = totalPassbackTimeout;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public int getBreakNumber() {
        return breakNumber;
    }

    /**
     * Returns null, never an empty list, when either list is null or empty or no value matches; a
     * linear position that appears twice and also appears in the non-linear list is reported
     * twice.
     */
    public List<Float> getIntersectingLinearPositions() {
        if (this.linearPositions == null
                || this.linearPositions.size() == 0
                || this.nonLinearPositions == null
                || this.nonLinearPositions.size() == 0) {
            return null;
        } else {
            List<Float> result = new ArrayList<>();
            // Each element is unboxed to float, so a null entry in the linear list throws
            // NullPointerException.
            for (float positionL : this.linearPositions) {
                // contains boxes the value and compares with Float.equals, i.e. exact bit
                // equality: 0.5f matches 0.5f, but values that differ only by rounding do not.
                if (this.nonLinearPositions.contains(positionL)) {
                    result.add(positionL);
                }
            }

            // No overlap is reported as null instead of an empty list.
            if (result.size() == 0) {
                return null;
            } else {
                return result;
            }
        }
    }

    public String getDealId() {
        return dealId;
    }

    public int getHeight() {
        return height;
    }

    public List<PlaybackTrigger> getPlaybackTriggers() {
        return this.playbackTriggers;
    }

    public List<Float> getLinearPositions() {
        return this.linearPositions;
    }

    public List<TrackingFlag> getTrackingFlags() {
        return this.trackingFlags;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getMaxLinearBreakDuration() {
        return maxLinearBreakDuration;
    }

    public int getMidrollBreakNumber() {
        return midrollBreakNumber;
    }

    public List<Float> getNonLinearPositions() {
        return this.nonLinearPositions;
    }

    public URL getRequestUrl() {
        return this.requestUrl;
    }

    public PlayPolicy getPlayPolicy() {
        return this.playPolicy;
    }

    public double getStartAdTimeout() {
        return startAdTimeout;
    }

    public String getAdServer() {
        return adServer;
    }

    public double getThirdPartyTimeout() {
        return thirdPartyTimeout;
    }
}

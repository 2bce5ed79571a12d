package pulse.sdk.core;

import adsdk.internal.core.AdCreative;
import adsdk.internal.core.TrackingTarget;
import com.velmenix.pulse.Ad;
import com.velmenix.pulse.Pulse;

/**
 * Tracks one insertion point (creative) of an ad for a session; it has a target only when the
 * creative holds tracking URLs.
 */
public class AdTracker {
    public final Pulse pulse;
    public final Ad ad;
    public final AdCreative creative;

    public AdTracker(Pulse pulse, Ad ad, AdCreative creative) {
        this.pulse = pulse;
        this.ad = ad;
        this.creative = creative;
    }

    public TrackingTarget getTarget() {
        return creative != null && !creative.getState().eventMap.isEmpty() ? creative : null;
    }
}

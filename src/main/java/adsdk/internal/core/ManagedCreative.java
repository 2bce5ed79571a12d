package adsdk.internal.core;

/**
 * One creative (insertion point) of a managed ad, tracked through the creative's own registry.
 */
public class ManagedCreative implements Trackable {
    public final com.velmenix.pulse.Pulse session;
    public final com.velmenix.pulse.Ad ad;
    public final AdCreative creative;

    public ManagedCreative(com.velmenix.pulse.Pulse session, com.velmenix.pulse.Ad ad, AdCreative creative) {
        this.session = session;
        this.ad = ad;
        this.creative = creative;
    }

    /**
     * Null when there is no creative, so the ad leaves it out of its child list.
     */
    @Override
    public AdTrackingRegistry getState() {
        return creative != null ? creative.getState() : null;
    }
}

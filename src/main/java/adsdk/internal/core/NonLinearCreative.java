package adsdk.internal.core;

import com.velmenix.pulse.AdResource;

import java.util.List;

/**
 * A non-linear (overlay or pause) creative and the resources it can be shown from.
 */
public class NonLinearCreative extends TrackableCreative {
    public List<AdResource> resources;
}

package adsdk.internal.core;

/**
 * A trackable part of an ad.
 *
 */
public class TrackingTarget implements Trackable {

	/**
	 * Each target owns its registry, but error events tracked on a target fire from its ad's
	 * registry.
	 */
	public final AdTrackingRegistry state = new AdTrackingRegistry();
	
	public OffsetEvent offset;
    
    /**
     * The ad that contains this target.
     */
    public com.velmenix.pulse.Ad ad;
	
	public int id;
	
	public String url;

	/**
	 * Returns the {@link AdTrackingRegistry} associated with this 
	 * {@link TrackingTarget}.
	 */
	@Override
	public AdTrackingRegistry getState() {
		return this.state;
	}
    
}

/*
 * Lets EventTracker reach any item's AdTrackingRegistry.
 */
package adsdk.internal.core;

public interface Trackable {
    AdTrackingRegistry getState();
}

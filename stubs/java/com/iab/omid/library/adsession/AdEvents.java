package com.iab.omid.library.adsession;

/**
 * Stand-in for the IAB Open Measurement SDK's ad events of a session (called: impressionOccurred; nothing is measured).
 */
public class AdEvents {
    public void impressionOccurred() {
    }
}

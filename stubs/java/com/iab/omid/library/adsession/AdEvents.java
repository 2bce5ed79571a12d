package com.iab.omid.library.adsession;

/**
 * Stand-in for the IAB Open Measurement SDK's ad events of a session (no member is called here).
 */
public class AdEvents {
}

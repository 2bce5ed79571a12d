package adsdk.internal.core;

/**
 * Condition subclass that adds no behaviour of its own.
 */
public class DefaultAdEvent extends com.velmenix.pulse.AdCondition {
}

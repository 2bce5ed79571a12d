/*
 * Empty interface with no members.
 */
package adsdk.internal.core;

public interface SessionConfig {
}

/*
 * Returns the Platform value through a single getter.
 */
package com.welredor.android.platform;

public interface PlatformProvider {
    Platform getPlatform();
}

/*
 * Declares one getter that hands callers a DeviceId value.
 */
package com.welredor.android.engine;

public interface DeviceIdProvider {
    DeviceId getDeviceId();
}

/*
 * Supplies two device identifiers; either lookup can fail with DrmDeviceIdException.
 */
package app.analytics;

import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

public interface DeviceIdProvider {
  String getDeviceUniqueId() throws DeviceInfoServiceApi.DrmDeviceIdException;
  String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException;
}

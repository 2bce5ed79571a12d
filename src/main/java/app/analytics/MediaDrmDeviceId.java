/*
 * Derives device identifiers from the platform DRM framework, using a scheme UUID held in
 * constants. Each call opens its own MediaDrm instance and frees it in finally: close() on API 28
 * and later, release() before that. Any failure is logged and rethrown as DrmDeviceIdException.
 * getDeviceUniqueId returns the device unique id as URL-safe, unpadded Base64 text, or a
 * name-based UUID when that text holds a blocked token. getDeviceId always returns a name-based
 * UUID of the provisioning id, or of the device unique id when the provisioning id is empty.
 */
package app.analytics;

import android.media.MediaDrm;
import android.os.Build;
import android.util.Base64;

import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import java.util.Locale;
import java.util.UUID;

public class MediaDrmDeviceId implements DeviceIdProvider {
  /**
   * Matched as substrings after lowercasing, so "XP_" in an id counts the same as "xp_".
   */
  private static final String[] blockedTokens = { "shutdown", "--", "xp_", };

  private boolean containsBlockedToken(String id) {
    // A fixed English locale keeps the lowercasing the same on every device locale, for example
    // one where 'I' lowercases to a dotless i.
    String lowerId = id.toLowerCase(Locale.ENGLISH);
    for (String token : blockedTokens) {
      if (lowerId.contains(token)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDeviceUniqueId() throws DeviceInfoServiceApi.DrmDeviceIdException {
    MediaDrm mediaDrm = null;
    String deviceId;
    try {
      mediaDrm = new MediaDrm(com.seltetor.now.android.common.Constants.uuid);
      byte[] deviceUniqueId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
      // URL_SAFE swaps '+' and '/' for '-' and '_', NO_PADDING drops trailing '=', and NO_WRAP
      // adds no newlines. Because '-' is in this alphabet, "--" can appear in the output, so the
      // token check runs on the encoded text.
      deviceId = Base64
          .encodeToString(deviceUniqueId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

      if (containsBlockedToken(deviceId)) {
        // nameUUIDFromBytes is deterministic, so the same device bytes always give the same
        // replacement id.
        UUID nameUUIDFromBytes = UUID.nameUUIDFromBytes(deviceUniqueId);
        deviceId = nameUUIDFromBytes.toString();
      }
    } catch (Throwable t) {
      timber.log.Timber.e(t);
      throw new DeviceInfoServiceApi.DrmDeviceIdException("MediaDrm failed to acquire device id", t);
    } finally {
      if (mediaDrm != null) {
        // close() exists only from API 28; release() serves older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          mediaDrm.close();
        } else {
          mediaDrm.release();
        }
      }
    }
    return deviceId;
  }

  @Override
  public String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException {
    MediaDrm mediaDrm = null;
    String deviceId;
    try {
      mediaDrm = new MediaDrm(com.seltetor.now.android.common.Constants.uuid);
      byte[] bytes = mediaDrm.getPropertyByteArray("provisioningUniqueId");
      if (bytes.length == 0) {
        // Built only so the fallback is logged; it is never thrown.
        Throwable t = new DeviceInfoServiceApi.DrmDeviceIdException("Empty provisioningUniqueId. Falling back to OEM device id.");
        timber.log.Timber.e(t);
        bytes = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
      }
      // Hashing into a UUID gives a fixed 36-character form whatever the length of the source
      // bytes.
      UUID nameUUIDFromBytes = UUID.nameUUIDFromBytes(bytes);
      deviceId = nameUUIDFromBytes.toString();
    } catch (Throwable t) {
      timber.log.Timber.e(t);
      throw new DeviceInfoServiceApi.DrmDeviceIdException("MediaDrm failed to acquire device id", t);
    } finally {
      if (mediaDrm != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          mediaDrm.close();
        } else {
          mediaDrm.release();
        }
      }
    }
    return deviceId;
  }
}

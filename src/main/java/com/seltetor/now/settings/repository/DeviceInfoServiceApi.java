package com.seltetor.now.settings.repository;

/**
 * Device facts used by settings. getDeviceId and getDrmDeviceId declare DrmDeviceIdException, so
 * every caller must handle an ID that cannot be read. getDeviceType and getPlatformType differ on
 * the non-TV value.
 */
public interface DeviceInfoServiceApi {
    /**
     * Gets the device model, made of the brand and the model name
     *
     * @return the device model
     */
    public String getDeviceModel();

    /**
     * Gets the DRM device Id
     *
     * @return the DRM device ID
     */
    @Deprecated
    public String getDrmDeviceId() throws DrmDeviceIdException;

    /**
     * Gets the device type, that is "Android" or "Android TV"
     *
     * @return the device type
     */
    public String getDeviceType();

    /**
     * True when the downloads app on the current device is disabled
     *
     * @return True when the downloads app is disabled
     */
    public boolean isDownloadsAppDisabled();

    /**
     * @return True if the device is a tablet
     */
    public boolean isTablet();

    /**
     * Checks whether the current device supports picture-in-picture mode
     *
     * @return True when picture-in-picture mode is supported
     */
    public boolean isPipSupported();

    /**
     * Checks to see if the platform is a TV (Android TV) or not
     *
     * @return True when the device is an Android TV
     */
    boolean isAndroidTv();

    /**
     * Checks to see if DRM is supported on the current device
     *
     * @return True when DRM is supported
     */
    boolean isDrmSupported();

    /**
     * Gets the Id of the current platform
     *
     * @return the platform ID
     */
    public String getPlatformName();

    /**
     * Gets the device's SDK version
     *
     * @return SDK version on the device
     */
    public int getSdkVersion();

    /**
     * Gets the device ID
     *
     * @return Device ID
     */
    public String getDeviceId() throws DrmDeviceIdException;

    /**
     * @param version The API level
     * @return A boolean indicating if the API level is supported or not
     */
    boolean isApiLevelSupported(int version);

    /**
     * Gets the platform type, that is "Android TV" or "mobile"
     *
     * @return The type of this device
     */
    public String getPlatformType();

    /**
     * Raised when the DRM device ID cannot be obtained
     */
    class DrmDeviceIdException extends RuntimeException {

        /**
         * Thrown when there is no further detail to give.
         */
        public DrmDeviceIdException() {
            super();
        }

        public DrmDeviceIdException(String message) {
            super(message);
        }

        /**
         * Keeps the underlying cause so the reason the ID lookup failed is not lost.
         */
        public DrmDeviceIdException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** True on the alternative host, which has its own monitoring credentials; this build has one host. */
    default boolean isAlternativeHost() {
        return false;
    }
}

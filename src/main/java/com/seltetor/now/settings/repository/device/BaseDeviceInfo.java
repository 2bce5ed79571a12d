package com.seltetor.now.settings.repository.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;

import app.network.di.AnalyticsConfigHolder;
import app.analytics.DeviceIdProvider;
import app.analytics.MediaDrmDeviceId;

/**
 * context is never assigned in this class. Subclasses must set it before any method that reads the
 * package manager, or those calls throw NullPointerException.
 */
public abstract class BaseDeviceInfo implements DeviceInfoServiceApi {
    protected Context context;

    /**
     * Builds a new MediaDrmDeviceId on every call; nothing is cached between ID lookups.
     */
    private DeviceIdProvider createDeviceInfoDelegate() {
        return new MediaDrmDeviceId();
    }

    /**
     * Gets the device model, made of the brand and the model name
     *
     * @return the device model
     */
    @Override
    public String getDeviceModel() {
        // Brand and model are joined by one space; for example, brand X and model Y give "X Y".
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * Gets the DRM device Id
     *
     * @return the DRM device ID
     */
    @Override
    public String getDrmDeviceId() throws DrmDeviceIdException {
        return createDeviceInfoDelegate().getDeviceUniqueId();
    }

    /**
     * Gets the device type, that is "Android" or "Android TV"
     *
     * @return the device type
     */
    @Override
    public String getDeviceType() {
        return isAndroidTv() ? "Android TV" : "Android";
    }

    /**
     * True when the downloads app on the current device is disabled
     *
     * @return True when the downloads app is disabled
     */
    @Override
    public boolean isDownloadsAppDisabled() {
        int setting = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // Any of the three disabled states counts as disabled, while enabled and default states
        // give false. The call throws IllegalArgumentException if the downloads provider package
        // is absent.
        return setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * Checks whether the current device supports picture-in-picture mode
     *
     * @return True when picture-in-picture mode is supported
     */
    @Override
    public boolean isPipSupported() {
        // All three must hold: API 26 or later, the system picture-in-picture feature, and the app
        // setting. The SDK check runs first, so older devices skip the rest.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && AnalyticsConfigHolder.instance.getSettings().isPictureInPictureEnabled();
    }

    /**
     * Gets the device ID
     *
     * @return Device ID
     */
    @Override
    @SuppressLint("NewApi")
    public String getDeviceId() throws DrmDeviceIdException {
        return createDeviceInfoDelegate().getDeviceId();
    }

    /**
     * Gets the Id of the current platform
     *
     * @return the platform ID
     */
    @Override
    public String getPlatformName() {
        AuthConfig store = AppSingletons.getStore();

        // TV devices report the tracking ID and all others the analytics ID, both read from the
        // shared AuthConfig store.
        return isAndroidTv() ? store.getTrackingId() : store.getAnalyticsId();
    }

    /**
     * Checks to see if the platform is a TV (Android TV) or not
     *
     * @return True when the device is an Android TV
     */
    @Override
    public boolean isAndroidTv() {
        // The leanback feature is the single TV test; getDeviceType, getPlatformType and
        // getPlatformName all branch on it.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Gets the platform type, that is "Android TV" or "mobile"
     *
     * @return The type of this device
     */
    @Override
    public String getPlatformType() {
        // The non-TV value is "mobile" here, while getDeviceType returns "Android" for the same
        // device.
        return isAndroidTv() ? "Android TV" : "mobile";
    }
}

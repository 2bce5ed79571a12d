/*
 * Adapts Play services availability checks to the BaseDeviceInfo interface. getSdkVersion returns
 * the availability result code, isTablet tests whether that code is 0, and isApiLevelSupported
 * forwards its argument to isUserResolvableError; isDrmSupported is fixed at false.
 */
package com.seltetor.now.settings.repository.playservices;

import android.content.Context;

import com.seltetor.now.settings.repository.device.BaseDeviceInfo;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Thin subclass of BaseDeviceInfo whose answers are all derived from
 * GoogleApiAvailability.getInstance(); isDrmSupported is always false.
 */
public class GooglePlayServicesAvailability extends BaseDeviceInfo {

    /**
     * Stores the context in the inherited field, which getSdkVersion reads on every call.
     */
    public GooglePlayServicesAvailability(Context context) {
        this.context = context;
    }

    @Override
    public boolean isTablet() {
        return getSdkVersion() == 0;
    }

    @Override
    public boolean isDrmSupported() {
        return false;
    }

    @Override
    public int getSdkVersion() {
        // Result codes 0 and 2 pass through unchanged and any other code becomes -1, so callers
        // only ever see these three values.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (result) {
            case 0:
                return 0;

            case 2:
                return 2;
        }

        return -1;
    }

    @Override
    public boolean isApiLevelSupported(int level) {
        // The argument is passed on as an availability result code, not converted in any way.
        return GoogleApiAvailability.getInstance().isUserResolvableError(level);
    }

}

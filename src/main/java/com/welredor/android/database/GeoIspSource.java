package com.welredor.android.database;

import com.welredor.android.event.api.model.GeoIspInformation;

import g.b.z;

/**
 * Gives GeoIspInformation, always wrapped in z rather than as a plain value.
 */
public interface GeoIspSource {

    z<GeoIspInformation> observeGeoIspInformation();

}

package com.welredor.android.database;

import com.welredor.android.event.api.model.GeoIspInformation;

import io.reactivex.Single;

/**
 * Gives GeoIspInformation, always wrapped in a Single rather than as a plain value.
 */
public interface GeoIspSource {

    Single<GeoIspInformation> observeGeoIspInformation();

}

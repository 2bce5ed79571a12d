package com.welredor.android.config;

import com.welredor.android.config.api.model.SdkConfiguration;

import io.reactivex.Observable;

/**
 * Single source of SdkConfiguration values, exposed as an Observable stream.
 */
public interface ConfigSource {
    Observable<SdkConfiguration> observeConfiguration();

    default Observable<SdkConfiguration> getConfiguration() {
        return observeConfiguration();
    }
}

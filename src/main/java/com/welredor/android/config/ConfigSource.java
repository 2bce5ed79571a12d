package com.welredor.android.config;

import com.welredor.android.config.api.model.SdkConfiguration;

import g.b.q;

/**
 * Single source of SdkConfiguration values, exposed as a q stream.
 */
public interface ConfigSource {
    q<SdkConfiguration> observeConfiguration();
}

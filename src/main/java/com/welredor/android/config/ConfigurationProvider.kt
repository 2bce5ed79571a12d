package com.welredor.android.config

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

/**
 * The current SDK configuration: the latest one fetched, then every change.
 */
interface ConfigurationProvider : ConfigSource {
    fun configuration(): Observable<SdkConfiguration> = observeConfiguration()
}

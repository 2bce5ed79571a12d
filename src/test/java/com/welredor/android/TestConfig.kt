/*
 * Serves one SdkConfiguration, by default a freshly constructed one, as a single-item Observable
 * to any ConfigSource reader.
 */
package com.welredor.android

import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

/** A fixed configuration. */
class TestConfig(val config: SdkConfiguration = SdkConfiguration()) : ConfigSource {
    override fun observeConfiguration(): Observable<SdkConfiguration> = Observable.just(config)
}

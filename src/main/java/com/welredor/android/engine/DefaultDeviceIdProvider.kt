/*
 * Supplies a device id: the stored preference value if present, otherwise a freshly generated one
 * that is saved first.
 */
package com.welredor.android.engine

import arrow.core.toOption
import com.welredor.android.storage.Preference

internal class DefaultDeviceIdProvider(
    private val repository: Preference<String>,
    private val deviceIdGeneratorFunc: () -> String
) : DeviceIdProvider {
    /**
     * Kotlin's default lazy is synchronized, so the lookup and any generation run once per
     * instance.
     */
    override val deviceId: DeviceId by lazy {
        repository.get().toOption().fold(
            {
                with(deviceIdGeneratorFunc()) {
                    repository.setValue(this)

                    this
                }
            },
            { it }
        ).let(::DeviceId)
    }
}

package com.welredor.android.common.room.converter

import com.welredor.android.platform.Platform

internal object PlatformConverter {
    @JvmField
    val instance: PlatformConverter = this


    /**
     * The stored text is the label, so reading it back relies on Platform.fromLabel accepting that
     * label.
     */
    fun serialize(platform: Platform): String = platform.getLabel()

    fun deserialize(platform: String): Platform = Platform.fromLabel(platform)
}

package com.welredor.android.internal.errorreporting.db.model

import com.welredor.android.platform.Platform
import java.util.Date

/**
 * One SDK error waiting in the `errors` table to be sent.
 */
data class ErrorEntity(
    val id: Long,
    val platform: Platform,
    val sdkVersion: String?,
    val qlRuntimeVersion: String?,
    val welredorJavascriptVersion: String?,
    val timeStamp: Date,
    val userId: String?,
    val errorMessage: String?,
    val stackTrace: String?,
    val additionDetails: String?,
    val hostApp: HostApp,
    val device: String?,
    val isPublished: Boolean
) {
    /**
     * A new, unpublished error, under the reporter's names: the query-language engine version and
     * the JS script version.
     */
    constructor(
        platform: Platform,
        sdkVersion: String?,
        engineVersion: String?,
        jsVersion: String?,
        timeStamp: Date,
        userId: String?,
        errorMessage: String?,
        stackTrace: String?,
        additionalDetails: String?,
        hostApp: HostApp,
        device: String?
    ) : this(0, platform, sdkVersion, engineVersion, jsVersion, timeStamp, userId, errorMessage, stackTrace, additionalDetails, hostApp, device, false)
}

/**
 * The app the SDK runs in.
 */
data class HostApp(val appName: String?, val appVersion: String?)

/**
 * Stores a [HostApp] in one column as "name|version" (an absent part is empty).
 */
object HostAppConverter {
    @JvmField
    val instance: HostAppConverter = this

    fun serialize(hostApp: HostApp): String = "${hostApp.appName.orEmpty()}|${hostApp.appVersion.orEmpty()}"

    fun deserialize(value: String): HostApp {
        val (name, version) = (value.split('|', limit = 2) + "").take(2)
        return HostApp(name.ifEmpty { null }, version.ifEmpty { null })
    }
}

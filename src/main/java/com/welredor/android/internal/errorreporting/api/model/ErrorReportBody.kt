package com.welredor.android.internal.errorreporting.api.model

import com.welredor.android.internal.errorreporting.db.model.HostApp
import com.welredor.android.platform.Platform
import java.util.Date

/**
 * One error as the errors endpoint takes it; the stack trace is sent line by line.
 */
data class ErrorReportBody(
    val platform: Platform,
    val sdkVersion: String?,
    val qlRuntimeVersion: String?,
    val jsVersion: String?,
    val timeStamp: Date,
    val userId: String?,
    val errorMessage: String?,
    val stackTrace: List<String>?,
    val additionalDetails: String?,
    val hostApp: HostApp,
    val device: String?
)

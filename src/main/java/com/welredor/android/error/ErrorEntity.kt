/*
 * Holds one recorded error with its time, publish flag and context; id defaults to 0 when not
 * given.
 */
package com.welredor.android.error

import java.util.Date

internal data class ErrorEntity(
    val id: Long = 0,
    val time: Date,
    val published: Boolean,
    val userId: String?,
    val domain: String?,
    val url: String?,
    val referrer: String?,
    val errorMessage: String,
    val stackTrace: String?,
    val additionalDetails: String?,
    val userAgent: String
)

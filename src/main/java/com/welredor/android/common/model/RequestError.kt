package com.welredor.android.common.model

/**
 * The error body the SDK's servers send with a 4xx or 5xx status.
 */
data class RequestError(
    val code: Int? = null,
    val message: String? = null
)

/*
 * Holds an optional error title and message, plus retry and network flags.
 */
package com.seltetor.now.android.ui.mobile.loadstate

data class Error(
    val title: String? = null,
    val message: String? = null,
    val isRetryEnable: Boolean = false,
    val isNetworkError: Boolean = false
)

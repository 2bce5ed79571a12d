/*
 * Wraps a load status with an optional error, exposing one check for each status.
 */
package com.seltetor.now.android.ui.mobile.loadstate

open class ViewState(
    private val baseStatus: LoadState,
    val error: Error?
) {
    fun isError() = baseStatus == LoadState.ERROR
    fun isLoading() = baseStatus == LoadState.LOADING
    fun isSuccess() = baseStatus == LoadState.SUCCESS
}

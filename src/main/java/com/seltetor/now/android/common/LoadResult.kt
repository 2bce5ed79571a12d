/*
 * Wraps one load outcome as a success, error or loading status with optional data and a throwable,
 * and the private constructor makes the three companion factories the only way to build one.
 */
package com.seltetor.now.android.common

class LoadResult<out T> private constructor(val status: Status, private val data: T?, val error: Throwable?) {

    fun getData(): T? = data

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {


        fun <T> success( data: T?): LoadResult<T> {
            return LoadResult(Status.SUCCESS, data, null)
        }

        fun <T> error(error: Throwable?, data: T?): LoadResult<T> {
            return LoadResult(Status.ERROR, data, error)
        }

        fun <T> loading(data: T?): LoadResult<T> {
            return LoadResult(Status.LOADING, data, null)
        }
    }
}

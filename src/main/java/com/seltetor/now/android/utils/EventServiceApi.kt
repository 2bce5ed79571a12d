package com.seltetor.now.android.utils

import android.content.Context

/**
 * The app's event service, built for the application context. Its callers use only [create].
 */
interface EventServiceApi {

    companion object {
        @JvmStatic
        fun create(context: Context): EventServiceApi {
            return object : EventServiceApi {}
        }
    }
}

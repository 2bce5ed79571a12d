package com.seltetor.now.android.common.app

import android.content.Context
import app.common.base.helper.AppHelper
import com.seltetor.now.android.auth.AuthConfig

object AppSingletons {

    private var storeInstance: AuthConfig? = null

    private var helperInstance: AppHelper? = null

    lateinit var appContext: Context
        private set

    val store: AuthConfig get() = storeInstance ?: synchronized(this) {
        AuthConfig()
                .also { storeInstance = it }
    }

    /**
     * appContext is lateinit, so setAppContext must run first or this throws.
     */
    fun getHelper(): AppHelper {
        return helperInstance ?: synchronized(this) {
            AppHelper(
                    appContext = appContext,
            ).also { helperInstance = it }
        }
    }

    fun setAppContext(context: Context) {
        // Only the application context is kept, so no Activity is held here.
        appContext = context.applicationContext
    }
}

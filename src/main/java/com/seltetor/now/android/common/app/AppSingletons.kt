/*
 * Holds lazily created, app-wide AuthConfig and AppHelper instances plus the application context.
 * setAppContext must run before getAppContext or getHelper, because reading the lateinit context
 * earlier throws.
 */
package com.seltetor.now.android.common.app

import android.content.Context
import app.common.base.helper.AppHelper
import com.seltetor.now.android.auth.AuthConfig

object AppSingletons {

    @Volatile
    private var storeInstance: AuthConfig? = null

    @Volatile
    private var helperInstance: AppHelper? = null

    private lateinit var appContext: Context

    @JvmStatic
    fun getInstance(): AppSingletons = this

    @JvmStatic
    fun getAppContext(): Context = appContext

    @JvmStatic
    fun getStore(): AuthConfig = storeInstance ?: synchronized(this) {
        storeInstance ?: AuthConfig()
                .also { storeInstance = it }
    }

    @JvmStatic
    fun getHelper(): AppHelper {
        return helperInstance ?: synchronized(this) {
            helperInstance ?: AppHelper(
                    appContext = appContext,
            ).also { helperInstance = it }
        }
    }

    @JvmStatic
    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }
}

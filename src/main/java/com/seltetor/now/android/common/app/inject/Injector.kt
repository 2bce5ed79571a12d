package com.seltetor.now.android.common.app.inject

import android.content.Context
import com.seltetor.now.android.common.app.AppSingletons

/**
 * Hands app-wide objects to code that is not given them, such as the WorkManager look-up in
 * WorkScheduler.
 */
object Injector {

    /** The application context; AppComponents sets it at start. */
    @JvmStatic
    fun provideContext(): Context = AppSingletons.getAppContext()
}

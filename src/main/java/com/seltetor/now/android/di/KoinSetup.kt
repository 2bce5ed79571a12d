/*
 * Starts Koin with the default module list and the application as the Android context.
 */
package com.seltetor.now.android.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

fun startKoin(app: Application) {
    startKoin {
        modules(DefaultModules.getDefaultModules())
        androidContext(app)
    }
}

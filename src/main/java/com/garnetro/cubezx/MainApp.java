/*
 * Installs multidex support through both the AndroidX and the older support-library MultiDex
 * classes as soon as the base context is attached.
 */
package com.garnetro.cubezx;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MainApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 在Application的attachBaseContext中调用MultiDex.install(this)即可
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

}

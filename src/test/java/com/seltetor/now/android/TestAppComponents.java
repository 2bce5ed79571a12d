package com.seltetor.now.android;

import org.koin.core.context.GlobalContext;

/**
 * The app's Application as the tests run it: Robolectric creates one Application per test in the
 * same class loader, while Koin keeps a single global context, so the previous test's context is
 * stopped before the app starts its own.
 */
public class TestAppComponents extends AppComponents {

    @Override
    public void onCreate() {
        GlobalContext.INSTANCE.stopKoin();
        super.onCreate();
    }
}

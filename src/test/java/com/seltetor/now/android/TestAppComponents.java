package com.seltetor.now.android;

import com.seltetor.now.android.utils.ReminderStore;

import org.koin.core.context.GlobalContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.analytics.NavMenuCache;
import app.analytics.SingletonHolder;
import app.network.di.NetworkModule;

/**
 * The app's Application as the tests run it. Robolectric creates one Application per test in the
 * same class loader, so what a new process would start afresh is reset first: Koin's single global
 * context is stopped, and the singletons that keep the previous test's app (its context, settings,
 * session store and backend address) forget it. A test of the TV screens runs on a TV: its
 * "television" qualifier makes the device declare the leanback feature.
 */
public class TestAppComponents extends AppComponents {

    /** The holders' creators, read before the first app uses (and drops) them. */
    private static final Object MENU_CACHE_CREATOR = creator(NavMenuCache.Companion);
    private static final Object REMINDER_STORE_CREATOR = creator(ReminderStore.Companion);

    @Override
    public void onCreate() {
        GlobalContext.INSTANCE.stopKoin();
        forgetNetworkClients();
        clear("com.velraro.android.connectlitecontrols.data.SecureStorage", "instance");
        clear("com.velraro.android.connectlitecontrols.data.EnvironmentHolder", "environment");
        clear("com.seltetor.now.android.repositories.RepositoryHolder", "instance");
        clear("com.seltetor.now.android.bookmark.BookmarkStorage", "instance");
        clear("com.seltetor.now.android.common.ErrorReport", "instance");
        clear("app.analytics.UserAgentInterceptor", "instance");
        clear("deviceinfo.repo.DeviceInfoRepository", "_instance");
        renew(NavMenuCache.Companion, MENU_CACHE_CREATOR);
        renew(ReminderStore.Companion, REMINDER_STORE_CREATOR);
        forgetSegment();
        // A device grants the manifest's normal permissions at install.
        org.robolectric.Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET);
        // A TV (a test's "television" qualifier) declares the leanback feature, as Android TV devices do.
        if ((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_TYPE_MASK)
                == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) {
            org.robolectric.Shadows.shadowOf(getPackageManager())
                    .setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        }
        // With no server setting yet, Segment would reach its real hosts: for the start, the stored
        // flags say Segment is off (a test that sets the setting before the app starts keeps it on).
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        boolean segmentOff = System.getProperty("app.server") == null && !prefs.contains("analytics_segment");
        if (segmentOff) {
            prefs.edit().putBoolean("analytics_segment", false).commit();
        }
        super.onCreate();
        if (segmentOff) {
            prefs.edit().remove("analytics_segment").commit();
        }
        // The start (the trackers' set-up) made clients from the server setting, which a test
        // makes only after the app has started: they are made again on their next use.
        forgetNetworkClients();
    }

    private static void forgetNetworkClients() {
        for (Field field : NetworkModule.class.getDeclaredFields()) {
            if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                clear(field, NetworkModule.INSTANCE);
            }
        }
    }

    /** The previous app's Segment client is shut down, so this app can build its own. */
    private static void forgetSegment() {
        try {
            Field singleton = com.segment.analytics.Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            com.segment.analytics.Analytics previous = (com.segment.analytics.Analytics) singleton.get(null);
            singleton.set(null, null);
            if (previous != null) {
                previous.shutdown();
            }
            Field instances = com.segment.analytics.Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((java.util.List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object creator(SingletonHolder<?, ?> holder) {
        try {
            Field field = SingletonHolder.class.getDeclaredField("creator");
            field.setAccessible(true);
            return field.get(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A holder made afresh: no instance yet, and its creator back. */
    private static void renew(SingletonHolder<?, ?> holder, Object creator) {
        try {
            clear(SingletonHolder.class.getDeclaredField("value"), holder);
            Field field = SingletonHolder.class.getDeclaredField("creator");
            field.setAccessible(true);
            field.set(holder, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(String type, String name) {
        try {
            clear(Class.forName(type).getDeclaredField(name), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Field field, Object owner) {
        try {
            field.setAccessible(true);
            field.set(owner, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

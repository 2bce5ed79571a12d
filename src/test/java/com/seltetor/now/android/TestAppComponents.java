package com.seltetor.now.android;

import android.content.Context;

import app.analytics.NavMenuCache;
import app.analytics.SingletonHolder;
import app.network.di.NetworkModule;

import com.velraro.android.connectlitecontrols.data.SecureStorage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.koin.core.context.GlobalContext;

/**
 * The app's Application as the tests run it: Robolectric creates one Application per test in the
 * same class loader, while Koin keeps a single global context, so the previous test's context is
 * stopped before the app starts its own. The app's process-wide caches (the one ServiceModule's
 * services, NetworkModule's clients, the secure session storage, the menu cache) are emptied too,
 * as a new process would have them: they would otherwise keep the previous test's context and
 * server address.
 */
public class TestAppComponents extends AppComponents {

    @Override
    public void onCreate() {
        GlobalContext.INSTANCE.stopKoin();
        try {
            clear(AppComponents.getAppManager(), ServiceModule.class, false);
            clear(null, NetworkModule.class, true);
            clear(null, SecureStorage.class, true);
            Constructor<NavMenuCache> menuCache = NavMenuCache.class.getDeclaredConstructor(Context.class);
            menuCache.setAccessible(true);
            field(SingletonHolder.class, "value").set(NavMenuCache.Companion, null);
            field(SingletonHolder.class, "creator").set(NavMenuCache.Companion,
                    (kotlin.jvm.functions.Function1<Context, NavMenuCache>) c -> newInstance(menuCache, c));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Sets the non-final object fields (static or not, as asked) of {@code type} to null. */
    private static void clear(Object target, Class<?> type, boolean statics) throws IllegalAccessException {
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) == statics && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(target, null);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static NavMenuCache newInstance(Constructor<NavMenuCache> constructor, Context context) {
        try {
            return constructor.newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

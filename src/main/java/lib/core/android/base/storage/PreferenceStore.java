/*
 * Declares the read and write calls of a key-value preference file: plain getters, getters that
 * take a fallback value, put calls for strings, ints, longs, booleans and string sets, and
 * clearing the whole file.
 */
package lib.core.android.base.storage;

import java.util.Set;

/**
 * A key-value preference file, as the settings repository reads and writes it.
 */
public interface PreferenceStore {

    void clearAll();

    String getString(String key);

    String getStringOrDefault(String key, String def);

    int getIntOrDefault(String key, int def);

    long getLongOrDefault(String key, long def);

    boolean getBoolean(String key);

    boolean getBooleanOrDefault(String key, boolean def);

    Set<String> getStringSet(String key);

    /**
     * isImmediate is varargs, so callers may pass no flag, one or several; what it changes depends
     * on the implementation.
     */
    void putString(String key, String value, boolean... isImmediate);

    void putInt(String key, int value, boolean... isImmediate);

    void putLong(String key, long value, boolean... isImmediate);

    void putBoolean(String key, boolean value, boolean... isImmediate);

    void putStringSet(String key, Set<String> values, boolean... isImmediate);
}

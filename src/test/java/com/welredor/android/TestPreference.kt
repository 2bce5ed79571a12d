/*
 * Keeps a Preference value in a public field that tests read back directly, under a fixed key.
 */
package com.welredor.android

import com.welredor.android.storage.Preference

/** An in-memory stored value. */
class TestPreference<T>(var stored: T? = null) : Preference<T> {
    override fun setValue(value: T) { stored = value }
    override fun get(): T? = stored
    override fun getKey(): String = "test"
}

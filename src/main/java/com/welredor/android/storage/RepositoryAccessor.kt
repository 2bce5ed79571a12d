/*
 * Builds typed stores over one StringStore. Typed values go through MoshiTypedStore for a
 * reflected Type, sharing this Moshi and error reporter, while stringStore reads and writes raw
 * strings directly.
 */
package com.welredor.android.storage

import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal class RepositoryAccessor(
    private val repository: StringStore,
    private val moshi: Moshi,
    private val errorReporter: ErrorReporter
) {

    fun <T> typedStore(type: Type): TypedStore<T> = MoshiTypedStore<T>(repository, type, moshi, errorReporter)
    fun stringStore() = object : TypedStore<String> {
        override fun getValue(key: String): String? = repository.getString(key)
        override fun putValue(key: String, value: String?) = repository.putString(key, value)
        // Reads the same key as getValue.
        override fun getAlias(key: String): String? = repository.getString(key)
    }
}

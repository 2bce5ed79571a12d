package com.welredor.android.storage

import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Stores values of one type as JSON strings in a [StringStore]. A stored value that no longer
 * parses is reported and read as absent.
 */
internal class MoshiTypedStore<T>(
    private val repository: StringStore,
    type: Type,
    moshi: Moshi,
    private val errorReporter: ErrorReporter
) : TypedStore<T> {

    private val adapter: JsonAdapter<T> = moshi.adapter(type)

    override fun putValue(key: String, value: T?) {
        repository.putString(key, value?.let { adapter.toJson(it) })
    }

    override fun getValue(key: String): T? {
        val json = repository.getString(key) ?: return null
        return try {
            adapter.fromJson(json)
        } catch (e: Exception) {
            errorReporter.report("Unable to read stored value for $key", e)
            null
        }
    }

    override fun getAlias(key: String): String? = key
}

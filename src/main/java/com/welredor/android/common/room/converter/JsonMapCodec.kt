/*
 * Converts string-keyed maps to and from JSON text through one shared Moshi map adapter that also
 * has DateAdapter registered. flatten and toJson write the JSON. unflatten reads it and throws
 * IllegalArgumentException when the adapter returns null. fromJson additionally turns a null
 * string into an empty map.
 */
package com.welredor.android.common.room.converter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.common.moshi.DateAdapter

internal object JsonMapCodec {

    private val moshi = Moshi.Builder().add(DateAdapter).build()

    private val mapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    @JvmStatic
    fun unflatten(flattenedMap: String): Map<String, Any> {
        val map = mapAdapter.fromJson(flattenedMap)
        return map ?: throw IllegalArgumentException("Unable to deserialize properties: $flattenedMap")
    }

    @JvmStatic
    fun flatten(map: Map<String, Any>): String {
        return mapAdapter.toJson(map)
    }

    @JvmStatic
    fun toJson(map: Map<String, Any>): String = flatten(map)

    @JvmStatic
    fun fromJson(json: String?): Map<String, Any> = if (json == null) emptyMap() else unflatten(json)
}

/*
 * Moshi factory that reads and writes kotlin.Pair as a JSON object with "first" and "second",
 * using the adapter of each type argument for each half.
 */
package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Moshi adapters for kotlin.Pair, which the stored keys use (user id with its value): written as
 * {"first": ..., "second": ...}.
 */
object PairAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try its next factory for non-Pair types and for any qualifier
        // annotation.
        if (annotations.isNotEmpty() || Types.getRawType(type) != Pair::class.java) return null
        // A raw Pair has no type arguments, so both halves fall back to Any.
        val arguments = (type as? ParameterizedType)?.actualTypeArguments ?: arrayOf(Any::class.java, Any::class.java)
        // nullSafe maps JSON null to a null Pair and writes a null Pair as null, so toJson never
        // receives null.
        return PairAdapter(moshi.adapter<Any?>(arguments[0]), moshi.adapter<Any?>(arguments[1])).nullSafe()
    }

    private class PairAdapter(
        private val first: JsonAdapter<Any?>,
        private val second: JsonAdapter<Any?>
    ) : JsonAdapter<Pair<Any?, Any?>>() {
        private val names = JsonReader.Options.of("first", "second")

        override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
            var firstValue: Any? = null
            var secondValue: Any? = null
            reader.beginObject()
            while (reader.hasNext()) {
                // The indices follow the order of names: 0 is "first" and 1 is "second".
                when (reader.selectName(names)) {
                    0 -> firstValue = first.fromJson(reader)
                    1 -> secondValue = second.fromJson(reader)
                    else -> {
                        // Unknown keys are skipped, and a missing key leaves its half null, so
                        // {"first":"a"} reads as ("a", null).
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            return firstValue to secondValue
        }

        override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
            writer.beginObject()
            writer.name("first")
            first.toJson(writer, value!!.first)
            writer.name("second")
            second.toJson(writer, value.second)
            writer.endObject()
        }
    }
}

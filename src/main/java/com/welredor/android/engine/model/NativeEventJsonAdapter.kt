/*
 * Reads and writes NativeEvent as a JSON object. fromJson goes through the object's keys once and
 * matches each against a fixed name table. If a key repeats, its last value wins. Only after the
 * object closes does it check that name, properties and time were all present. toJson writes all
 * five keys in a fixed order and writes null for absent ids.
 */
package com.welredor.android.engine.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class NativeEventJsonAdapter(moshi: Moshi) : JsonAdapter<NativeEvent>() {

    /**
     * Each name's position in this list is the branch number in fromJson's when, so reordering the
     * list changes which field a key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "properties", "time", "session_id", "view_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "properties")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")
    /**
     * This adapter serves both session_id and view_id and, unlike the required fields, its result
     * is used even when it is null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "sessionId")

    override fun fromJson(reader: JsonReader): NativeEvent {
        reader.beginObject()
        var name: String? = null
        var properties: Map<String, Any>? = null
        var time: Long? = null
        var sessionId: String? = null
        var viewId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // An explicit JSON null in a required field fails immediately. A key that is
                    // absent altogether is reported after the loop instead.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    properties = mapOfStringAnyAdapter.fromJson(reader)
                    if (properties == null) {
                        throw Util.unexpectedNull("properties", "properties", reader)
                    }
                }
                2 -> {
                    time = longAdapter.fromJson(reader)
                    if (time == null) {
                        throw Util.unexpectedNull("time", "time", reader)
                    }
                }
                3 -> {
                    sessionId = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    viewId = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // For example, {"name":"a","time":1} reaches here with properties still null and fails as
        // a missing property. The checks run in the order name, properties, time, so only the
        // first absent field is reported.
        if (name == null) {
            throw Util.missingProperty("name", "name", reader)
        } else if (properties == null) {
            throw Util.missingProperty("properties", "properties", reader)
        } else if (time == null) {
            throw Util.missingProperty("time", "time", reader)
        }
        return NativeEvent(name, properties, time, sessionId, viewId)
    }

    override fun toJson(writer: JsonWriter, value_: NativeEvent?) {
        // A null event is rejected rather than written as JSON null.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("properties")
        mapOfStringAnyAdapter.toJson(writer, value_.properties)
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.name("session_id")
        nullableStringAdapter.toJson(writer, value_.sessionId)
        writer.name("view_id")
        nullableStringAdapter.toJson(writer, value_.viewId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(NativeEvent)"
    }
}

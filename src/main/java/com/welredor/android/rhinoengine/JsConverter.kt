/*
 * Converts engine model objects into Rhino values for scripts: events, the environment, query
 * states, and nested maps and lists. The internal extension functions only forward to private
 * converters, which recurse through nested data. Those converters build objects as NativeMapObject
 * and lists through context.newArray. One context and scope are passed down every level, so each
 * created object is parented to the same scope.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

internal fun List<Event>.toJsEvents(context: Context, scope: Scriptable): Scriptable = convertEvents(context, scope)

internal fun List<Any>.toJsArray(context: Context, scope: Scriptable): Scriptable =
    convertList(context, scope)

internal fun Map<String, Any>.toJsMap(context: Context, scope: Scriptable): Scriptable =
    convertMap(context, scope)

/**
 * Generic types are erased, so this cast itself checks neither key nor element types.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.cast(): T = this as T

internal fun Event.toJsEvent(context: Context, scope: Scriptable) = convertEvent(context, scope)

internal fun Environment.toJsEnvironment(context: Context, scope: Scriptable): Scriptable =
    convertEnvironment(context, scope)

/**
 * Maps and lists recurse, and numbers, strings and booleans pass through as they are. Everything
 * else, including null, becomes null: listOf(1, "a", 'c') converts to [1, "a", null], since a Char
 * is neither a Number nor a String.
 */
private fun convertValue(value: Any?, context: Context, scope: Scriptable): Any? = when (value) {
    is Map<*, *> -> value.cast<Map<String, Any?>?>()?.convertMap(context, scope)
    is List<*> -> value.cast<List<Any?>?>()?.convertList(context, scope)
    is Number, is String, is Boolean -> value
    else -> null
}

private fun List<Event>.convertEvents(context: Context, scope: Scriptable): Scriptable {
    // Elements typed as Any so the JavaScript array is backed by a plain Object[]
    return context.newArray(scope, map { it.convertEvent(context, scope) as Any }.toTypedArray())
}

private fun QueryState.StateSyncQueryState.convertQueryState(context: Context, scope: Scriptable): Scriptable {
    return NativeMapObject(scope).apply {
        // ScriptableObject.EMPTY sets no attribute flags, so each property is writable, enumerable
        // and deletable.
        defineProperty("checksum", checksum, ScriptableObject.EMPTY)
        defineProperty("state", convertValue(state, context, scope), ScriptableObject.EMPTY)
        defineProperty("result", result.convertMap(context, scope), ScriptableObject.EMPTY)
        defineProperty("activations", activations.convertMap(context, scope), ScriptableObject.EMPTY)
    }
}

/**
 * Elements go through convertValue, so a StateSyncQueryState inside a list becomes null, while
 * convertMap keeps it.
 */
private fun List<Any?>.convertList(context: Context, scope: Scriptable): Scriptable {
    return context.newArray(scope, map { convertValue(it, context, scope) }.toTypedArray())
}

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.convertMap(context: Context, scope: Scriptable): Scriptable {
    val map = NativeMapObject(scope)
    for (key in keys) {
        // Unlike convertValue, this stores any other value, including null or a Char, as it is; an
        // empty map yields an empty object.
        when (val value = get(key)) {
            is Map<*, *> -> map.defineProperty(key, (value as Map<String, Any?>).convertMap(context, scope), ScriptableObject.EMPTY)
            is List<*> -> map.defineProperty(key, (value as List<Any?>).convertList(context, scope), ScriptableObject.EMPTY)
            is QueryState.StateSyncQueryState -> map.defineProperty(key, value.convertQueryState(context, scope), ScriptableObject.EMPTY)
            else -> map.defineProperty(key, value, ScriptableObject.EMPTY)
        }
    }
    return map
}

private fun Environment.convertEnvironment(context: Context, scope: Scriptable): Scriptable {
    val envMap = NativeMapObject(scope)

    // Null fields are never defined, so in scripts they read as undefined rather than null.
    sessionId?.let { envMap.defineProperty("sessionId", it, ScriptableObject.EMPTY) }
    viewId?.let { envMap.defineProperty("viewId", it, ScriptableObject.EMPTY) }
    segments?.let { segments -> envMap.defineProperty("segments", segments.convertMap(context, scope), ScriptableObject.EMPTY) }
    lookalikeModels?.let { models -> envMap.defineProperty("lookalikeModels", models.convertMap(context, scope), ScriptableObject.EMPTY) }

    return envMap
}

private fun Event.convertEvent(context: Context, scope: Scriptable): Scriptable =
    NativeMapObject(scope).apply {
        defineProperty("name", name, ScriptableObject.EMPTY)
        defineProperty("properties", properties.convertMap(context, scope), ScriptableObject.EMPTY)
        defineProperty("time", time, ScriptableObject.EMPTY)
        // Event ids use the snake_case keys session_id and view_id, while the environment uses
        // sessionId and viewId.
        defineProperty("session_id", sessionId, ScriptableObject.EMPTY)
        defineProperty("view_id", viewId, ScriptableObject.EMPTY)
    }

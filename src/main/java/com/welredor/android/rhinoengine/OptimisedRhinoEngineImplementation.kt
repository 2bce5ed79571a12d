package com.welredor.android.rhinoengine

import com.welredor.android.engine.EventTracker
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable

/**
 * The same engine, but values reach the script as native objects built by JsConverter, with no
 * JSON text written and parsed on the way.
 */
internal class OptimisedRhinoEngineImplementation(
    tracker: EventTracker?
) : RhinoEngineImplementation(tracker) {

    @Suppress("UNCHECKED_CAST")
    override fun toJs(cx: Context, scope: Scriptable, value: Any?): Any? = when (value) {
        is Environment -> value.toJsEnvironment(cx, scope)
        is List<*> -> if (value.all { it is Event }) {
            (value as List<Event>).toJsEvents(cx, scope)
        } else {
            (value as List<Any>).toJsArray(cx, scope)
        }
        is Map<*, *> -> (value as Map<String, Any>).toJsMap(cx, scope)
        else -> value
    }
}

/*
 * Runs the query script in one Rhino scope that is created on first use and kept until close. Each
 * engine method calls the script function of matching name, turning arguments into script values
 * through toJs and results back through toJava. Results that callers take as text are written as
 * JSON by jsonOf. The on_update_deltas and on_report_error bindings are added when the scope is
 * created and forward to the functions set by setCallbacks. Because evaluate and call are
 * synchronized, script calls on one engine run one at a time.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.EventTracker
import com.welredor.android.engine.QueryEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Callable
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * [QueryEngine] running the query script in Mozilla Rhino (interpreted, as on Android). Values go to
 * the script as JSON text, written with Moshi and parsed by the script's JSON.parse.
 *
 * The script defines the functions the engine calls: `load_environment`, `update_environment`,
 * `remove_environment`, `sync_keys`, `query_ids`, `get_state`, `query_result`, `process_events`,
 * `add_events`, `store_state`, `state_synced`, `remove_query`, `calculate_delta`; and it reports
 * through `on_update_deltas(json)` and `on_report_error(message)`.
 */
internal open class RhinoEngineImplementation(
    private val tracker: EventTracker?,
    private val moshi: Moshi = Moshi.Builder().build()
) : QueryEngine {

    /**
     * close sets this to null, and the next call builds a fresh scope holding only the standard
     * objects and the two callbacks. Functions the script defined are then gone until setScript
     * runs again.
     */
    private var scope: ScriptableObject? = null

    /**
     * setCallbacks replaces this field. The scope's bindings read it each time they are invoked,
     * so callbacks set after the scope exists still take effect.
     */
    private var onSuccess: (String) -> Unit = {}

    private var onError: (String) -> Unit = {}

    /**
     * Moshi type for List<Event>, used when every element of a list argument is an Event.
     */
    private val eventsType = Types.newParameterizedType(List::class.java, Event::class.java)

    override fun setCallbacks(success: Function1<in String, Unit>, error: Function1<in String, Unit>) {
        onSuccess = { success(it) }
        onError = { error(it) }
    }

    override fun setScript(script: String) {
        tracker?.trackEvent("script", mapOf("js" to script))
        evaluate(script)
    }

    @Synchronized
    override fun evaluate(script: String): Any? = withContext { cx, scope ->
        toJava(cx, scope, cx.evaluateString(scope, script, "query", 1, null))
    }

    override fun loadEnvironment(environment: Environment) {
        call("load_environment", environment)
    }

    override fun onEnvironmentUpdated(environment: Environment) {
        call("update_environment", environment)
    }

    override fun onEnvironmentRemoved(environment: Environment) {
        call("remove_environment", environment)
    }

    override fun getSyncKeys(): Pair<String, String> {
        // The script must return an array. Each of the first two items is kept as is if it is a
        // string and written as JSON otherwise, e.g. ['a', ['b']] gives a and ["b"]. An array with
        // fewer than two items makes keys[1] throw.
        val keys = call("sync_keys") as? List<*> ?: throw IllegalStateException("sync_keys() returned no pair")
        return jsonOf(keys[0]) to jsonOf(keys[1])
    }

    /**
     * A result that is not an array gives an empty set. Each id becomes text with toString, and
     * duplicate ids merge.
     */
    override fun getQueryIds(): Set<String> =
        (call("query_ids") as? List<*>).orEmpty().map { it.toString() }.toSet()

    override fun getState(key: String): Any? = call("get_state", key)

    /**
     * A null or undefined result becomes the text null.
     */
    override fun getQueryResult(name: String): String = jsonOf(call("query_result", name))

    override fun processEvents(events: List<Event>) {
        tracker?.trackEvent("process_events", mapOf("events" to events.size.toString()))
        call("process_events", events)
    }

    override fun addEvents(events: List<Event>) {
        call("add_events", events)
    }

    override fun storeState(queryStateSync: Map<String, QueryState.StateSyncQueryState>) {
        call("store_state", queryStateSync)
    }

    override fun onStateSynced(queryStates: Map<String, QueryState.StateSyncQueryState>) {
        call("state_synced", queryStates)
    }

    override fun removeQuery(queryName: String) {
        call("remove_query", queryName)
    }

    override fun diffState(
        oldState: Map<String, QueryState.StateSyncQueryState>,
        newState: Map<String, QueryState.StateSyncQueryState>
    ): String = jsonOf(call("calculate_delta", oldState, newState))

    @Synchronized
    override fun close() {
        scope = null
    }

    /**
     * The value as the script receives it: JSON text parsed in the script's scope.
     */
    protected open fun toJs(cx: Context, scope: Scriptable, value: Any?): Any? {
        // null and strings pass unchanged. Every other value is written to JSON by Moshi and then
        // parsed into script objects.
        val json = when (value) {
            null -> return null
            is String -> return value
            is Environment -> moshi.adapter(Environment::class.java).toJson(value)
            is List<*> -> if (value.all { it is Event }) {
                // filterIsInstance only changes the list's static type here, since every element
                // was just checked to be an Event.
                moshi.adapter<List<Event>>(eventsType).toJson(value.filterIsInstance<Event>())
            } else {
                moshi.adapter(Any::class.java).toJson(value)
            }
            is Map<*, *> -> moshi.adapter(Any::class.java).toJson(value.mapValues { (_, v) -> stateToMap(v) })
            else -> moshi.adapter(Any::class.java).toJson(value)
        }
        // The reviver returns args[1], the value it is given, so each parsed value is kept
        // unchanged.
        return NativeJSON.parse(cx, scope, json, Callable { _, _, _, args -> args[1] })
    }

    /**
     * State-sync query states become plain maps of checksum, state, result and activations so that
     * the generic Moshi adapter can write them. Other map values pass unchanged.
     */
    private fun stateToMap(value: Any?): Any? = when (value) {
        is QueryState.StateSyncQueryState -> mapOf(
            "checksum" to value.checksum,
            "state" to value.state,
            "result" to value.result,
            "activations" to value.activations
        )
        else -> value
    }

    /**
     * If the scope has no function under this name, an IllegalStateException is thrown before any
     * argument is converted.
     */
    @Synchronized
    private fun call(name: String, vararg args: Any?): Any? = withContext { cx, scope ->
        val function = ScriptableObject.getProperty(scope, name) as? Function
            ?: throw IllegalStateException("Script has no function $name")
        val jsArgs = args.map { toJs(cx, scope, it) }.toTypedArray()
        // The global scope serves as both the scope and the this object of the call.
        toJava(cx, scope, function.call(cx, scope, scope, jsArgs))
    }

    /**
     * Each call enters a Rhino Context on the current thread and exits it in finally, so the
     * Context is released even when the block throws.
     */
    private fun <T> withContext(block: (Context, ScriptableObject) -> T): T {
        val cx = Context.enter()
        try {
            // Level -1 makes Rhino interpret the script without generating bytecode, which Android
            // could not load.
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            // The scope is built inside the first entered Context and reused by later ones.
            val scope = scope ?: createScope(cx).also { scope = it }
            return block(cx, scope)
        } finally {
            Context.exit()
        }
    }

    private fun createScope(cx: Context): ScriptableObject {
        val scope = cx.initStandardObjects()
        ScriptableObject.putProperty(scope, "on_update_deltas", callback { onSuccess(it) })
        ScriptableObject.putProperty(scope, "on_report_error", callback { onError(it) })
        return scope
    }

    private fun callback(target: (String) -> Unit) = object : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any {
            val value = args.firstOrNull()
            // A string argument passes as is. Any other first argument is stringified as JSON,
            // e.g. {a:'x'} gives {"a":"x"}, and a missing argument gives the text null.
            target(if (value is CharSequence) value.toString() else jsonText(cx, scope, value))
            return Undefined.instance
        }
    }

    private fun jsonText(cx: Context, scope: Scriptable, value: Any?): String =
        NativeJSON.stringify(cx, scope, value, null, null)?.toString() ?: "null"

    private fun jsonOf(value: Any?): String = when (value) {
        null -> "null"
        is String -> value
        else -> moshi.adapter(Any::class.java).toJson(value)
    }

    /**
     * Script values as Java values: arrays become lists, objects maps, strings String, and
     * undefined null.
     */
    private fun toJava(cx: Context, scope: Scriptable, value: Any?): Any? = when (value) {
        // NativeArray and functions are also ScriptableObjects, so they must be matched before the
        // generic object case, or arrays would turn into maps keyed by index.
        null, is Undefined -> null
        is CharSequence -> value.toString()
        is org.mozilla.javascript.NativeArray -> value.toArray().map { toJava(cx, scope, it) }
        is Function -> null
        is ScriptableObject -> value.ids.associate { id ->
            // Numeric keys ("1") are stored as indexes and read back by index.
            id.toString() to toJava(cx, scope, if (id is Int) ScriptableObject.getProperty(value, id) else ScriptableObject.getProperty(value, id.toString()))
        }
        else -> value
    }
}

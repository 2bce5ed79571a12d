/*
 * Gives the converters plain objects parented to the passed scope. Each of the four index
 * overrides forwards to NativeObject's string-key method, so index 3 and key "3" reach one
 * property.
 */
package com.welredor.android.rhinoengine

import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.TopLevel

/**
 * Plain JavaScript object whose indexed slots are stored under their string keys.
 */
internal class NativeMapObject(scope: Scriptable) : NativeObject() {
    init {
        ScriptRuntime.setObjectProtoAndParent(this, scope)
        // Sets the prototype explicitly to the scope's built-in Object prototype after parenting.
        prototype = TopLevel.getBuiltinPrototype(scope, TopLevel.Builtins.Object)
    }

    override fun get(index: Int, start: Scriptable?): Any {
        return super.get(index.toString(), start)
    }

    override fun put(index: Int, start: Scriptable?, value: Any?) {
        super.put(index.toString(), start, value)
    }

    override fun has(index: Int, start: Scriptable?): Boolean {
        return super.has(index.toString(), start)
    }

    override fun delete(index: Int) {
        super.delete(index.toString())
    }
}

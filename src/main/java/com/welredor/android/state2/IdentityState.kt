/*
 * Holds an identity, a set or unset state and a pending error, and reports them to a listener on
 * each dispatch.
 */
package com.welredor.android.state2

internal abstract class IdentityState {
    var identity: String? = null
        private set

    private var state: State = State.Unset

    private var error: Throwable? = null

    /**
     * A stored error is reported once and then cleared, before the current state is delivered. A
     * null listener returns early and leaves the error pending.
     */
    fun dispatch(listener: Listener?) {
        if (listener == null) return
        val error = error
        if (error != null) {
            listener.onError(identity, error)
            this.error = null
        }
        when (val state = state) {
            is State.Set -> listener.onSet(identity, state.identity)
            State.Unset -> listener.onUnset(identity)
        }
    }

    private sealed class State {
        data class Set(val identity: String) : State()
        object Unset : State()
    }

    interface Listener {
        fun onSet(alias: String?, identity: String)
        fun onUnset(alias: String?)
        fun onError(alias: String?, throwable: Throwable)
    }
}

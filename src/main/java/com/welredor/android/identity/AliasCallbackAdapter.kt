/*
 * Forwards identity state callbacks to alias storage: a set identity is stored as Some under its
 * tag, an unset one as None, both without priority or expiry, and errors go to the error reporter.
 */
package com.welredor.android.identity

import arrow.core.None
import arrow.core.Some
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.state2.IdentityState

internal class AliasCallbackAdapter(
    private val aliasStorage: AliasStorage,
    private val errorReporter: ErrorReporter
) : IdentityState.Listener {
    override fun onSet(tag: String, identity: String) = aliasStorage.storeAlias(Some(identity), tag, null, null)

    override fun onUnset(tag: String) = aliasStorage.storeAlias(None, tag, null, null)

    override fun onError(tag: String, throwable: Throwable) {
        errorReporter.report("Error in alias provider '$tag", throwable)
    }
}

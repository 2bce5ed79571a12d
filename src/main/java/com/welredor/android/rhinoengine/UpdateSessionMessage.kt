/*
 * One shared supplier of the fixed updateSession text, taking no arguments.
 */
package com.welredor.android.rhinoengine

private object UpdateSessionMessage : () -> String {
    override fun invoke() = "JAVASCRIPT: updateSession"
}

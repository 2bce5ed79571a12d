/*
 * Supplies the JVM's http.agent system property as the name, or a fixed string when that property
 * is not set.
 */
package com.welredor.android.storage

internal class UserAgentProvider : Named {

    /**
     * The property is read once, on the first getName call.
     */
    private val userAgent by lazy {
        System.getProperty("http.agent") ?: "Android SDK 1.6.0-NON-MINIFIED"
    }

    override fun getName(): String = userAgent
}

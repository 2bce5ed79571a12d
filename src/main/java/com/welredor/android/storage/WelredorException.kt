/*
 * A Throwable that carries a status code and a RequestError, both of which appear only in
 * getLocalizedMessage.
 */
package com.welredor.android.storage

import com.welredor.android.common.model.RequestError

internal class WelredorException(private val code: Int, private val error: RequestError) : Throwable() {

    override fun getLocalizedMessage(): String {
        return "Welredor error - code: $code, error: $error"
    }
}

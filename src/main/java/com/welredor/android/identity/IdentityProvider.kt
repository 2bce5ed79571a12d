package com.welredor.android.identity

import io.reactivex.Observable

/**
 * The current user id, and its changes.
 */
internal interface IdentityProvider {
    fun userId(): String

    fun observeUserId(): Observable<String>

    fun userIdObservable(): Observable<String> = observeUserId()
}

/**
 * The user id, which can also be replaced (by an identify response).
 */
internal interface IdentityStore : IdentityProvider {
    fun setUserId(id: String)
}

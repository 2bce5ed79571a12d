/*
 * Holds the current user id, loaded from a preference at construction or generated and persisted
 * when none is stored. Every change goes through setUserId, which writes the preference, the
 * cached field and the subject in that order.
 */
package com.welredor.android.identity

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.welredor.android.logging.Logger
import com.welredor.android.storage.Preference
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class UserIdStore(
    private val repository: Preference<String?>,
    private val logger: Logger,
    private val userIdGeneratorFunc: () -> String
) : IdentityStore {

    private val userIdSubject = BehaviorSubject.create<String>()

    /**
     * Assigned on both init branches, so userId() does not hit an uninitialised lateinit after
     * construction.
     */
    private lateinit var userId: String

    init {
        val id = repository.get().toOption()
        when (id) {
            is None -> {
                logger.verbose { "USER: not found, generating" }
                generateUserId()
            }
            is Some -> {
                userId = id.t
                userIdSubject.onNext(id.t)
            }
        }
    }


    override fun setUserId(id: String) {
        logger.verbose { "USER: update to: $id" }
        repository.setValue(id)
        userId = id
        userIdSubject.onNext(id)
    }

    /**
     * The BehaviorSubject replays the latest id to each new subscriber, and distinctUntilChanged
     * drops a set that repeats the previous id.
     */
    override fun observeUserId(): Observable<String> = userIdSubject.distinctUntilChanged()

    fun generateUserId() {
        logger.verbose { "USER: new user" }
        setUserId(userIdGeneratorFunc())
    }

    override fun userId(): String = userId
}

/*
 * Deletes stored events for the first user id of each pair that pairwise builds from the user id
 * stream, running on the io scheduler.
 */
package com.welredor.android.database

import com.welredor.android.database.event.EventStore
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.storage.pairwise
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal class UserIdEventWriter(
    private val userIdStorage: IdentityProvider,
    private val eventDao: EventStore
) {
    /**
     * Emits no items; nothing is deleted until the caller subscribes.
     */
    fun deletePreviousUserEvents(): Completable =
        userIdStorage
            .observeUserId()
            .pairwise()
            .map(::extractUserId)
            .doOnNext(::deleteUserEvents)
            .subscribeOn(Schedulers.io())
            .ignoreElements()

    private fun extractUserId(userIds: Pair<String, String>) = userIds.first

    private fun deleteUserEvents(userId: String) {
        eventDao.deleteUserEvents(userId)
    }
}

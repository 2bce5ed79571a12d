/*
 * Keeps a single user-id/date pair in one preference; reads for any other user return null.
 */
package com.welredor.android.database

import arrow.core.toOption
import com.welredor.android.storage.Preference
import java.util.Date

internal class LatestEventTimeStore(
    private val latestFetchedEventTimeRepository: Preference<Pair<String, Date>?>
) : DateStore {
    override fun getDate(userId: String): Date? = latestFetchedEventTimeRepository.get()
        .toOption()
        .filter { it.first == userId } // this is important so data from previous identities are not used
        .map { it.second }
        .orNull()

    override fun putDate(userId: String, date: Date?) {
        // A null date stores null, clearing the pair; otherwise it replaces whichever user's pair
        // was held.
        latestFetchedEventTimeRepository.set(date?.let { userId to date })
    }
}

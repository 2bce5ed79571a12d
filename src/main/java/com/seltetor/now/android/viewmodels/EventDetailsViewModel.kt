/*
 * Owns one EventDetailsLiveData for its whole lifetime and passes each event load on to it.
 */
package com.seltetor.now.android.viewmodels

import androidx.lifecycle.ViewModel

class EventDetailsViewModel : ViewModel() {
    val details: EventDetailsLiveData

    init {
        details = EventDetailsLiveData()
    }

    fun loadEvent(eventId: String) {
        details.loadEventDetails(eventId)
    }
}

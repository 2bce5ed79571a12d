/*
 * Outcome that carries a fetched event. Every new state starts with an empty EventDto, so a state
 * built by fromError still returns a non-null event alongside its error.
 */
package com.seltetor.now.android.viewmodels

import com.seltetor.now.android.pojos.rest.epg.EventDto
import com.seltetor.now.android.result.Outcome

class EventState : Outcome() {

    private var event: EventDto = EventDto()

    fun getEvent(): EventDto {
        return event
    }

    fun setEvent(event: EventDto) {
        this.event = event
    }

    companion object {
        fun fromError(e: Throwable): EventState {
            val state = EventState()
            state.error = e
            return state
        }
    }
}

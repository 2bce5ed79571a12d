/*
 * Exposes one process-wide BehaviorSubject that replays its latest event to each new subscriber.
 */
package com.seltetor.now.android.common.events

class EventBus2 {

    companion object {
        private val subject = io.reactivex.subjects.BehaviorSubject.create<Any>()

        @JvmStatic
        fun getSharedSubject() = subject
    }
}

/*
 * Keeps one playback session id in companion state, shared by every SessionIdHolder instance. The
 * id is created lazily as a random UUID and can be replaced on demand.
 */
package com.seltetor.now.android.utils

import java.util.UUID

class SessionIdHolder {

    /** The current playback session id, made on first use. */
    fun getSessionId(): String? = getOrCreateSessionId()

    companion object {
        private var sessionId: String? = null

        fun regenerateSessionId(): String {
            // Replaces the id for all callers at once, and takes no lock.
            sessionId = UUID.randomUUID().toString()
            return sessionId as String;
        }

        fun getOrCreateSessionId(): String? {
            sessionId ?: kotlin.run {
                synchronized(SessionIdHolder::class.java) {
                    // Checking again inside the lock stops two first callers from both creating an
                    // id.
                    sessionId ?: kotlin.run {
                        sessionId = regenerateSessionId()
                    }
                }
            }
            return sessionId
        }
    }
}

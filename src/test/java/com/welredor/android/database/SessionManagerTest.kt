/*
 * Tests SessionManager with a TestScheduler installed as the RxJava computation scheduler, a clock
 * moved by hand in now, and an id generator yielding s1, s2, ... from counter. The test advances
 * the clock and the scheduler together, so timers and the manager's time reads agree.
 */
package com.welredor.android.database

import com.welredor.android.TestConfig
import com.welredor.android.TestPreference
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.identity.IdentityProvider
import com.welredor.android.logging.TestLogger
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** A session id per user, renewed after the inactivity timeout and on a user change. */
class SessionManagerTest {
    private val scheduler = TestScheduler()
    private var now = 1_000_000L
    private var counter = 0

    init {
        // Installed in init, before a test builds a manager, and undone by reset() after each test
        // so other tests get the real schedulers back.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun newSessionAfterTimeoutAndOnUserChange() {
        val users = BehaviorSubject.createDefault("u1")
        val provider = object : IdentityProvider {
            override fun userId() = users.value!!
            override fun observeUserId(): Observable<String> = users
        }
        val sessionPref = TestPreference<String>()
        // The first preference starts empty, so there is no stored activity. The session
        // preference is kept so persistence can be checked.
        val manager = SessionManager(TestPreference<String>(), sessionPref, provider,
            TestConfig(SdkConfiguration(sessionTimeoutSeconds = 60)), TestLogger(), { "s${++counter}" }, { now })
        val states = manager.observeStates().test()
        val run = manager.runSessionTracking().subscribe()

        // No stored activity: the first session is created at once and persisted.
        assertEquals(UserIdAndSessionId("u1", "s1"), states.values().last())
        assertEquals("s1", sessionPref.stored)

        now += 59_000; scheduler.advanceTimeBy(59, TimeUnit.SECONDS)
        assertEquals("s1", states.values().last().sessionId)
        // At 60 seconds the 60-second timeout is reached and s2 is issued. At 59 seconds it was
        // not.
        now += 1_000; scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals("s2", states.values().last().sessionId)

        // Switching user issues the next id, s3, at once without waiting for the timeout.
        users.onNext("u2")
        assertEquals(UserIdAndSessionId("u2", "s3"), states.values().last())
        run.dispose()
    }
}

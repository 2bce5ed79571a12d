/*
 * Checks that EventBus.subscribeTo delivers only events of the subscribed class, and stops
 * delivering after unsubscribe.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rx.Subscription;

/** The app's event bus hands each subscriber the events of exactly its class. */
public class EventBusTest {

    @Test
    public void aSubscriberGetsOnlyItsOwnEventClass() {
        List<EventBus.Event> got = new ArrayList<>();
        Subscription subscription = EventBus.getInstance().subscribeTo(SessionEvent.class, got::add);

        // A NetworkEvent posted to the same bus must not reach the SessionEvent subscriber.
        EventBus.getInstance().post(new NetworkEvent());
        SessionEvent session = new SessionEvent();
        EventBus.getInstance().post(session);
        subscription.unsubscribe();
        // This event is posted after unsubscribe, so got must hold exactly the one event posted in
        // between.
        EventBus.getInstance().post(new SessionEvent());

        assertEquals(List.of(session), got);
    }
}

package com.seltetor.now.android.common.events;

import g.b.h0.o;
import g.b.h0.p;
import g.b.q;

/**
 * Process-wide singleton. Every posted event goes through one subject, and each ofType stream
 * filters it.
 */
public class EventBus {
    private static EventBus instance;
    private final d.j.b.c_2<Event> subject = d.j.b.b_2.<Event>e().c();

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    // Emits only the posted events whose class is exactly the given type
    public <T extends Event> q<T> ofType(Class<T> type) {
        return subject.filter(new p<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                // Subclasses of type are dropped here, which also guarantees the cast below
                // succeeds.
                return type.equals(event.getClass());
            }
        }).map(new o<Event, T>() {
            @Override
            public T apply(Event event) throws Exception {
                return (T) event;
            }
        });
    }

    public void post(Event event) {
        subject.accept(event);
    }

    public interface Event {
    }
}

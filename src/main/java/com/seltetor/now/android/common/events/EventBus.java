/*
 * A single shared event hub built on an RxRelay PublishRelay. post pushes an event to whoever is
 * subscribed at that moment, and ofType gives a typed stream. A PublishRelay replays nothing, so
 * events posted before a subscription are missed. Relays never emit errors or completion, so
 * streams stay open.
 */
package com.seltetor.now.android.common.events;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

public class EventBus {
    private static volatile EventBus instance;
    /**
     * Serialized so that posts from several threads reach subscribers one at a time.
     */
    private final com.jakewharton.rxrelay2.Relay<Event> subject = com.jakewharton.rxrelay2.PublishRelay.<Event>create().toSerialized();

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
    public <T extends Event> Observable<T> ofType(Class<T> type) {
        // Subclasses of the requested type are dropped, so each subtype must be asked for by its
        // own class. Because of the filter, the cast below cannot fail.
        return subject.filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return type.equals(event.getClass());
            }
        }).map(new Function<Event, T>() {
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

    public interface Event2 extends Event {
    }
}

package app.events;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * A minimal event bus that allows Android components to communicate via typed events.
 * Based on RxJava
 */
public class EventBus {

  /** Lazily created singleton instance */
  private static volatile EventBus instance;

  /** The PublishSubject to use for event posting and subscriptions */
  private final Subject<Event, Event> subject;

  /** Sole constructor. Private */
  private EventBus() {
    // The serialized wrapper orders concurrent onNext calls. A PublishSubject drops events posted
    // when no one is subscribed, and late subscribers miss earlier events.
    subject = new SerializedSubject<>(PublishSubject.<Event>create());
  }

  /**
   * Retrieves a singleton instance of the EventBus Class.
   *
   * @return a singleton instance of the EventBus Class.
   */
  public static EventBus getInstance() {
    // The instance is checked again under the class lock, so two callers racing here create only
    // one bus.
    if (instance == null) {
      synchronized (EventBus.class) {
        if (instance == null) instance = new EventBus();
      }
    }
    return instance;
  }

  /**
   * Posts an event to the eventbus, making it available to all event subscribers.
   *
   * @param event the event to post
   */
  public void post(Event event) {
    subject.onNext(event);
  }

  /**
   * Subscribe an Action that handles the event when it occurs.
   *
   * @param eventClazz the event class to subscribe to
   * @param action the event handler
   * @param <T> type of the event
   * @return Subscription Subscription that allows you to stop receiving notifications
   */
  @SuppressWarnings("unchecked")
  public <T extends Event> Subscription subscribeTo(final Class<T> eventClazz, Action1<T> action) {
    return subject.filter(new Func1<Event, Boolean>() {
      @Override
      public Boolean call(Event e) {
        // Exact class equality, so subclasses of eventClazz are not delivered. This makes the
        // unchecked cast below always hold.
        return eventClazz.equals(e.getClass());
      }
    }).map(new Func1<Event, T>() {
      @Override
      public T call(Event e) {
        return (T) e;
      }
    }).subscribe(action);
  }

  /**
   * Marker interface for different EventBus events
   */
  public interface Event {
  }
}

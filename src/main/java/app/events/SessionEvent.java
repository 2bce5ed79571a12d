/*
 * Data-free marker event; subscribers receive it only when subscribed to exactly this class.
 */
package app.events;

public class SessionEvent implements EventBus.Event {
}

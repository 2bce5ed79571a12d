/*
 * Event with no data; subscribers tell it apart only by its exact class.
 */
package com.seltetor.now.android.common.events;

public class TimeoutEvent implements EventBus.Event {

}

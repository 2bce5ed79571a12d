/*
 * An event marker that can be posted through EventBus as an Event2, created from a boolean.
 */
package com.seltetor.now.android.channel;

import com.seltetor.now.android.common.events.EventBus;

public class BooleanState implements EventBus.Event2 {
    public BooleanState(boolean active) {
    }
}

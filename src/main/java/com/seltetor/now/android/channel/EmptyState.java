/*
 * An argument-less event marker that can be posted through EventBus as an Event2.
 */
package com.seltetor.now.android.channel;

import com.seltetor.now.android.common.events.EventBus;

public class EmptyState implements EventBus.Event2 {
    public EmptyState() {
    }
}

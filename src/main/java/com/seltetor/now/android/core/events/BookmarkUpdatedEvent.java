package com.seltetor.now.android.core.events;

import com.seltetor.now.android.common.events.EventBus;

/**
 * Posted on the EventBus when a bookmark (resume point) has changed; the Show Page then refreshes
 * its watch progress.
 */
public class BookmarkUpdatedEvent implements EventBus.Event {
}

/*
 * Declares the write operations for event state: a full query-state update carrying script, sync
 * state and both stored and pending events, an event-only update, plain event storage, and a
 * lookalike update that takes no session id.
 */
package com.welredor.android.engine;

import com.welredor.android.engine.model.Event;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.engine.model.QueryState;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Write side for event state, keyed by user id and session id.
 */
public interface EventStateSink {

    /**
     * Stored and pending events arrive as separate lists here, whereas updateEvents takes a single
     * list with the same third-party, segment, lookalike and maxEvents arguments.
     */
    void updateQueryState(String userId, String sessionId, String script,
                          Map<String, QueryState.EventSyncQueryState> state, List<Event> storedEvents,
                          List<Event> pendingEvents, Map<String, ? extends List<String>> thirdParty, Set<String> segments, LookalikeData lookalikeData, int maxEvents);

    void updateEvents(String userId, String sessionId, List<Event> events, Map<String, ? extends List<String>> thirdParty,
                      Set<String> segments, LookalikeData lookalikeData, int maxEvents);

    /**
     * Takes only the stored events, without third-party, segment or lookalike data.
     */
    void storeEvents(String userId, String sessionId, List<Event> storedEvents);

    /**
     * Third-party data maps each provider to a list of segments.
     */
    void updateLookalikes(String userId, Map<String, ? extends List<String>> thirdParty, LookalikeData lookalikeData,
                          Set<String> segments);
}

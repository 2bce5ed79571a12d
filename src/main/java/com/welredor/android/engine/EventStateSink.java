package com.welredor.android.engine;

import com.welredor.android.engine.model.Event;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.engine.model.QueryState;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Write side for event state, keyed by querySyncName and syncName.
 */
public interface EventStateSink {

    /**
     * Stored and pending events arrive as separate lists; maxEvents is an int passed with them.
     */
    void updateQueryState(String querySyncName, String key, String syncName,
                          Map<String, QueryState.EventSyncQueryState> state, List<Event> storedEvents,
                          List<Event> pendingEvents, Map<String, ? extends List<String>> lookalikes, Set<String> segments, LookalikeData lookalikeData, int maxEvents);

    void updateEvents(String querySyncName, String syncName, List<Event> events, Map<String, ? extends List<String>> lookalikes,
                      Set<String> segments, LookalikeData lookalikeData, int maxEvents);

    void storeEvents(String querySyncName, String syncName, List<Event> storedEvents);

    /**
     * Lookalikes map each key to a list of strings.
     */
    void updateLookalikes(String querySyncName, Map<String, ? extends List<String>> lookalikes, LookalikeData lookalikeData,
                          Set<String> segments);
}

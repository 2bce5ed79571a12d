/*
 * Declares the write side of query state sync: saving and applying StateSyncQueryState maps,
 * feeding events, merging and diffing named states, and updating segment, lookalike and event
 * state from lookalike maps, segment sets and LookalikeData. A nested helper fills in the default
 * for the lfu flag of updateExternalState and then delegates to the sink.
 */
package com.welredor.android.engine;

import com.welredor.android.engine.model.Event;
import com.welredor.android.engine.model.LookalikeData;
import com.welredor.android.engine.model.QueryState;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

public interface StateSyncSink {

    void saveState(Map<String, QueryState.StateSyncQueryState> queryStateSync);

    void processEvents(List<Event> events);

    void applyStateSync(Map<String, QueryState.StateSyncQueryState> newQueryState);

    String updateExternalState(String querySyncName, boolean lfu);

    /**
     * Returns the current sync map together with a String in a single call.
     */
    Pair<Map<String, QueryState.StateSyncQueryState>, String> getStateSyncs();

    void mergeState(String querySyncName, String syncName);

    void updateSegmentState(String querySyncName, String key, String syncName, Map<String, ? extends List<String>> lookalikes,
                            Set<String> segments, LookalikeData lookalikeData);

    void updateLookalikeState(String querySyncName, String syncName, Map<String, ? extends List<String>> lookalikes,
                              Set<String> segments, LookalikeData lookalikeData);

    void updateEventState(String querySyncName, String syncName, Map<String, ? extends List<String>> lookalikes, Set<String> segments, LookalikeData lookalikeData);

    void updateLookalikes(String querySyncName, Map<String, ? extends List<String>> lookalikes, LookalikeData lookalikeData,
                          Set<String> segments);

    void removeQuery(String queryName);

    String diffState(Map<String, QueryState.StateSyncQueryState> oldQueryState, Map<String, QueryState.StateSyncQueryState> state);

    // Default-argument bridge for updateExternalState: bit 1 of the mask means the flag was omitted and defaults to true
    final class StateSyncDefaults {
        public static String updateExternalState$default(StateSyncSink stateSyncSink, String querySyncName, boolean lfu, int mask, Object handler) {
            // A non-null handler marks a super call with default arguments, which this bridge
            // rejects by throwing instead of delegating.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateExternalState");
            } else if ((mask & 2) != 0) {
                lfu = true;
            }
            // The returned String comes from the sink's own implementation.
            return stateSyncSink.updateExternalState(querySyncName, lfu);
        }
    }
}

/*
 * Declares a Closeable engine that loads and tracks Environment objects, takes events, holds query
 * state, reports query results and runs scripts. Callers register success and error callbacks that
 * each receive a String, feed events through processEvents or addEvents, and store or sync
 * StateSyncQueryState maps; diffState compares two such maps and reports the result as a String.
 */
package com.welredor.android.engine;

import com.welredor.android.engine.model.Environment;
import com.welredor.android.engine.model.Event;
import com.welredor.android.engine.model.QueryState;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface QueryEngine extends Closeable {

    void loadEnvironment(Environment environment);

    void onEnvironmentUpdated(Environment environment);

    void onEnvironmentRemoved(Environment environment);

    Pair<String, String> getSyncKeys();

    Set<String> getQueryIds();

    Object getState(String key);

    String getQueryResult(String name);

    void setCallbacks(Function1<? super String, Unit> success, Function1<? super String, Unit> error);

    void processEvents(List<Event> events);

    void addEvents(List<Event> events);

    void storeState(Map<String, QueryState.StateSyncQueryState> queryStateSync);

    void onStateSynced(Map<String, QueryState.StateSyncQueryState> queryStates);

    void removeQuery(String queryName);

    String diffState(Map<String, QueryState.StateSyncQueryState> oldState, Map<String, QueryState.StateSyncQueryState> newState);

    Object evaluate(String script);

    void setScript(String script);

    /**
     * Alias that returns exactly what getQueryIds returns.
     */
    default Set<String> getAllQueryIds() {
        return getQueryIds();
    }
}

package com.welredor.android.database;

import com.welredor.android.database.event.model.EventEntity;
import com.welredor.android.engine.QueryStateSource;
import com.welredor.android.engine.model.QueryState;

import g.b.b_2;
import g.b.q;

import java.util.Map;
import java.util.Set;

import kotlin.k0.g_2;

/**
 * Keeps results and states per query id; updateQueryState takes its input from a QueryStateSource
 * rather than from arguments.
 */
public interface QueryStateStore {

    q<kotlin.q<String, Set<String>>> observeQueryIds();

    void saveQueryResults(String queryId, g_2<EventEntity> events);

    void saveQueryStates(String queryId, Map<String, ? extends QueryState> newState);

    b_2 updateQueryState(QueryStateSource source);

}

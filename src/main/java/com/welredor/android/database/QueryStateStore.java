/*
 * Declares storage for query data keyed by a String query id. Callers can observe pairs of an id
 * and a set of strings, save event results or QueryState maps per id, and run a Completable update
 * from a QueryStateSource.
 */
package com.welredor.android.database;

import com.welredor.android.database.event.model.EventEntity;
import com.welredor.android.engine.QueryStateSource;
import com.welredor.android.engine.model.QueryState;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.sequences.Sequence;

public interface QueryStateStore {

    Observable<Pair<String, Set<String>>> observeQueryIds();

    void saveQueryResults(String queryId, Sequence<EventEntity> events);

    void saveQueryStates(String queryId, Map<String, ? extends QueryState> newState);

    Completable updateQueryState(QueryStateSource source);

}

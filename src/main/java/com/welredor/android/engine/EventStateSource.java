package com.welredor.android.engine;

import com.welredor.android.engine.model.QueryState;

import g.b.q;

import java.util.Map;

import kotlin.Pair;

/**
 * Emits pairs of a String and its per-query EventSyncQueryState map.
 */
public interface EventStateSource {
    q<Pair<String, Map<String, QueryState.EventSyncQueryState>>> getEventStates();
}

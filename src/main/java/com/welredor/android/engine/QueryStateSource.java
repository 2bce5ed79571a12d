package com.welredor.android.engine;

import com.welredor.android.engine.model.QueryState;

import g.b.q;

import java.util.Map;

import kotlin.Pair;

/**
 * Emits pairs of a String and its per-query QueryState map.
 */
public interface QueryStateSource {
    q<Pair<String, Map<String, QueryState>>> getQueryStates();
}

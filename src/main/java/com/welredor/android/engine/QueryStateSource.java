/*
 * Streams pairs of a String and a map of names to QueryState values.
 */
package com.welredor.android.engine;

import com.welredor.android.engine.model.QueryState;

import io.reactivex.Observable;

import java.util.Map;

import kotlin.Pair;

public interface QueryStateSource {
    Observable<Pair<String, Map<String, QueryState>>> getQueryStates();
}

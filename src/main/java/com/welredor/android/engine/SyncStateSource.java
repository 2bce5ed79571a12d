package com.welredor.android.engine;

import com.welredor.android.engine.model.QueryState;

import g.b.q;

import java.util.Map;

import kotlin.Pair;

public interface SyncStateSource {
    q<Pair<String, Map<String, QueryState.StateSyncQueryState>>> getSyncStates();
}

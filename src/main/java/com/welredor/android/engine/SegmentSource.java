package com.welredor.android.engine;

import g.b.q;

import java.util.List;

import kotlin.Pair;

/**
 * Emits pairs of a String and a list of Integer segment values.
 */
public interface SegmentSource {
    q<Pair<String, List<Integer>>> getSegments();
}

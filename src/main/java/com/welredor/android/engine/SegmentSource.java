/*
 * Streams pairs of a String and a list of Integers.
 */
package com.welredor.android.engine;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Pair;

public interface SegmentSource {
    Observable<Pair<String, List<Integer>>> getSegments();
}

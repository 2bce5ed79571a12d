/*
 * Source of GodzillaStatus in Kotlin suspend shape: the Continuation receives the result, and the
 * Object return may carry that result directly.
 */
package com.seltetor.now.android.repositories.godzillarepo;

import com.seltetor.now.android.repositories.godzillarepo.model.GodzillaStatus;

import kotlin.coroutines.Continuation;

public interface GodzillaStatusSource {
    Object fetchGodzillaStatus(Continuation<? super GodzillaStatus> continuation);
}

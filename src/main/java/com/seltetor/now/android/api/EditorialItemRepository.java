/*
 * Looks up a BookMark by asset id and title in Kotlin coroutine style, taking a Continuation
 * parameter.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.repository.realm.data.BookMark;

import kotlin.coroutines.Continuation;

public interface EditorialItemRepository {
    Object getEditorialItem(String assetID, String title, Continuation<? super BookMark> completion);
}

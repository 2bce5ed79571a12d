package com.seltetor.now.android.api;

import com.seltetor.now.android.repository.realm.data.BookMark;

import kotlin.d0.d_2;

/**
 * Looks up one bookmark by both asset id and title.
 */
public interface EditorialItemRepository {
    Object getEditorialItem(String assetID, String title, d_2<? super BookMark> completion);
}

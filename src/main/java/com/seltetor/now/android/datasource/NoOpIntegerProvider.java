/*
 * Implements UnreadCountApi without doing any work: the context is not kept, and getUnreadCount
 * returns null rather than a Single.
 */
package com.seltetor.now.android.datasource;

import android.content.Context;

import com.seltetor.now.android.api.UnreadCountApi;

import rx.Single;

public class NoOpIntegerProvider implements UnreadCountApi {

    public NoOpIntegerProvider(Context context) {

    }

    @Override
    public Single<Integer> getUnreadCount() {
        return null;
    }
}

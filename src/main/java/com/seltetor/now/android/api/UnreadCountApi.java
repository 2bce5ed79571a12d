/*
 * Emits one unread count as an Integer through an RxJava 1 Single.
 */
package com.seltetor.now.android.api;

import rx.Single;

public interface UnreadCountApi {
    Single<Integer> getUnreadCount();
}

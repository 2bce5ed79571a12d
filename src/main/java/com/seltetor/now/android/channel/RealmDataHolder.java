/*
 * An Event2 that carries one BookMark set at construction, and getData hands back that same
 * reference.
 */
package com.seltetor.now.android.channel;

import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.repository.realm.data.BookMark;

public class RealmDataHolder implements EventBus.Event2 {
    private final BookMark data;

    public RealmDataHolder(BookMark data) {
        this.data = data;
    }

    public BookMark getData() {
        return data;
    }
}

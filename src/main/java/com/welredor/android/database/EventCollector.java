/*
 * Declares adding one EventEntity and observing lists of them through an RxJava Observable.
 */
package com.welredor.android.database;

import com.welredor.android.database.event.model.EventEntity;

import io.reactivex.Observable;

import java.util.List;

public interface EventCollector {

    void addEvent(EventEntity event);

    Observable<List<EventEntity>> observeEvents();

}

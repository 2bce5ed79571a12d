/*
 * Fetches one EPG event's details by content code as an RxJava 1 Single.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.pojos.rest.epg.EventDto;

import rx.Single;

public interface EventDetailsApi {
    Single<EventDto> getEventDetails(String contentCode);
}

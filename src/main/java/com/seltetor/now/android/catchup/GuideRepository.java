/*
 * Guide data source as RxJava 1 Singles: event details resolved from an event, an event id or a
 * content id, and the other airings of that content.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.List;

import rx.Single;

public interface GuideRepository {
    Single<GuideDetails> getEventDetails(String mainContentId, EpgEvent event, String eventId, Channel channel);

    Single<List<EpgEvent>>  getOtherAirings(String mainContentId, EpgEvent event, String eventId);
}

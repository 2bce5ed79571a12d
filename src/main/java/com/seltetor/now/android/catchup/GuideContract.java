/*
 * Presenter contract for the guide screen: channels, event details, single events and other
 * airings.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.List;

public interface GuideContract extends MvpPresenter<GuideView> {
    /**
     * The event is resolved from event first, then eventId, then mainContentId.
     */
    void loadEventDetails(String mainContentId, EpgEvent event, String eventId, Channel channel);
    void loadEvent(String eventId);
    void loadOtherAirings(String mainContentId, EpgEvent event, String eventId);
    void loadChannels(String bouquetId, List<String> genreIds, boolean streamingOnly);
}

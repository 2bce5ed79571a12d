/*
 * Callbacks for the guide screen, which GuidePresenter calls on the main thread.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.List;

public interface GuideView extends MvpView {
    void showProgress(boolean show);
    void showChannels(List<Channel> channel);
    void showEventNotFound();
    void showEventDetails(GuideDetails details);
    /**
     * Receives a single event; this includes the first airing when no event was given.
     */
    void showEvent(EpgEvent event);
    void showOtherAirings(List<EpgEvent> airings);
    void showError(Throwable error);
    void showOtherAiringsError();
}

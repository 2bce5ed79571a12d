/*
 * Declares the remote recording actions: loading the linked smartcards with flags for one channel,
 * then requesting a recording of an event on a chosen card.
 */
package com.seltetor.now.android.tvguide.remoterecord;

import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

public interface RemoteRecordPresenter extends MvpPresenter<RemoteRecordView> {

    void recordRemotely(LinkedSmartcardsResponse linkedSmartcardsResponse, EpgEvent event);

    void loadSmartcards(String channelId);
}

/*
 * Receives remote recording results: the smartcard list prepared for one channel and the outcome
 * of a recording request, each with its own error callback.
 */
package com.seltetor.now.android.tvguide.remoterecord;

import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.presentation.base.MvpView;

import java.util.List;

public interface RemoteRecordView extends MvpView {

    void showSmartcards(List<LinkedSmartcardsResponse> list);

    void showSmartcardsError(Throwable throwable);

    void showRecordSuccess(RemoteRecordResponse remoteRecordResponse);

    void showRecordError(Throwable throwable);
}

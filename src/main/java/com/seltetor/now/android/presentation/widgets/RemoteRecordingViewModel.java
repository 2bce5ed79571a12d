/*
 * Keeps one RemoteRecordingLiveData across configuration changes and forwards the UI's calls to
 * it: startRecording sets the event and channel and then loads the decoders, loadLinkedSmartcards
 * sends the record request for the chosen decoder, and onCleared cancels any request still
 * running.
 */
package com.seltetor.now.android.presentation.widgets;

import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

public class RemoteRecordingViewModel extends ViewModel {

    private RemoteRecordingLiveData recording = new RemoteRecordingLiveData();


    @Override
    protected void onCleared() {
        super.onCleared();
        recording.cancelSubscriptions();
    }

    public RemoteRecordingLiveData getRecordingLiveData() {
        return recording;
    }

    public void loadLinkedSmartcards(LinkedSmartcardsResponse decoder) {

        recording.recordRemotely(decoder);
    }

    public void startRecording(EpgEvent event, String channelId) {
        recording.setRecording(event);
        recording.setChannelId(channelId);
        recording.loadDecodersWithChannels();
    }
}

/*
 * Tracks one remote recording request for an EPG event through states such as loading decoders,
 * choosing a decoder, success and errors. Instances come only from fromState, which sets the state
 * and the event. The decoder list and the record response are filled in later through setters as
 * the flow moves on. The state is an int limited to RemoteRecordingState values by annotation
 * only.
 */
package com.seltetor.now.android.pojos;

import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class RemoteRecordingItem {
    private List<LinkedSmartcardsResponse> decoders;
    private EpgEvent event;

    private RemoteRecordResponse recordResponse;

    private LinkedSmartcardsResponse selectedDecorder;

    @RemoteRecordingState
    private int state = RemoteRecordingState.NONE;

    /**
     * Private so that callers go through fromState. That is the only way to set the event, since
     * setEvent is private too.
     */
    private RemoteRecordingItem() {
    }

    public static RemoteRecordingItem fromState(@RemoteRecordingState int state, EpgEvent item) {
        final RemoteRecordingItem recordingItem = new RemoteRecordingItem();
        recordingItem.setState(state);
        recordingItem.setEvent(item);
        return recordingItem;
    }

    private void setEvent(EpgEvent event) {
        this.event = event;
    }

    public List<LinkedSmartcardsResponse> getDecoders() {
        return decoders;
    }

    public EpgEvent getEvent() {
        return event;
    }

    public RemoteRecordResponse getRecordResponse() {
        return recordResponse;
    }

    @RemoteRecordingState
    public int getState() {
        return state;
    }

    public void setDecoders(List<LinkedSmartcardsResponse> decoders) {
        this.decoders = decoders;
    }

    public void setRecordResponse(RemoteRecordResponse recordResponse) {
        this.recordResponse = recordResponse;
    }

    public void setState(@RemoteRecordingState int state) {
        this.state = state;
    }

    /**
     * Source retention means the constants are plain ints at runtime and any int can still be
     * passed. NONE is 0, which is also the field's starting value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteRecordingState {
        int NONE = 0;
        int RECORD_ERROR = 1;
        int DECODER_SELECTION = 2;
        int SUCCESS = 3;
        int LOAD_DECODERS = 4;
        int DECODER_ERROR = 5;
    }
}

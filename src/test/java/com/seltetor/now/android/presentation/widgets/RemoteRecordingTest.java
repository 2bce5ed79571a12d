/*
 * Runs RemoteRecordingViewModel's recording flow against a local backend with a viewer signed in
 * before each test. A forever observer collects every state the view model posts, and settle waits
 * until the last one reaches the wanted state. Starting a recording offers the viewer's linked
 * decoders (state 2). Picking one sends the request (state 3), and the response message names the
 * event and the decoder. A second test parses one decoder from JSON and checks its display text.
 */
package com.seltetor.now.android.presentation.widgets;

import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.RemoteRecordingItem;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** Recording an event on one of the viewer's linked decoders (the live TV event info's record action). */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordingTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        SignedIn.viewer("viewer@example.com", "secret-1");
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theEventIsRecordedOnAChosenDecoder() throws Exception {
        RemoteRecordingViewModel recording = new RemoteRecordingViewModel();
        List<DataState<RemoteRecordingItem>> states = new ArrayList<>();
        // observeForever is used because the test has no lifecycle owner; every posted DataState
        // is kept in order.
        recording.getRecordingLiveData().observeForever(states::add);
        EpgEvent event = new EpgEvent();
        event.setEventId("NEWS1-1800");

        recording.startRecording(event, "NEWS1");
        // State 2 is where the decoder list is ready to choose from; settle returns once the
        // latest state reaches it.
        settle(() -> !states.isEmpty() && last(states).getState() == 2);
        List<LinkedSmartcardsResponse> decoders = last(states).getDecoders();
        assertEquals("Living room decoder", decoders.get(0).getDescription());

        // Choosing the first offered decoder sends the actual recording request.
        recording.loadLinkedSmartcards(decoders.get(0));
        settle(() -> last(states).getState() == 3);
        assertEquals("Recording of NEWS1-1800 set on Living room decoder", last(states).getRecordResponse().getMessage());
    }

    @Test
    public void aDecoderWithoutItsOnlineFlagReadsOffline() throws Exception {
        // The JSON has no online field, and the expected text ends in "- offline", so a missing
        // flag reads as offline.
        LinkedSmartcardsResponse decoder = new ObjectMapper().readValue(
                "{\"description\":\"Study decoder\",\"smartCardNumber\":\"4000000001\"}", LinkedSmartcardsResponse.class);
        assertEquals("Study decoder (4000000001) - offline", decoder.toString());
    }

    /**
     * Data of the most recent state; throws IndexOutOfBoundsException if none has been posted.
     */
    private static RemoteRecordingItem last(List<DataState<RemoteRecordingItem>> states) {
        return states.get(states.size() - 1).getData();
    }
}

package com.seltetor.now.android.tvguide.remoterecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** C41: the account's linked decoders, then a recording of an event sent to one of them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRecordPresenterImplTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void smartcardsThenRecord() throws Exception {
        List<Object> shown = new ArrayList<>();
        RemoteRecordPresenter presenter = AppComponents.getAppManager().createDeviceInfoProvider();
        presenter.attachView(new RemoteRecordView() {
            public void showSmartcards(List<LinkedSmartcardsResponse> list) { shown.add(list); }
            public void showSmartcardsError(Throwable throwable) { shown.add(throwable); }
            public void showRecordSuccess(RemoteRecordResponse remoteRecordResponse) { shown.add(remoteRecordResponse); }
            public void showRecordError(Throwable throwable) { shown.add(throwable); }
        });

        presenter.loadSmartcards("NEWS1");
        Waits.until(() -> !shown.isEmpty());
        @SuppressWarnings("unchecked")
        List<LinkedSmartcardsResponse> cards = (List<LinkedSmartcardsResponse>) shown.get(0);
        assertEquals(1, cards.size());
        assertEquals("4123456789", cards.get(0).getSmartCardNumber());
        assertTrue(cards.get(0).getDecoderOnline());
        // The bouquets that the check reads come without their channels, so none is in one.
        assertFalse(cards.get(0).getChannelInBouquet());

        EpgEvent event = new EpgEvent();
        event.setEventId("NEWS1-evening");
        presenter.recordRemotely(cards.get(0), event);
        Waits.until(() -> shown.size() > 1);
        assertEquals("Recording set on 4123456789", ((RemoteRecordResponse) shown.get(1)).getMessage());
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.startsWith("POST /api/cs-mobile/epg/") && request.endsWith("/record;smartCardNumber=4123456789;scheduleId=NEWS1-evening"));
    }
}

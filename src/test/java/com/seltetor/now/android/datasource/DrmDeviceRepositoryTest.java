/*
 * Exercises the app's user device API against the backend, with MediaDrm shadowed by
 * WidevineDevice. It covers a DRM session served from the store on the second request, the
 * device-limit refusal for an account with no free slot, and the legacy authorisation call. It
 * also covers device-list statuses, scheduled deregistration of a removed device, and the country
 * stored from the user info. Each test signs in its own account, since the viewer and the full
 * account behave differently.
 */
package com.seltetor.now.android.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.network.di.NetworkModule;

import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** DRM sessions within the account's device limit, the device list, the user's info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class DrmDeviceRepositoryTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aStreamingSessionIsFetchedOnceThenServedFromTheStore() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        UserDeviceApi devices = AppComponents.getAppManager().getUserDeviceApi();

        // The second request with the same arguments must return the same session. The backend
        // must log one entitlement session request in all, so the second answer comes from the
        // store without a network call.
        DrmSessionDto first = SignedIn.await(devices.getDrmSession("x", false));
        DrmSessionDto second = SignedIn.await(devices.getDrmSession("x", false));

        assertEquals(first.getIrdetoControlDto().getSession(), second.getIrdetoControlDto().getSession());
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/entitlement/session")).count());
    }

    @Test
    public void aFullAccountRefusesTheSessionWithTheDeviceLimit() throws Exception {
        SignedIn.viewer("full@example.com", "secret-3");

        // SignedIn.error returns the failure the call ended in. A device-limit refusal must
        // surface as DeviceRegistrationLimitReachedException, not as a plain HTTP error.
        Throwable error = SignedIn.error(AppComponents.getAppManager().getUserDeviceApi().getDrmSession("x", false));

        assertTrue(error instanceof DeviceRegistrationLimitReachedException);
    }

    @Test
    public void theLegacyAuthorisationGivesASessionAndKnowsTheDeviceLimit() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        DrmSessionDto session = SignedIn.await(AppComponents.getAppManager().getUserDeviceApi().createDrmSession(false));
        // The legacy call carries matrix parameters after the semicolon, so the request is matched
        // by its prefix.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/cs-mobile/user-manager/v7/vod-authorisation;")));
        assertEquals(16, session.getSessionId().length());

        // Signing in the full account in the same test switches the session, so the second
        // createDrmSession runs as that account.
        SignedIn.viewer("full@example.com", "secret-3");
        Throwable error = SignedIn.error(AppComponents.getAppManager().getUserDeviceApi().createDrmSession(false));
        assertTrue(String.valueOf(error), error instanceof DeviceRegistrationLimitReachedException);
    }

    @Test
    public void theListShowsThisDeviceAsNewWhileASlotIsFree() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");

        UserDeviceList list = SignedIn.await(AppComponents.getAppManager().getUserDeviceApi().getUserDevices());

        // Each device becomes its status, with a star added for the current device. NEW* means
        // this device is listed as new, and a bare ACTIVE entry must come from another device.
        List<String> statuses = list.getUserDevices().stream()
                .map(d -> d.getDeviceStatus() + (d.isCurrent() ? "*" : "")).collect(Collectors.toList());
        assertTrue(statuses.toString(), statuses.contains("NEW*") && statuses.contains("ACTIVE"));
    }

    @Test
    public void removingADeviceSchedulesItsDeregistration() throws Exception {
        // No one signs in here. The device id is passed straight to removeDevice, and the check is
        // on WorkManager alone.
        AppComponents.getAppManager().getUserDeviceApi().removeDevice("tv-livingroom");

        // get() blocks on the future for the unique work named deregister_old_device_id. One entry
        // means the removal enqueued it exactly once.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("deregister_old_device_id").get();
        assertEquals(1, work.size());
    }

    @Test
    public void theUserInfoStoresTheCountry() throws Exception {
        SignedIn.viewer("full@example.com", "secret-3");

        SignedIn.await(AppComponents.getAppManager().getUserDeviceApi().getAdditionalUserInfo());

        // getAdditionalUserInfo stores the country in the settings repository as it loads. The
        // full account's country must read back as NG.
        assertEquals("NG", NetworkModule.INSTANCE.provideSettingsRepository().getUserCountry());
    }
}

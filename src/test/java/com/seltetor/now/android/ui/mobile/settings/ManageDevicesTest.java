/*
 * Opens the registered devices page from the settings list under More, taps a row's action button
 * twice (first to arm it, then to confirm), and checks the counters on the page and the account's
 * devices in the backend. A third test closes the backend before the page opens and expects an
 * error dialog instead of a list. The account's data comes from a backend started per test, and
 * the viewer signs in before each test.
 */
package com.seltetor.now.android.ui.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;

/**
 * The registered devices page that the settings list opens: a device is removed or this phone
 * registered on a second tap that confirms the first; a list that can't be fetched is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class ManageDevicesTest {

    /**
     * A fresh backend per test, so removals and registrations start from the same counts each
     * time.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void aConfirmedRemovalTakesTheDeviceOffTheAccount() throws Exception {
        // SettingsList.more opens the More tab, and open then taps the preference with this key.
        Activity devices = SettingsList.open(SettingsList.more(), "pref_manage_devices");
        TextView removals = devices.findViewById(R.id.text_removals_remaining);
        // The counters are empty until the device list arrives, so the text is awaited first.
        PhoneScreens.settle(() -> removals.getText().length() > 0);
        assertEquals("Removals left: 2", removals.getText().toString());

        Button remove = action(devices, "Living room TV");
        // The first tap only arms the button and relabels it "Confirm"; nothing is removed yet.
        remove.performClick();
        assertEquals("Confirm", remove.getText().toString());
        // The second tap confirms the removal.
        remove.performClick();

        // The removal counter drops from 2 to 1 once the backend has accepted the removal.
        PhoneScreens.settle(() -> "Removals left: 1".equals(removals.getText().toString()));
        assertEquals("Removals left: 1", removals.getText().toString());
        // The account held only this one device, so its device list is now empty.
        assertEquals(0, server.data().list(server.data().account("viewer@example.com", "secret-1"), "devices").size());
    }

    @Test
    public void aConfirmedRegistrationRegistersThisPhone() throws Exception {
        Activity devices = SettingsList.open(SettingsList.more(), "pref_manage_devices");
        TextView status = devices.findViewById(R.id.text_status);
        PhoneScreens.settle(() -> status.getText().length() > 0);
        assertEquals(devices.getString(R.string.device_not_registered), status.getText().toString());

        // This phone's own row is found by the "current device" label, not by a device name.
        Button register = action(devices, devices.getString(R.string.current_device));
        register.performClick();
        // Two taps, the same arm and confirm sequence as a removal, register the phone.
        register.performClick();

        PhoneScreens.settle(() -> devices.getString(R.string.device_is_registered).equals(status.getText().toString()));
        assertEquals(devices.getString(R.string.device_is_registered), status.getText().toString());
        // The account had one registration left, which this phone has now used.
        assertEquals("Registrations left: 0", ((TextView) devices.findViewById(R.id.text_registrations_remaining)).getText().toString());
    }

    @Test
    public void aListThatCantBeFetchedIsReported() throws Exception {
        Activity more = SettingsList.more();
        // The server is closed after More is open but before the devices page opens, so only the
        // page's own fetch fails.
        server.close();

        SettingsList.open(more, "pref_manage_devices");

        PhoneScreens.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The failure is reported by an alert dialog titled with the registration error text.
        assertEquals(more.getString(R.string.device_registration_error), Shadows.shadowOf(dialog).getTitle().toString());
    }

    /** The action button of the device row whose name contains {@code name}. */
    private static Button action(Activity devices, String name) throws InterruptedException {
        RecyclerView rows = devices.findViewById(R.id.device_management_devices_recycler_view);
        // childWithText matches a descendant whose text contains the name, and
        // findContainingItemView climbs from it to its row.
        View row = rows.findContainingItemView(TvScreens.childWithText(rows, name));
        return row.findViewById(R.id.button_device_action);
    }
}

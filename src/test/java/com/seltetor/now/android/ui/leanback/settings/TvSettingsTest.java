package com.seltetor.now.android.ui.leanback.settings;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** T22, T24-T27: the TV settings menu and the pages it opens: about, the devices list, registering and removing a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvSettingsTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    /** Chooses {@code option} in the settings menu; returns the page it opens on the right. */
    private static Fragment choose(MainActivity main, String option, Class<?> page) throws InterruptedException {
        SettingsFragment settings = (SettingsFragment) section(main);
        childWithText(main.findViewById(IdRes.tv_settings_item_list), option).performClick();
        settle(() -> page.isInstance(page(settings)));
        return page(settings);
    }

    private static Fragment page(SettingsFragment settings) {
        return settings.getChildFragmentManager().findFragmentById(IdRes.tv_settings_container);
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        MainActivity main = open("SETTINGS");
        Fragment about = choose(main, "About", AboutFragment.class);
        assertTrue(about instanceof AboutFragment);
        assertEquals("Version 3.0.0", ((TextView) main.findViewById(IdRes.appVersionTextView)).getText().toString());
    }

    @Test
    public void manageDevicesListsTheAccountsDevices() throws Exception {
        MainActivity main = open("SETTINGS");
        assertTrue(choose(main, "Manage devices", DeviceManagementFragment.class) instanceof DeviceManagementFragment);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        assertTrue(childWithText(devices, "Living room TV") != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/cs-mobile/user-manager/")));
    }

    @Test
    public void registeringThisTvAuthorisesIt() throws Exception {
        MainActivity main = open("SETTINGS");
        SettingsFragment settings = (SettingsFragment) section(main);
        choose(main, "Manage devices", DeviceManagementFragment.class);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        settle(() -> devices.getChildCount() == 2);
        // this TV, not yet registered, is listed first
        devices.getChildAt(0).performClick();
        settle(() -> page(settings) instanceof RegisterDeviceFragment);
        main.findViewById(IdRes.tv_settings_register_device_yes).performClick();
        settle(() -> page(settings) instanceof DeviceManagementFragment);
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /api/cs-mobile/user-manager/v7/vod-authorisation;.*")));
        assertTrue(page(settings) instanceof DeviceManagementFragment);
    }

    @Test
    public void removingADeviceDeregistersIt() throws Exception {
        MainActivity main = open("SETTINGS");
        SettingsFragment settings = (SettingsFragment) section(main);
        choose(main, "Manage devices", DeviceManagementFragment.class);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        devices.findContainingItemView(childWithText(devices, "Living room TV")).performClick();
        settle(() -> page(settings) instanceof CurrentDeviceFragment);
        main.findViewById(IdRes.tv_remove_device_text).performClick();
        settle(() -> page(settings) instanceof RemoveDeviceFragment);
        main.findViewById(IdRes.tv_settings_remove_device_yes).performClick();
        settle(() -> page(settings) instanceof DeviceManagementFragment);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("DELETE /api/cs-mobile/user-manager/")));
        assertTrue(page(settings) instanceof DeviceManagementFragment);
    }
}

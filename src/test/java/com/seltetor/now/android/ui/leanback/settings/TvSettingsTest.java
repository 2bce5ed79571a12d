/*
 * Exercises the TV settings section under Robolectric against a local backend. It covers the About
 * page and its version text, the devices list, registering and removing a device, the video
 * quality choice, the developer page and two of its entries, and the devices list with the backend
 * down. Each test opens the SETTINGS section of MainActivity, clicks menu rows found by their text
 * and uses settle to wait for the child fragment in tv_settings_container to change. Pages swap
 * asynchronously, so those waits are needed. Backend traffic is checked through server.requests(),
 * whose entries begin with the HTTP method and the path.
 */
package com.seltetor.now.android.ui.leanback.settings;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;
import com.seltetor.now.android.ui.remoteconfig.RemoteConfigActivity;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.network.di.NetworkModule;
import stubs.backend.BackendServer;

/** The TV settings menu and the pages it opens: about, the devices list, registering and removing a device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvSettingsTest {

    // A new backend is started and signed in to before each test; the unreachable-list test closes
    // it partway through, before stopBackend runs.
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
        // section returns the fragment shown for the opened section, so this cast holds only while
        // SETTINGS is the open section.
        SettingsFragment settings = (SettingsFragment) section(main);
        childWithText(main.findViewById(IdRes.tv_settings_item_list), option).performClick();
        // The test waits until the container holds the requested class, so choose never returns
        // the previous page while the fragment transaction is still pending.
        settle(() -> page.isInstance(page(settings)));
        return page(settings);
    }

    private static Fragment page(SettingsFragment settings) {
        // The right-hand page is whichever child fragment sits in tv_settings_container. This is
        // null before any page is placed, and instanceof on null is false, so the settle checks
        // simply keep waiting.
        return settings.getChildFragmentManager().findFragmentById(IdRes.tv_settings_container);
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        MainActivity main = open("SETTINGS");
        Fragment about = choose(main, "About", AboutFragment.class);
        assertTrue(about instanceof AboutFragment);
        // The version text is compared in full, label included.
        assertEquals("Version 3.0.0", ((TextView) main.findViewById(IdRes.appVersionTextView)).getText().toString());
    }

    @Test
    public void manageDevicesListsTheAccountsDevices() throws Exception {
        MainActivity main = open("SETTINGS");
        assertTrue(choose(main, "Manage devices", DeviceManagementFragment.class) instanceof DeviceManagementFragment);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        // The list must include the device named Living room TV, and the GET asserted next shows
        // that the list was fetched from the backend.
        assertTrue(childWithText(devices, "Living room TV") != null);
        // Matching only by prefix accepts any endpoint version or parameters under the
        // user-manager path.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/cs-mobile/user-manager/")));
    }

    @Test
    public void registeringThisTvAuthorisesIt() throws Exception {
        MainActivity main = open("SETTINGS");
        SettingsFragment settings = (SettingsFragment) section(main);
        choose(main, "Manage devices", DeviceManagementFragment.class);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        // The test waits until both rows are laid out; otherwise getChildAt(0) could still be
        // empty.
        settle(() -> devices.getChildCount() == 2);
        // this TV, not yet registered, is listed first
        devices.getChildAt(0).performClick();
        // Clicking the unregistered TV opens the registration confirmation in the same container.
        settle(() -> page(settings) instanceof RegisterDeviceFragment);
        main.findViewById(IdRes.tv_settings_register_device_yes).performClick();
        // Confirming returns to the devices list, and the POST must already be recorded by the
        // time that page is back.
        settle(() -> page(settings) instanceof DeviceManagementFragment);
        // The pattern allows any matrix parameters after the semicolon, as long as the path ends
        // in vod-authorisation.
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /api/cs-mobile/user-manager/v7/vod-authorisation;.*")));
        assertTrue(page(settings) instanceof DeviceManagementFragment);
    }

    @Test
    public void removingADeviceDeregistersIt() throws Exception {
        MainActivity main = open("SETTINGS");
        SettingsFragment settings = (SettingsFragment) section(main);
        choose(main, "Manage devices", DeviceManagementFragment.class);
        RecyclerView devices = main.findViewById(IdRes.tv_settings_devices_recycler_view);
        // findContainingItemView climbs from the matching text view to the row that is a direct
        // child of the RecyclerView, and that row handles the click.
        devices.findContainingItemView(childWithText(devices, "Living room TV")).performClick();
        // Clicking a registered device opens its detail page, which holds the remove link.
        settle(() -> page(settings) instanceof CurrentDeviceFragment);
        main.findViewById(IdRes.tv_remove_device_text).performClick();
        // The remove link opens a confirmation page, and its yes view sends the deregistration.
        settle(() -> page(settings) instanceof RemoveDeviceFragment);
        main.findViewById(IdRes.tv_settings_remove_device_yes).performClick();
        settle(() -> page(settings) instanceof DeviceManagementFragment);
        // A DELETE under the user-manager path must have reached the backend once the list page is
        // back.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("DELETE /api/cs-mobile/user-manager/")));
        assertTrue(page(settings) instanceof DeviceManagementFragment);
    }

    @Test
    public void choosingAVideoQualityChecksItAndCapsTheBitrate() throws Exception {
        MainActivity main = open("SETTINGS");
        choose(main, "Video quality", VideoQualityFragment.class);
        RecyclerView qualities = main.findViewById(IdRes.tv_video_quality_list);
        // The row is found through its Low label, and the click goes to the row containing it.
        qualities.findContainingItemView(childWithText(qualities, "Low")).performClick();
        // the page is drawn again with the check on the chosen row
        settle(() -> check(main, "Low") == View.VISIBLE && check(main, "Auto") == View.INVISIBLE);
        assertEquals(View.VISIBLE, check(main, "Low"));
        // Choosing Low stores 600000 as the maximum bitrate in the settings repository that
        // NetworkModule provides.
        assertEquals(600000L, NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getMaxBitrateSetting());
    }

    /** The visibility of the check mark on the row of the quality named {@code name}. */
    private static int check(MainActivity main, String name) {
        RecyclerView qualities = main.findViewById(IdRes.tv_video_quality_list);
        // Only rows currently laid out as children are checked; a row outside the visible range
        // counts as absent.
        for (int i = 0; i < qualities.getChildCount(); i++) {
            View row = qualities.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(IdRes.settings_video_quality_name)).getText().toString())) {
                return row.findViewById(IdRes.settings_video_quality_check).getVisibility();
            }
        }
        // GONE is returned when no laid-out row has the name. It equals neither VISIBLE nor
        // INVISIBLE, so the settle condition in the test stays false until the rows are there.
        return View.GONE;
    }

    /** The developer page, shown in the settings menu once About has been chosen ten times. */
    private static DeveloperSettingsFragment openDeveloperSettings() throws InterruptedException {
        // About is chosen ten times on this first screen, and the developer entry is then looked
        // for in a newly opened settings screen.
        MainActivity first = open("SETTINGS");
        for (int i = 0; i < 10; i++) {
            choose(first, "About", AboutFragment.class);
        }
        MainActivity main = open("SETTINGS");
        // The developer row's label is read from the string resource rather than written out, and
        // the returned page is cast to the developer fragment.
        return (DeveloperSettingsFragment) choose(main, main.getString(StringRes.tv_settings_developer), DeveloperSettingsFragment.class);
    }

    private static void clickPreference(DeveloperSettingsFragment page, String title) throws InterruptedException {
        RecyclerView list = page.getListView();
        // As with the settings rows, the click goes to the item view that contains the matching
        // title.
        list.findContainingItemView(childWithText(list, title)).performClick();
    }

    @Test
    public void theDeveloperPagePlaysTheLiveTestStream() throws Exception {
        DeveloperSettingsFragment developer = openDeveloperSettings();
        clickPreference(developer, "Test stream: live TV");
        // Robolectric records the started player intent on the fragment's activity instead of
        // launching it.
        Intent play = Shadows.shadowOf(developer.requireActivity()).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The arg_video extra carries a VideoMetadata parcelable, and the live test stream must
        // report isLive.
        assertTrue(((VideoMetadata) play.getParcelableExtra("arg_video")).isLive());
    }

    @Test
    public void theRemoteConfigViewerListsTheFeatureFlags() throws Exception {
        DeveloperSettingsFragment developer = openDeveloperSettings();
        clickPreference(developer, "Remote config");
        Intent viewer = Shadows.shadowOf(developer.requireActivity()).getNextStartedActivity();
        // Started activities are only recorded, so the recorded intent is replayed into a
        // RemoteConfigActivity built with Robolectric.
        RemoteConfigActivity config = Robolectric.buildActivity(RemoteConfigActivity.class, viewer).setup().get();
        // These ids come from the ui package's IdRes, not the leanback IdRes imported above.
        RecyclerView flags = config.findViewById(com.seltetor.now.android.ui.IdRes.remote_list);
        View row = flags.findContainingItemView(childWithText(flags, "faqs_url"));
        // The faqs_url flag's row must show /help/faqs in its value view.
        assertEquals("/help/faqs", ((TextView) row.findViewById(com.seltetor.now.android.ui.IdRes.f_value)).getText().toString());
    }

    @Test
    public void anUnreachableDeviceListShowsTheNoInternetMessage() throws Exception {
        MainActivity main = open("SETTINGS");
        // The backend is closed after the settings screen opens but before the devices list is
        // requested, so the list fetch fails.
        server.close();
        Fragment devices = choose(main, "Manage devices", DeviceManagementFragment.class);
        // The expected text is read from the app config, so the assertion follows whatever
        // no-internet message it holds.
        String noInternet = NetworkModule.AnalyticsConfigHolder.getConfig().getNoInternetMessage();
        settle(() -> noInternet.equals(panelMessage(devices)));
        assertEquals(noInternet, panelMessage(devices));
        // The device list is hidden with INVISIBLE, not GONE, while the message is shown.
        assertEquals(View.INVISIBLE, main.findViewById(IdRes.tv_settings_devices_recycler_view).getVisibility());
    }

    private static String panelMessage(Fragment page) {
        TextView message = page.getView().findViewById(modules.widgets.resources.LoginIdResources.retry_message);
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden panel gives null and settle keeps waiting.
        return message.isShown() ? message.getText().toString() : null;
    }
}

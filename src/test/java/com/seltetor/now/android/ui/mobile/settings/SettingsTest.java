/*
 * Each test signs in against a freshly started backend, opens the settings list through
 * SettingsList (from the More tab, or from the SETTINGS section), taps one preference row by its
 * key and checks the screen, intent or toast that row produces. Setup points the app at the server
 * through the "app.server" system property before signing in, and teardown clears the property and
 * closes the server, so each test gets its own server. Checks read views of the opened activity,
 * Robolectric shadows for loaded addresses, started intents and toasts, and the app's session
 * manager.
 */
package com.seltetor.now.android.ui.mobile.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.repository.impl.dashdownloadservice.DashDownloadService;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * The settings list that the phone home's "More" tab opens (and the settings section
 * opens), and the pages its rows open: log out, home device, FAQ, terms, third-party notices and
 * contact us.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class SettingsTest {

    /**
     * Created in startBackend and closed in stopBackend for every test; a test can change its
     * account data through data() before opening a screen.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // Set before PhoneScreens.signIn() runs, so the sign-in that follows sees this server's
        // address.
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        // Cleared so that no test after this one picks up the address of a server that is already
        // closed.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theMoreTabListsTheSignedInViewersSettings() {
        // SettingsList.titles reads only the rows the RecyclerView currently holds as children,
        // top first, so the sublist check depends on the first five rows being laid out.
        List<String> titles = SettingsList.titles(SettingsList.more());

        // The menu's sections past the bottom bar's four lead the list.
        assertEquals(List.of("My List", "Downloads", "Kids", "Settings", "Account"), titles.subList(0, 5));
        // The whole list is the failure message, so a failing check shows every title that was
        // found.
        assertTrue(titles.toString(), titles.contains("Log out"));
        assertFalse(titles.toString(), titles.contains("Log in"));
    }

    @Test
    public void theSettingsSectionOpensTheSameList() {
        Activity home = PhoneScreens.home();
        // The navigator opens the section by its name; PhoneScreens.next then gives the activity
        // that home started.
        AppComponents.getAppManager().getNavigator(home).openSection("SETTINGS");
        Activity settings = PhoneScreens.next(home);

        // A SettingsActivity makes SettingsList.list look for the fragment under
        // activity_settings_fragment instead of the More tab's mobile_more_content.
        assertEquals(SettingsActivity.class, settings.getClass());
        assertTrue(SettingsList.titles(settings).contains("Log out"));
    }

    @Test
    public void loggingOutRestartsTheAppAtTheSplash() throws Exception {
        // The manifest's FirebaseInitProvider does this on a device; Robolectric starts no providers.
        FirebaseApp.clearInstancesForTest();
        // Clearing first means initializeApp does not meet an instance left over from an earlier
        // test in the same process.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The system's download provider, as a device has it.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        // Registering the package makes the package manager report the download provider as
        // installed when the logout code asks for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        Activity more = SettingsList.more();
        // open scrolls to the pref_logout row, clicks it by its title and returns the activity
        // that the click starts.
        Activity logout = SettingsList.open(more, "pref_logout");
        // The log-out page covers the settings list, which pauses as on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(more);
        // The description must name the device-management entry in curly quotes; only containment
        // is checked, not the full text.
        assertTrue(((TextView) logout.findViewById(R.id.textViewLogoutDescription)).getText().toString().contains("“Manage devices”"));

        logout.findViewById(R.id.buttonConfirmLogout).performClick();
        // The device runs the download service that the logout started to flush the downloads.
        Intent flush = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The next service intent the app started is run by hand through DashDownloadService's
        // create and startCommand (flags 0, start id 1), since Robolectric does not start services
        // on its own.
        Robolectric.buildService(DashDownloadService.class, flush).create().startCommand(0, 1);

        // The restart shows up as the activity intent that the log-out screen starts next.
        Intent restart = PhoneScreens.nextIntent(logout);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(AppComponents.getAppManager().getSessionManager().isLoggedIn());
        assertTrue(logout.isFinishing());
    }

    @Test
    public void homeDeviceShowsTheAddressAndWhyItIsAway() throws Exception {
        // The account's atHome flag is set false before the screen opens, which gives the "Away"
        // status and its explanation.
        server.data().account("viewer@example.com", "secret-1").put("atHome", false);
        Activity homeDevice = SettingsList.open(SettingsList.more(), "pref_home_device");
        TextView description = homeDevice.findViewById(R.id.proximity_status_description);
        // The description is read only after it becomes visible, so the three texts below are
        // checked once the status has been applied.
        PhoneScreens.settle(() -> description.getVisibility() == View.VISIBLE);

        assertEquals("Away", ((TextView) homeDevice.findViewById(R.id.proximity_status_tv)).getText().toString());
        // Only the end of the address text is checked, so any label before the address does not
        // matter.
        assertTrue(((TextView) homeDevice.findViewById(R.id.ip_address_tv)).getText().toString().endsWith("127.0.0.1"));
        assertEquals("This device is not on your home network.", description.getText().toString());
    }

    @Test
    public void theFaqPageLoadsTheFaqAddressOfTheFlags() throws Exception {
        Activity faq = SettingsList.open(SettingsList.more(), "pref_faq");

        // The whole loaded URL must equal the bare path; a host in front of it would fail the
        // check.
        assertEquals("/help/faqs", Shadows.shadowOf((WebView) faq.findViewById(R.id.webview_settings)).getLastLoadedUrl());
    }

    @Test
    public void theTermsPageLoadsTheTermsAddressOfTheFlags() throws Exception {
        Activity terms = SettingsList.open(SettingsList.more(), "pref_terms");

        assertEquals("/help/terms", Shadows.shadowOf((WebView) terms.findViewById(R.id.webview_settings)).getLastLoadedUrl());
    }

    @Test
    public void theThirdPartyPageShowsTheNotices() throws Exception {
        Activity notices = SettingsList.open(SettingsList.more(), "pref_third_party");

        // The expected text runs the same string resource through Html.fromHtml and toString, so
        // the markup is removed on both sides before they are compared.
        assertEquals(Html.fromHtml(notices.getString(R.string.third_party_tech)).toString(),
                ((TextView) notices.findViewById(R.id.text_view_third_party)).getText().toString());
    }

    @Test
    public void contactUsWritesAFeedbackMailWithTheViewersDetails() throws Exception {
        Activity contact = SettingsList.open(SettingsList.more(), "pref_contact_us");

        Intent mail = PhoneScreens.nextIntent(contact);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // Exactly one recipient is expected, in this order and with this value.
        assertArrayEquals(new String[]{"support@streaming.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body must carry the session's refresh token after "User: ", so the message can be
        // tied to the signed-in session.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(
                "User: " + AppComponents.getAppManager().getSessionManager().getRefreshToken()));
        // The contact screen finishes itself once it has handed the mail intent on.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void withoutAMailAppContactUsSaysSo() throws Exception {
        Activity more = SettingsList.more();
        // The device resolves only the app's own screens: no mail app is installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Activity contact = SettingsList.open(more, "pref_contact_us");

        // The latest toast must be the no-mail-clients message, and the screen still finishes.
        assertEquals(contact.getString(R.string.contact_us_no_mail_clients), ShadowToast.getTextOfLatestToast());
        assertTrue(contact.isFinishing());
    }
}

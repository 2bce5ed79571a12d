/*
 * Exercises kids mode reached from the home's More tab, with the backend started and the viewer
 * signed in before every test. The kids lock lives in default shared preferences under
 * kids_has_pin, kids_enable_pin and kids_1234. kidsWithPin writes these keys directly, so the More
 * entry opens kids home, while the welcome tests start without them and set the PIN through the
 * PIN screen. Dialog and toast results are waited for with ListScreens.until, because clicks post
 * their work before the dialog or toast appears.
 */
package com.seltetor.now.android.ui.mobile.kids;

import static com.seltetor.now.android.ui.mobile.ListScreens.find;
import static com.seltetor.now.android.ui.mobile.ListScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.widgets.PinEntryView;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Kids mode as the home's More tab opens the Kids section: the welcome (skip, or set a PIN), the
 * kids home with the stand-in's kids titles, leaving it with the PIN, resetting a forgotten PIN with
 * the account password, and a title's detail and play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class KidsActivityTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // Signing in here, after the server property is set, means every test starts with a
        // session on this test's backend.
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void skippingTheWelcomeOpensKidsHomeWithTheKidsTitles() {
        Activity welcome = kids();

        welcome.findViewById(R.id.enable_kids_pin_skip).performClick();

        // The skip toast is expected first, and then kids home opens as the welcome's next
        // activity, showing a kids title.
        ListScreens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Settings kids create pin skip", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(PhoneScreens.next(welcome), "Toon Time: The Kite"));
    }

    @Test
    public void enablingTheLockSetsThePinAndOpensKidsHome() {
        Activity welcome = kids();
        welcome.findViewById(R.id.enable_kids_pin).performClick();
        // Waits until the welcome has started the PIN screen, then opens that intent as a real
        // activity so its result can be handed back later.
        ListScreens.until(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        Intent setUp = PhoneScreens.nextIntent(welcome);
        Activity pin = PhoneScreens.open(setUp);

        type(pin, "1234");
        // The first four digits move the screen to the confirm prompt; the same digits again
        // finish it with the PIN saved.
        assertTrue(shows(pin, "Kids pin confirm pin prompt"));
        type(pin, "1234");

        assertTrue(pin.isFinishing());
        // Both entries are read back from the default preferences: the PIN as an int under
        // kids_1234, with 0 as the default when the key is missing, and the has-pin flag.
        assertEquals(1234, prefs().getInt("kids_1234", 0));
        assertTrue(prefs().getBoolean("kids_has_pin", false));
        // Robolectric does not return the PIN screen's result to the welcome by itself, so the
        // result intent is delivered by hand; the welcome then starts kids home.
        Shadows.shadowOf(welcome).receiveResult(setUp, Activity.RESULT_OK, Shadows.shadowOf(pin).getResultIntent());
        assertEquals(KidsActivity.class.getName(), PhoneScreens.nextIntent(welcome).getComponent().getClassName());
    }

    @Test
    public void aConfirmationThatDiffersAsksForTheNewPinAgain() {
        Activity welcome = kids();
        welcome.findViewById(R.id.enable_kids_pin).performClick();
        Activity pin = PhoneScreens.next(welcome);
        assertEquals(KidsPinActivity.class, pin.getClass());

        type(pin, "1234");
        // A second entry that differs from the first makes the screen show an error toast, return
        // to the enter prompt and stay open.
        type(pin, "4321");

        assertEquals("Kids pin incorrect confirm pin", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(pin, "Kids pin enter pin prompt"));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void theKidsPinLeavesKidsMode() {
        Activity kids = kidsWithPin();

        enterPin(kids, "1234");

        assertEquals("Kids pin disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(kids.isFinishing());
    }

    @Test
    public void aWrongKidsPinKeepsKidsMode() {
        Activity kids = kidsWithPin();

        enterPin(kids, "1111");

        assertEquals("Settings kids verify pin error", ShadowToast.getTextOfLatestToast());
        assertFalse(kids.isFinishing());
        // The prompt comes back for another try.
        ListScreens.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aForgottenPinIsResetWithTheAccountPassword() {
        Activity kids = kidsWithPin();
        kids.onBackPressed();
        ListScreens.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.dialog_1).performClick();
        // The reset dialog is a new dialog, so the test waits until the latest dialog differs from
        // the prompt.
        ListScreens.until(() -> ShadowDialog.getLatestDialog() != prompt);
        Dialog reset = ShadowDialog.getLatestDialog();

        ((EditText) reset.findViewById(R.id.kids_reset_connect_password)).setText("secret-1");
        ((PinEntryView) reset.findViewById(R.id.kids_pin1)).getInput().setText("4321");
        ((PinEntryView) reset.findViewById(R.id.kids_pin2)).getInput().setText("4321");
        reset.findViewById(R.id.dialog_3).performClick();

        ListScreens.until(kids::isFinishing);
        assertTrue(kids.isFinishing());
        // The new PIN 4321 overwrites the value stored under the same kids_1234 key.
        assertEquals(4321, prefs().getInt("kids_1234", 0));
        assertEquals("Settings kids reset pin success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKidsTitleOpensItsDetailAndPlays() {
        Activity kids = kidsWithPin();
        RecyclerView titles = find(kids.getWindow().getDecorView(), RecyclerView.class, null);
        // Kids home lists three kids titles; waiting for three children ensures the first child is
        // laid out before it is clicked.
        ListScreens.until(() -> titles.getChildCount() == 3);

        titles.getChildAt(0).performClick();
        Activity detail = PhoneScreens.next(kids);
        assertTrue(shows(detail, "Toon Time: The Kite"));
        detail.findViewById(R.id.video_detail_poster).performClick();

        Intent player = PhoneScreens.nextIntent(detail);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v-toons-1", ((VideoMetadata) player.getParcelableExtra("arg_video")).getMediaId());
    }

    /** The screen that the home's More tab opens for the Kids section. */
    static Activity kids() {
        Activity home = PhoneScreens.home();
        return PhoneScreens.more(home, home.getString(R.string.nav_kids));
    }

    /** Kids home, with the kids lock on and the PIN 1234 set. */
    private static Activity kidsWithPin() {
        // commit writes synchronously, so all three values are in place before kids() opens the
        // Kids section.
        prefs().edit().putBoolean("kids_has_pin", true).putBoolean("kids_enable_pin", true).putInt("kids_1234", 1234).commit();
        Activity kids = kids();
        assertEquals(KidsActivity.class, kids.getClass());
        return kids;
    }

    /** Back on kids home, then this PIN in its PIN prompt. */
    private static void enterPin(Activity kids, String pin) {
        kids.onBackPressed();
        ListScreens.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's first PinEntryView takes the whole PIN as text, and dialog_3 then submits
        // it. Waiting for a toast means callers read ShadowToast only after the PIN has been
        // checked.
        find(prompt.getWindow().getDecorView(), PinEntryView.class, null).getInput().setText(pin);
        prompt.findViewById(R.id.dialog_3).performClick();
        ListScreens.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void type(Activity pin, String digits) {
        int[] fields = {R.id.kids_pin_edit_text_0, R.id.kids_pin_edit_text_1, R.id.kids_pin_edit_text_2, R.id.kids_pin_edit_text_3};
        // Each of the four fields gets one digit, so digits must have at least four characters or
        // substring throws StringIndexOutOfBoundsException; for "1234" the fields get 1, 2, 3 and
        // 4.
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(fields[i])).setText(digits.substring(i, i + 1));
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}

/*
 * Drives the phone's profile choice screen and the editor, name and delete screens it leads to,
 * each test against its own BackendServer whose address reaches the app through the "app.server"
 * system property. Every test opens the choice through the app's navigator from a bare activity,
 * taps items by their visible names, and then checks the screens' result codes and the profiles
 * that the backend holds for the signed-in account. The name and delete screens hand their results
 * back only because the test delivers them with receiveResult, so a helper that opens one of them
 * must also return its result to the editor.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import app.network.di.NetworkModule;
import stubs.backend.BackendServer;

/**
 * The phone's profile choice ("who's watching"), as the splash opens it through the
 * router (ui/splash/PhoneStartTest), its edit mode, and the profile editor, name and delete screens
 * that it leads to, against the stand-in's profiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class ProfilesTest {

    /**
     * A fresh backend per test, so profile edits made in one test never show up in another;
     * profiles() reads its stored data.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The address is set before signIn so that the sign-in already goes to this test's
        // backend.
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        PhoneScreens.signIn();
    }

    @After
    public void stopBackend() {
        // Cleared before closing, so no later test inherits the address of a closed server.
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void choosingAProfileMakesItTheViewersProfile() throws Exception {
        Activity choice = choice();
        RecyclerView profiles = choice.findViewById(R.id.profile_selection_recycler_view);
        // Waiting on laid-out children rather than on the adapter makes sure the item views exist
        // for tap to search through.
        PhoneScreens.settle(() -> profiles.getChildCount() == 3);
        // The account's two profiles and the "add" item.
        assertEquals(3, profiles.getAdapter().getItemCount());

        // tap finds the row by its shown name and clicks the avatar image inside it, not the row
        // itself.
        tap(profiles, "Kids");

        // Outside edit mode a tap selects: the choice finishes with RESULT_OK and the chosen id is
        // stored in the settings repository that NetworkModule provides.
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(choice).getResultCode());
        assertEquals("p-kids", NetworkModule.INSTANCE.provideSettingsRepository().getProfileId());
    }

    @Test
    public void aNewProfileIsCreatedWithTheChosenAvatarAndName() throws Exception {
        Activity choice = choice();
        RecyclerView profiles = choice.findViewById(R.id.profile_selection_recycler_view);
        // The add item is matched by the same localized label that the screen shows.
        tap(profiles, choice.getString(R.string.profile_selection_add_profile));
        Activity editor = PhoneScreens.next(choice);
        RecyclerView avatars = editor.findViewById(R.id.profile_edit_avatars_recyclerview);
        // At least three avatars must be loaded before position 2 can be scrolled to and clicked.
        PhoneScreens.settle(() -> avatars.getAdapter() != null && avatars.getAdapter().getItemCount() >= 3);

        // The third avatar, scrolled to as a viewer would.
        avatars.scrollToPosition(2);
        // Idling the main looper lets the scroll lay out the holder at position 2; without it
        // findViewHolderForAdapterPosition can return null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        avatars.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selection_profile_avatar).performClick();
        name(editor, "Bob");
        editor.findViewById(R.id.profile_edit_save_button).performClick();

        PhoneScreens.settle(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // The new profile is appended after the account's two existing profiles, so it sits at
        // index 2.
        JsonNode created = profiles().get(2);
        assertEquals("Bob", created.path("alias").asText());
        assertEquals("k1", created.path("avatar").path("id").asText());
    }

    @Test
    public void aRenamedProfileKeepsTheTrimmedName() throws Exception {
        Activity editor = editor("Kids");
        assertEquals("Kids", ((TextView) editor.findViewById(R.id.profile_edit_alias_text_view)).getText().toString());

        // The padded name checks that the spaces are trimmed before the name is saved, since the
        // backend must then hold the alias without them.
        name(editor, "  Bob ");
        editor.findViewById(R.id.profile_edit_save_button).performClick();

        PhoneScreens.settle(editor::isFinishing);
        // The edited profile stays second in the account's list, at index 1.
        assertEquals("Bob", profiles().get(1).path("alias").asText());
    }

    @Test
    public void anEmptyNameCantBeDone() throws Exception {
        Activity editor = editor("Kids");
        // The name screen is opened here without typing through name(), so the Done button's state
        // can be read before anything is submitted.
        editor.findViewById(R.id.profile_edit_alias_text_view).performClick();
        Activity alias = PhoneScreens.next(editor);

        ((EditText) alias.findViewById(R.id.profile_alias_edit_alias_text_view)).setText("   ");

        // A name of spaces only counts as empty: Done stays disabled and the name screen does not
        // finish.
        assertFalse(alias.findViewById(R.id.profile_alias_edit_done_button).isEnabled());
        assertFalse(alias.isFinishing());
    }

    @Test
    public void aConfirmedDeleteRemovesTheProfile() throws Exception {
        Activity editor = editor("Kids");
        editor.findViewById(R.id.profile_edit_delete_button).performClick();
        // The intent is kept so that the delete screen's result can be delivered back to the
        // editor against it.
        Intent confirmation = PhoneScreens.nextIntent(editor);
        Activity delete = PhoneScreens.open(confirmation);
        assertEquals("Kids", ((TextView) delete.findViewById(R.id.profile_delete_alias_text_view)).getText().toString());

        delete.findViewById(R.id.profile_delete_delete_button).performClick();
        // The delete screen reports RESULT_OK and leaves the "profile_deleted" flag set in the
        // default preferences.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(delete).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(delete).getBoolean("profile_deleted", false));
        // The editor learns of the confirmation only through this delivered result, after which it
        // is expected to finish.
        Shadows.shadowOf(editor).receiveResult(confirmation, Activity.RESULT_OK, null);

        PhoneScreens.settle(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // Once the profile is deleted, only the account's other profile remains.
        assertEquals(1, profiles().size());
        assertEquals("Main", profiles().get(0).path("alias").asText());
    }

    /** The profile choice, as the router opens it for the splash (request code 4). */
    private static Activity choice() {
        // A plain Activity serves as the screen the navigator launches from; next then returns the
        // activity that was started from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.seltetor.now.android.AppComponents.getAppManager().getNavigator(from).openProfileSelection(4);
        return PhoneScreens.next(from);
    }

    /** The editor of the profile with this name, opened in the choice's edit mode. */
    private static Activity editor(String alias) throws InterruptedException {
        Activity choice = choice();
        RecyclerView profiles = choice.findViewById(R.id.profile_selection_recycler_view);
        PhoneScreens.settle(() -> profiles.getChildCount() == 3);
        // Turning on edit mode changes what a tap does: afterwards it opens the editor instead of
        // selecting the profile.
        choice.findViewById(R.id.profile_selection_edit_button).performClick();
        // The edit overlay on the first item becoming visible marks edit mode as active; tapping
        // earlier could still select the profile.
        PhoneScreens.settle(() -> profiles.getChildAt(0).findViewById(R.id.profile_item_edit_button_overlay_image_view).getVisibility() == View.VISIBLE);
        assertEquals(choice.getString(R.string.profile_edit_profiles),
                ((TextView) choice.findViewById(R.id.profile_selection_hint_text_view)).getText().toString());
        tap(profiles, alias);
        Activity editor = PhoneScreens.next(choice);
        View content = editor.findViewById(R.id.profile_edit_content);
        // Callers read the alias field at once, so the editor's content must be visible before it
        // is returned.
        PhoneScreens.settle(() -> content.getVisibility() == View.VISIBLE);
        return editor;
    }

    /** Taps the avatar of the profile item showing this name. */
    private static void tap(RecyclerView profiles, String alias) throws InterruptedException {
        // childWithText finds a descendant that shows the name, and findContainingItemView climbs
        // from it to the row that holds the avatar.
        profiles.findContainingItemView(TvScreens.childWithText(profiles, alias))
                .findViewById(R.id.profile_item_avatar_image_view).performClick();
    }

    /** Types the name on the name screen that the editor's name opens, and hands it back with Done. */
    private static void name(Activity editor, String name) {
        // Clicking the name opens the separate name screen; its intent is kept so that its result
        // can be routed back.
        editor.findViewById(R.id.profile_edit_alias_text_view).performClick();
        Intent naming = PhoneScreens.nextIntent(editor);
        Activity alias = PhoneScreens.open(naming);
        ((EditText) alias.findViewById(R.id.profile_alias_edit_alias_text_view)).setText(name);
        alias.findViewById(R.id.profile_alias_edit_done_button).performClick();
        // Done must have finished the name screen, otherwise the result passed on below would not
        // be the one that Done set.
        assertTrue(alias.isFinishing());
        // Passes the name screen's result code and data to the editor, as the system would when
        // the screen closes.
        Shadows.shadowOf(editor).receiveResult(naming, Shadows.shadowOf(alias).getResultCode(), Shadows.shadowOf(alias).getResultIntent());
    }

    /**
     * The account's stored profiles as a JSON list, in the backend's order.
     */
    private JsonNode profiles() {
        return server.data().list(server.data().account("viewer@example.com", "secret-1"), "profiles");
    }
}

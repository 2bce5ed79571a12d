/*
 * Robolectric tests of the TV profile screens against a local backend, with an account signed in.
 * openSelection opens the TV home, asks the app navigator for the profile choice, builds
 * ProfileSelectionActivity from the recorded intent and waits for three rows. pick clicks a row's
 * avatar or edit icon and builds the ProfileEditActivity that click starts. Edits are checked by
 * the editor finishing with RESULT_OK and by the request the backend recorded. Deletion passes
 * through ProfileDeleteActivity, whose result the test hands back to the editor through its
 * shadow.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import static com.seltetor.now.android.ui.leanback.TvScreens.childWithText;
import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.leanback.TvScreens;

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

/** The TV profile choice, creating a profile from its "add" entry, and deleting one from its editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvProfilesTest {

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

    /** The profile choice, opened from the TV home through the app's navigator. */
    private static ProfileSelectionActivity openSelection() throws InterruptedException {
        // HOME is opened only to get a MainActivity to navigate from.
        MainActivity main = open("HOME");
        // The navigator starts the activity instead of returning it, so its intent is read back
        // from the shadow.
        AppComponents.getAppManager().getNavigator(main).openProfileSelection(4);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class, intent).setup().get();
        RecyclerView profiles = selection.findViewById(IdRes.profile_selection_profiles);
        // Three rows: Main, Kids and the add entry. Later clicks look rows up by text among
        // laid-out children, so all three must be present first.
        settle(() -> profiles.getChildCount() == 3);
        return selection;
    }

    /** Clicks the avatar ({@code edit} false) or edit icon of the profile named {@code alias}; returns the editor it opens. */
    private static ProfileEditActivity pick(ProfileSelectionActivity selection, String alias, boolean edit) throws InterruptedException {
        RecyclerView profiles = selection.findViewById(IdRes.profile_selection_profiles);
        // childWithText finds a view in the list that shows alias, and findContainingItemView
        // climbs to its row, so the icon lookup stays within that profile.
        View row = profiles.findContainingItemView(childWithText(profiles, alias));
        row.findViewById(edit ? IdRes.profile_item_edit_image_view : IdRes.profile_item_avatar_image_view).performClick();
        Intent intent = Shadows.shadowOf(selection).getNextStartedActivity();
        // Returns null when the click starts nothing; choosing an existing profile's avatar
        // finishes the selection instead of opening an editor.
        return intent == null ? null : Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
    }

    @Test
    public void choosingAProfileSelectsItAndCloses() throws Exception {
        ProfileSelectionActivity selection = openSelection();
        // Main, Kids and the entry that adds a profile
        assertTrue(childWithText(selection.findViewById(IdRes.profile_selection_profiles), "Profile selection add profile") != null);
        // The return value is ignored here, because an avatar click on an existing profile selects
        // it.
        pick(selection, "Kids", false);
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(selection).getResultCode());
        // The chosen profile's id must now be the one stored in the settings repository.
        assertEquals("p-kids", NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getProfileId());
    }

    @Test
    public void addingAProfileSavesItsAvatarAndName() throws Exception {
        // The add entry is matched by its visible text, so pick opens the editor for a new
        // profile.
        ProfileEditActivity editor = pick(openSelection(), "Profile selection add profile", false);
        View avatars = editor.findViewById(IdRes.profile_edit_avatars);
        // Waits for the progress bar to leave before touching the avatar pager.
        settle(() -> editor.findViewById(IdRes.profile_edit_progress_bar).getVisibility() != View.VISIBLE);
        // the avatar on screen is taken, then the name
        ((androidx.viewpager.widget.ViewPager) avatars).getChildAt(0).performClick();
        // Taking an avatar brings up the alias field, and the test waits until it is shown before
        // typing.
        EditText alias = editor.findViewById(IdRes.profile_edit_alias_text_view);
        settle(() -> alias.isShown());
        alias.setText("Guest");
        // IME_ACTION_DONE submits the name as the keyboard's done key would; after a valid name
        // the save button is expected to appear.
        alias.onEditorAction(EditorInfo.IME_ACTION_DONE);
        View save = editor.findViewById(IdRes.profile_edit_save_button);
        settle(() -> save.isShown());
        save.performClick();
        settle(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // The new profile must be created by a POST to the profiles collection.
        assertTrue(server.requests().contains("POST /api/cs-mobile/v7/profiles"));
    }

    @Test
    public void aBlankNameIsRefused() throws Exception {
        ProfileEditActivity editor = pick(openSelection(), "Profile selection add profile", false);
        settle(() -> editor.findViewById(IdRes.profile_edit_progress_bar).getVisibility() != View.VISIBLE);
        ((androidx.viewpager.widget.ViewPager) editor.findViewById(IdRes.profile_edit_avatars)).getChildAt(0).performClick();
        EditText alias = editor.findViewById(IdRes.profile_edit_alias_text_view);
        settle(() -> alias.isShown());
        // A name of only spaces must count as blank when submitted with the same DONE action.
        alias.setText("   ");
        alias.onEditorAction(EditorInfo.IME_ACTION_DONE);
        com.google.android.material.textfield.TextInputLayout layout = editor.findViewById(IdRes.profile_edit_alias_layout);
        // getError is a CharSequence, so String.valueOf compares its text. A null error becomes
        // the string "null" and fails the check.
        assertEquals(editor.getString(StringRes.profile_edit_empty_name_error), String.valueOf(layout.getError()));
        // The field is still on screen, so the flow did not move on.
        assertTrue(alias.isShown());
    }

    @Test
    public void deletingAProfileFromItsEditorRemovesIt() throws Exception {
        // The edit icon, not the avatar, opens the editor for the existing Kids profile.
        ProfileEditActivity editor = pick(openSelection(), "Kids", true);
        View delete = editor.findViewById(IdRes.profile_edit_delete_button);
        settle(() -> delete.isShown());
        delete.performClick();
        // Delete starts a confirmation activity, which is built from the recorded intent.
        Intent confirm = Shadows.shadowOf(editor).getNextStartedActivity();
        ProfileDeleteActivity confirmation = Robolectric.buildActivity(ProfileDeleteActivity.class, confirm).setup().get();
        confirmation.findViewById(IdRes.profile_delete_delete_button).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirmation).getResultCode());
        // The confirmation's OK result is delivered to the editor through its shadow, as the
        // framework would on return. Only after that does the editor finish.
        Shadows.shadowOf(editor).receiveResult(confirm, Activity.RESULT_OK, null);
        settle(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // Deletion is checked by the request for p-kids, the Kids profile's id.
        assertTrue(server.requests().contains("DELETE /api/cs-mobile/v7/profiles/p-kids"));
    }

    /** The profile row selects on focus (ui/selection): the focused profile shows its edit icon, the others hide theirs. */
    @Test
    public void focusingAProfileSelectsIt() throws Exception {
        ProfileSelectionActivity selection = openSelection();
        RecyclerView profiles = selection.findViewById(IdRes.profile_selection_profiles);
        View kids = profiles.findContainingItemView(childWithText(profiles, "Kids"));
        kids.findViewById(IdRes.profile_item_avatar_image_view).requestFocus();
        // Waits until focus has brought the Kids row's edit icon to full opacity.
        settle(() -> editAlpha(profiles, "Kids") == 1f);
        assertEquals(1f, editAlpha(profiles, "Kids"), 0f);
        // The unfocused Main row's icon must be fully transparent.
        assertEquals(0f, editAlpha(profiles, "Main"), 0f);
    }

    // Returns the edit icon's alpha for the laid-out row whose alias text equals alias. -1 means
    // no such row, a value no alpha can take.
    private static float editAlpha(RecyclerView profiles, String alias) {
        for (int i = 0; i < profiles.getChildCount(); i++) {
            View row = profiles.getChildAt(i);
            if (alias.equals(((android.widget.TextView) row.findViewById(IdRes.profile_item_alias_text_view)).getText().toString())) {
                return row.findViewById(IdRes.profile_item_edit_image_view).getAlpha();
            }
        }
        return -1f;
    }
}

/*
 * Checks the profile list view model against a backend server after a test login: the listed
 * aliases, that a selected profile stays selected across a refresh, and that deleting one shrinks
 * the list. It also checks that a refused delete reaches the caller as a ProfileError. Each test
 * gets its own server, app.server and login from the @Before. The view-model tests keep the state
 * LiveData observed and poll with Waits.until for profiles to load.
 */
package com.seltetor.now.android.viewmodels.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.repositories.RepositoryHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The account's profiles; the one selected is kept and marked on the next load; a deleted one leaves; refusals. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListViewModelTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        // The login follows the property being set, so it goes to this test's server.
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theSelectedProfileIsKept() throws Exception {
        ProfileListViewModel model = new ProfileListViewModel();
        model.getState().observeForever(state -> { });
        Waits.until(() -> model.getState().getValue().getProfiles() != null);
        Profiles profiles = model.getState().getValue().getProfiles();
        List<String> aliases = new ArrayList<>();
        for (Profile profile : profiles.getProfiles()) {
            aliases.add(profile.getAlias());
        }
        // The server's profiles come in this order, so index 1 below is Kids.
        assertEquals(List.of("Main", "Kids"), aliases);

        // Selects Kids, then refresh reloads the list; the new Profiles must still mark index 1 as
        // selected.
        model.selectProfile(profiles.getProfiles().get(1));
        model.refresh();
        Waits.until(() -> model.getState().getValue().getProfiles() != null);
        assertEquals(1, model.getState().getValue().getProfiles().getSelectedProfileIndex());
    }

    @Test
    public void aDeletedProfileLeavesTheList() throws Exception {
        ProfileListViewModel model = new ProfileListViewModel();
        model.getState().observeForever(state -> { });
        Waits.until(() -> model.getState().getValue().getProfiles() != null);

        // Deletes Kids at index 1, which should leave only Main.
        model.deleteProfile(model.getState().getValue().getProfiles().getProfiles().get(1));
        // The wait is on the size reaching 1 and not only on non-null profiles, since the list
        // loaded before the delete is already non-null.
        Waits.until(() -> model.getState().getValue().getProfiles() != null
                && model.getState().getValue().getProfiles().getProfiles().size() == 1);
        List<Profile> left = model.getState().getValue().getProfiles().getProfiles();
        assertEquals(1, left.size());
        assertEquals("Main", left.get(0).getAlias());
    }

    @Test
    public void aRefusalComesAsTheServersReason() {
        // Calls the repository directly; blockingGet yields a Throwable here, and for p-main the
        // server refuses the delete.
        Throwable error = RepositoryHolder.getInstance().createProfilesRepository().deleteProfile("p-main").blockingGet();
        // The message argument prints the actual error if the type check fails.
        assertTrue(String.valueOf(error), error instanceof ProfileError);
        assertEquals("This profile can't be deleted", ((ProfileError) error).getErrorMessage());
        // Both the server's 403 status and its reason text are carried on the ProfileError.
        assertEquals(403, ((ProfileError) error).getErrorCode());
    }
}

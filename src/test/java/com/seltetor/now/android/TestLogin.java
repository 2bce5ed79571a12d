package com.seltetor.now.android;

import stubs.backend.BackendServer;

/**
 * Signs the stand-in's viewer account in and keeps its token in the app's user session, as the
 * login screens do, so that repositories send it as the Authorization header.
 */
public final class TestLogin {

    private TestLogin() {
    }

    public static String logIn(BackendServer server) throws Exception {
        return com.note.stopwatch.SignedIn.viewer("viewer@example.com", "secret-1");
    }

    /** Selects the account's profile at {@code index}, as read from the backend, as the profile screen does. */
    public static void selectProfile(int index) {
        app.network.di.NetworkModule.INSTANCE.provideSettingsRepository().setProfile(
                com.seltetor.now.android.repositories.RepositoryHolder.getInstance().createProfilesRepository()
                        .getProfiles().blockingGet().getProfiles().get(index));
    }
}

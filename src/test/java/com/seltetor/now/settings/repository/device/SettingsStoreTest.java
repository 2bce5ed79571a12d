/*
 * Exercises the settings repository from NetworkModule. Storing a selected profile must keep its
 * id and avatar path and post one ConcurrencyEvent on the EventBus. Reading the max bitrate with
 * nothing stored must fall back to the default video quality and write it to the default shared
 * preferences under pref_max_bitrate.
 */
package com.seltetor.now.settings.repository.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.network.di.NetworkModule;

import com.seltetor.now.android.common.events.ConcurrencyEvent;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.settings.repository.SettingsRepository;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store: the selected profile, the default video quality. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void theSelectedProfileIsKeptAndAnnounced() {
        SettingsRepository settings = NetworkModule.INSTANCE.provideSettingsRepository();
        // Subscribed before setProfile, so any ConcurrencyEvent the call posts gets recorded.
        io.reactivex.observers.TestObserver<ConcurrencyEvent> events =
                EventBus.getInstance().ofType(ConcurrencyEvent.class).test();

        settings.setProfile(new Profile("p-kids", "Kids", new Avatar("k1", "/images/avatars/k1.png",
                Collections.singletonList("kids")), true, false));

        assertEquals("p-kids", settings.getProfileId());
        assertEquals("/images/avatars/k1.png", settings.getProfileAvatarUri());
        // Setting the profile once must announce it exactly once.
        events.assertValueCount(1);
    }

    @Test
    public void withoutAStoredBitrateTheDefaultQualityIsTakenAndStored() {
        // Cast to the implementation, since defaultVideoQuality is reached only through it here.
        SettingsRepositoryImpl settings = (SettingsRepositoryImpl) NetworkModule.INSTANCE.provideSettingsRepository();

        // A fresh Robolectric application has no stored bitrate, so this read takes the default
        // path.
        long bitrate = settings.getMaxBitrateSetting();

        // The default quality must say it is the default, and its value is the bitrate just
        // returned.
        assertTrue(settings.defaultVideoQuality().isDefault());
        assertEquals(settings.defaultVideoQuality().getValue(), bitrate);
        // The default is written back as a decimal string, so a later read finds a stored value.
        assertEquals(String.valueOf(bitrate), PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_max_bitrate", null));
    }
}

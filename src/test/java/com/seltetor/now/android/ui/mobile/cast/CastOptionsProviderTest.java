/*
 * Checks the Cast options the app gives the Cast framework by loading its options provider the way
 * the framework does: the class name comes from the manifest meta-data, and the class is built by
 * reflection and asked for its options. One test expects the beta receiver id, with the expanded
 * controls activity as the notification's target. The other stores a preference first and expects
 * the release receiver id instead.
 */
package com.seltetor.now.android.ui.mobile.cast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import app.ui.mobile.res.AppStrings;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Cast framework finds the options provider in the manifest's meta-data, makes it and asks
 * it for the receiver and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {

    @Test
    public void theManifestsProviderNamesTheBetaReceiverAndTheExpandedControls() throws Exception {
        CastOptions options = optionsAsTheFrameworkLoadsThem();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(AppStrings.receiver_app_id_beta), options.getReceiverApplicationId());
        CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(),
                options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
    }

    @Test
    public void withoutTheBetaFlagTheReceiverIsTheReleaseOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the provider reads it. With
        // "picture_in_picture_enabled" stored as false the release receiver is expected; the first
        // test stores nothing and expects the beta one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("picture_in_picture_enabled", false).commit();

        assertEquals(context.getString(AppStrings.receiver_app_id), optionsAsTheFrameworkLoadsThem().getReceiverApplicationId());
    }

    private static CastOptions optionsAsTheFrameworkLoadsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the provider's class name from the manifest meta-data under the Cast framework's
        // own key; the next lines build the class through its no-argument constructor and ask it
        // for options.
        String name = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
        OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        return provider.getCastOptions(context);
    }
}

/*
 * Supplies the Google Cast framework with its session options: the receiver application to connect
 * to, plus media notification and expanded-controller settings that both point at
 * ExpandedControlsActivity. Values are read from the app preferences each time the options are
 * built.
 */
package com.seltetor.now.android.ui.mobile.cast;

import android.content.Context;

import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import app.network.di.NetworkModule;
import app.ui.mobile.res.AppStrings;

import java.util.List;

/**
 * The Cast framework instantiates this class by name and asks it for options. It keeps no fields,
 * so each call rebuilds everything from current preferences.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no session providers are registered here beyond what the framework sets
        // up itself.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // Obtained from a static holder rather than from the passed Context, so the holder must
        // already be populated when Cast initialises.
        AppPreferences appPreferences = NetworkModule.AnalyticsConfigHolder.getSettingsRepository();

        // The seek step is converted to milliseconds for the notification's skip buttons. A
        // 30-second step becomes 30000 ms. Tapping the notification opens
        // ExpandedControlsActivity.
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder()
                        .setSkipStepMs(appPreferences.getSeekStep().toMillis())
                        .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();

        // The same activity is used as the full-screen controller, so the notification and in-app
        // expanded controls lead to one screen.
        CastMediaOptions mediaOptions =
                new CastMediaOptions.Builder()
                        .setNotificationOptions(notificationOptions)
                        .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();

        // Chooses between two receiver ids: beta users connect to the beta receiver application,
        // everyone else to the regular one.
        boolean useBetaEnvironment = appPreferences.isBetaUser();

        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(useBetaEnvironment ? AppStrings.receiver_app_id_beta : AppStrings.receiver_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

}

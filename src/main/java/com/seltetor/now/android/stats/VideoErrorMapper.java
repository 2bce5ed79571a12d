/*
 * Turns errors into what the player shows. toErrorDialogState sets the error on an
 * ErrorDialogState builder, then picks a title, message, dismissible flag and sometimes an intent
 * by the error's type. It hands concurrency, authorization and ExoPlayer failures to private
 * helpers that inspect the error or its cause. toErrorState builds a plainer ActionItem from
 * settings texts and string resources, and getErrorMessage gives the fallback message for types
 * that no branch handles. Most branches of toErrorDialogState also log the error with a tag naming
 * the case.
 */
package com.seltetor.now.android.stats;

import android.content.Context;
import android.content.Intent;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.presentation.player.authorization.VideoAuthorizationException;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyException;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyTooManyStreamsException;
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.PlayIntegrityException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.common.WatermarkTokenException;
import com.seltetor.now.android.common.ErrorReport;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.ConnectLoginException;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.exoplayer2.ExoPlaybackException;

import app.network.di.NetworkModule;

import app.ui.android.common.AppStrings;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;
import retrofit2.HttpException;

/**
 * Maps video-related exceptions to appropriate error states for display on the player
 */
@Deprecated
public class VideoErrorMapper {

    /**
     * Picks texts from the concurrency exception's cause, not from the exception itself. Too many
     * streams and invalid credentials give dismissible dialogs. Any other cause, including none,
     * gives the generic texts and the only non-dismissible dialog this class builds.
     */
    private static void applyConcurrencyError(ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder, Context context, ConcurrencyException exception) {

        Throwable cause = exception.getCause();
        // Only the direct cause is inspected, so a too-many-streams error nested deeper falls to
        // the generic branch.
        if (cause instanceof ConcurrencyTooManyStreamsException) {
            Timber.e(exception, "CONCURRENCY_STATE_TOO_MANY_STREAMS");
            errorDialogStateBuilder.setTitle(context.getString(AppStrings.video_concurrency_error_title));
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.video_concurrency_error_message));
            errorDialogStateBuilder.setDismissible(true);
        } else if (cause instanceof CredentialsInvalidException) {
            Timber.e(exception, "CONCURRENCY_CREDENTIALS_ERROR");
            errorDialogStateBuilder.setTitle(context.getString(AppStrings.video_concurrency_token_error_title));
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.video_concurrency_token_error_message));
            errorDialogStateBuilder.setDismissible(true);
        } else {
            Timber.e(exception, "CONCURRENCY_STATE_GENERIC_ERROR");
            errorDialogStateBuilder.setTitle(context.getString(AppStrings.video_concurrency_generic_error_title));
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.video_concurrency_generic_error_message));
            errorDialogStateBuilder.setDismissible(false);
        }

    }

    /**
     * The message comes from ExoVideoPlayer.getErrorMessage for the exception; the title is the
     * fixed playback-error string.
     */
    private static void applyPlaybackError(ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder, Context context, ExoPlaybackException exception) {
        Timber.e(exception, "Video playback error");
        errorDialogStateBuilder.setDismissible(true);
        errorDialogStateBuilder.setTitle(context.getString(AppStrings.video_playback_error));
        errorDialogStateBuilder.setMessage(ExoVideoPlayer.getErrorMessage(exception, context));
    }

    /**
     * Sets appropriate error state for given {@link VideoAuthorizationException}
     */
    private static void applyAuthorizationError(ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder, Context context, VideoAuthorizationException exception) {
        // Title and dismissible are set up front for every cause; only the registration-limit
        // branch replaces the title.
        errorDialogStateBuilder.setTitle(context.getString(AppStrings.video_authorisation_error));
        errorDialogStateBuilder.setDismissible(true);

        Throwable cause = exception.getCause();
        // Causes are checked in this order, and only the first match sets the message.
        if (cause instanceof CountryBlockedException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_COUNTRY_BLOCKED");

            errorDialogStateBuilder.setMessage(context.getString(AppStrings.geo_blocked));
        } else if (cause instanceof DeviceRegistrationLimitReachedException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_REGISTRATION_LIMIT_REACHED");

            // Here both texts come from settings rather than string resources: the region id
            // becomes the title and the user type becomes the message.
            errorDialogStateBuilder.setTitle(NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getRegionId());
            errorDialogStateBuilder.setMessage(NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getUserType());
        } else if (cause instanceof DeviceDeregistrationLimitReachedException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_DEREGISTERED_TO_ANOTHER_USER");
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.device_deregistration_limit_reached));
        } else if (cause instanceof MissingConnectIdException || cause instanceof UserNotEligibileException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_INVALID_ACCOUNT_STATUS");
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.must_be_subscriber));

        } else if (cause instanceof DeviceRegisteredToAnotherUserException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_REGISTERED_TO_ANOTHER_USER");
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.device_access_registered_to_another_user));
        } else if (cause instanceof CredentialsInvalidException || cause instanceof ConnectNotLoggedInException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_LOGIN_REQUIRED");

            // Only this cause sets an intent, which points at the navigator's secondary class and
            // is built on the application context.
            Class destinationClass = AppComponents.getAppManager().getNavigator(context).getSecondaryClass();
            errorDialogStateBuilder.setMessage(context.getString(AppStrings.video_concurrency_token_error_message));
            Intent intent = new Intent(context.getApplicationContext(), destinationClass);
            errorDialogStateBuilder.setIntent(intent);
        } else if (cause instanceof HttpException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_HTTP_ERROR");
            HttpException httpException = (HttpException) cause;
            // The message has four space-separated parts: the HTTP error string filled with the
            // response message, the error-code label, ErrorReport's current code, and the status.
            // A 503 response therefore ends the message with "503".
            errorDialogStateBuilder.setMessage(String.format("%1$s %2$s %3$s %4$s", context.getString(AppStrings.video_authorisation_http_error, httpException.message()), context.getString(AppStrings.error_code_str), ErrorReport.getInstance().getErrorCode(), httpException.code()));

        } else if (cause instanceof IOException) {
            Timber.e(cause, "AUTHORIZATION_ERROR_NETWORK_ERROR");
            // The message is the stored no-internet text from settings.
            errorDialogStateBuilder.setMessage(NetworkModule.AnalyticsConfigHolder.provideSettingsRepository().getNoInternetMessage());
        } else {
            Timber.e(cause, "AUTHORIZATION_ERROR_GENERIC_ERROR");
            // Any other cause shows its own localized message as the dialog text.
            errorDialogStateBuilder.setMessage(cause.getLocalizedMessage());
        }
    }

    /**
     * Builds a key and label pair on an ActionItem, where the key holds the title-like text and
     * the label holds the body. Branches are tried in order and the first matching type wins;
     * anything unmatched gets the generic title and message from settings.
     */
    public static ActionItem toErrorState(Context con, Throwable throwable) {
        final AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        ActionItem.ActionItemBuilder actionItemBuilder = new ActionItem.ActionItemBuilder();
        if (throwable instanceof HttpException) {
            actionItemBuilder.setKey(settings.getGenericMessageTitle());
            HttpException httpException = (HttpException) throwable;
            // Uses the same four-part layout as the authorization HTTP message, but starts with
            // the generic settings message instead of a resource string.
            actionItemBuilder.setLabel(String.format("%1$s %2$s %3$s %4$s", settings.getGenericMessageMessage(), con.getString(AppStrings.error_code_str), ErrorReport.getInstance().getErrorCode(), httpException.code()));
        } else if (throwable instanceof IOException) {
            // An IOException while disconnected uses the phone-number and no-internet message settings. While
            // connected, it uses the generic pair.
            if (!NetworkUtils.isConnected(con)) {
                actionItemBuilder.setKey(settings.getPhoneNumber());
                actionItemBuilder.setLabel(settings.getNoInternetMessage());
            } else {
                actionItemBuilder.setKey(settings.getGenericMessageTitle());
                actionItemBuilder.setLabel(settings.getGenericMessageMessage());
            }
        } else if (throwable instanceof CredentialsInvalidException || throwable instanceof ConnectNotLoggedInException) {
            actionItemBuilder.setKey(con.getString(AppStrings.login_error));
            actionItemBuilder.setLabel(con.getString(AppStrings.error_login_required));
            Class destinationClass = AppComponents.getAppManager().getNavigator(con).getSecondaryClass();
            // Only this branch attaches an intent, pointing at the navigator's secondary class.
            actionItemBuilder.setIntent(new Intent(con.getApplicationContext(), destinationClass));
        } else if (throwable instanceof ConnectLoginException) {
            // Login server failures get the login-error title but no intent.
            actionItemBuilder.setKey(con.getString(AppStrings.login_error));
            actionItemBuilder.setLabel(con.getString(AppStrings.login_server_error));
        } else if (throwable instanceof WatermarkTokenException) {
            actionItemBuilder.setKey(settings.getGenericMessageTitle());
            // With an HTTP cause, the status code fills the last format argument. Otherwise a
            // fixed code string takes its place in the without-code format. Both use the default
            // locale.
            if (throwable.getCause() != null && throwable.getCause() instanceof HttpException) {
                HttpException cause = (HttpException) throwable.getCause();
                actionItemBuilder.setLabel(String.format(Locale.getDefault(), con.getString(AppStrings.watermark_cdn_error_message), settings.getGenericMessageMessage(), con.getString(AppStrings.error_code_str), ErrorReport.getInstance().getErrorCode(), cause.code()));
            } else {
                actionItemBuilder.setLabel(String.format(Locale.getDefault(), con.getString(AppStrings.watermark_cdn_error_message_without_code), settings.getGenericMessageMessage(), con.getString(AppStrings.error_code_str), "CDNAT"));
            }
        } else {
            actionItemBuilder.setKey(settings.getGenericMessageTitle());
            actionItemBuilder.setLabel(settings.getGenericMessageMessage());
        }
        return actionItemBuilder.build();
    }

    /**
     * Returns the login connection-error string when no check matches. Because every check runs, a
     * throwable that matches several types keeps the text of the last one it matches. An
     * IOException, for instance, ends with the network-error string.
     */
    public static String getErrorMessage(Throwable throwable, Context context) {
        // Later checks take precedence over earlier ones
        String msg = context.getString(AppStrings.login_error_connecting_to_server);
        // This branch assigns the same string as the default, so these two types read like an
        // unmatched error.
        if (throwable instanceof MissingConnectIdException || throwable instanceof UserNotEligibileException) {
            msg = context.getString(AppStrings.login_error_connecting_to_server);
        }
        if (throwable instanceof CredentialsInvalidException || throwable instanceof ConnectNotLoggedInException) {
            msg = context.getString(AppStrings.video_concurrency_token_error_title);
        }
        if (throwable instanceof HttpException) {
            msg = context.getString(AppStrings.download_failreason_server);
        }
        if (throwable instanceof IOException) {
            msg = context.getString(AppStrings.network_error);
        }
        if (throwable instanceof ConnectLoginException) {
            msg = context.getString(AppStrings.login_server_error);
        }

        return msg;
    }

    /**
     * Map {@link Throwable} into {@link ErrorDialogState}, reporting the error in the console
     *
     * @param throwable error to map
     * @param context   Context
     * @return a state
     */
    public static ErrorDialogState toErrorDialogState(Throwable throwable, Context context) {
        ErrorDialogState.ErrorDialogStateBuilder stateBuilder = new ErrorDialogState.ErrorDialogStateBuilder();

        // The error is set before any branch so build() can flag an IOException as a network
        // error. An authorization error wrapping an IOException is still not flagged, since only
        // the top-level throwable is checked.
        stateBuilder.setError(throwable);

        // Types are checked in order and the first match wins; each branch fills at least the
        // title and the message.
        if (throwable instanceof ConcurrencyException) {
            applyConcurrencyError(stateBuilder, context, (ConcurrencyException) throwable);
        } else if (throwable instanceof VideoAuthorizationException) {
            applyAuthorizationError(stateBuilder, context, (VideoAuthorizationException) throwable);
        } else if (throwable instanceof ExoPlaybackException) {
            applyPlaybackError(stateBuilder, context, (ExoPlaybackException) throwable);
        } else if (throwable instanceof DeviceInfoServiceApi.DrmDeviceIdException) {
            // A failure to obtain the DRM device id gets its own playback message.
            Timber.e(throwable, "Failed to acquire device id");
            stateBuilder.setTitle(context.getString(AppStrings.video_playback_error));
            stateBuilder.setMessage(context.getString(AppStrings.video_playback_error_drm));
            stateBuilder.setDismissible(true);
        } else if (throwable instanceof PlayIntegrityException) {
            stateBuilder.setTitle(context.getString(AppStrings.verification_error_title));
            stateBuilder.setMessage(context.getString(AppStrings.verification_error_message));
            stateBuilder.setDismissible(true);
        } else {
            Timber.e(throwable, "Generic error");
            // getErrorMessage reads only the top-level type, so an unhandled wrapper gets the
            // default login connection-error text.
            String errorMessage = getErrorMessage(throwable, context);

            stateBuilder.setTitle(context.getString(AppStrings.video_playback_error));
            // Falls back to the throwable's toString when the chosen resource string is empty.
            stateBuilder.setMessage(StringUtils.isEmpty(errorMessage) ? throwable.toString() : errorMessage);
            stateBuilder.setDismissible(true);
        }

        return stateBuilder.build();
    }

}

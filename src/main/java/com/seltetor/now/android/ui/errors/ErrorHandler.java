/*
 * Turns failures from playback, authorization, login and network calls into dialog or action-item
 * content, and builds a diagnostic report the user can copy. The public methods pick a branch by
 * the throwable's type, and sometimes by its cause chain or HTTP code, then fill a builder with
 * texts from AppPreferences and string resources. The shared state is the ErrorReport singleton:
 * populateReport writes into it, fetchIpAndCopy adds the IP and copies it, and the reset helpers
 * clear it unless the app config hides error reports. applyErrorPanel renders an action item on an
 * ErrorPanel and wires its copy button to handleErrorReport.
 */
package com.seltetor.now.android.ui.errors;

import static dstv.shared.ui.res.AppStrings.*;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.stats.ErrorDialogState;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.presentation.player.authorization.VideoAuthorizationException;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyException;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyTooManyStreamsException;
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer;
import com.seltetor.now.android.common.ErrorReport;
import com.seltetor.now.android.repositories.RepositoryHolder;
import com.seltetor.now.android.repositories.fetchip.PublicIp;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceNoLeanBackOutSideHomeException;
import com.seltetor.now.android.repository.common.DeviceProximityModeAlreadyInUseException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.PlayIntegrityException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.common.WatermarkTokenException;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.DeviceInfo;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.velraro.android.connectlitecontrols.exceptions.ConnectLoginException;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.material.snackbar.Snackbar;

import app.network.di.AnalyticsConfigHolder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import retrofit2.HttpException;

/**
 * All members are static, so the only state shared between calls is the disposable set below and
 * the ErrorReport singleton.
 */
public class ErrorHandler {

    /**
     * Holds the pending public-IP request while it runs; it is cleared in that request's
     * doFinally.
     */
    private static final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Looks up, by reflection, the Build.VERSION_CODES constant whose int value equals the running
     * SDK level and appends its name; for example SDK_INT 33 matches TIRAMISU and gives " Android
     * TIRAMISU". If no constant matches, only " Android " is returned, and the leading space lets
     * the result follow the OS version string directly.
     */
    private static String getAndroidVersion() {
        String codeName;

        codeName = " Android ";

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            try {
                // Only int fields are compared, and the first match ends the loop.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    codeName = codeName + field.getName();
                    break;
                }
            } catch (IllegalAccessException e) {
                // skip fields that cannot be read
            }
        }

        return codeName;
    }

    /**
     * Generate the error report data object
     *
     * @param context      context stored on the report
     * @param errorMessage error message
     * @param errorCode    response code
     * @param details      details appended to the error message
     */
    private static void populateReport(Context context, String errorMessage,
        String errorCode, String details) {
        // The report is a singleton, so each call overwrites the fields set here on the same
        // object that fetchIpAndCopy and the reset helpers use.
        ErrorReport errorReport = ErrorReport.getInstance();
        // Message and details are joined with one space, e.g. "java.io.IOException: timeout" and
        // "Not found" give "java.io.IOException: timeout Not found"; a null details value is
        // written as the text "null".
        String errorReportString = errorMessage + " " + details;
        errorReport.setError(errorReportString);
        errorReport.setContext(context);
        errorReport.setUserId(AppComponents.getAppManager().getUserProvider().getUserId());

        // the device id may not be available
        try {
            String deviceId = AppComponents.getAppManager().getDeviceInfoService().getDeviceId();
            errorReport.setDeviceId(deviceId);
        } catch (DeviceInfoServiceApi.DrmDeviceIdException e) {
            // The report still gets built, with an empty device id, when the DRM id lookup fails.
            errorReport.setDeviceId("");
        }

        // app version
        String appVersion = AnalyticsConfigHolder.INSTANCE.getSettings().getVersionNameAndCode();
        errorReport.setAppVersion(appVersion);

        // get the device info
        DeviceInfo deviceInfo = new DeviceInfo(context);

        errorReport.setDeviceModel(deviceInfo.model);

        errorReport.setFreeDiskSpace(deviceInfo.freeSpace);

        // Appends the code name to the device's OS version, e.g. an OS version of "13" gives "13
        // Android TIRAMISU".
        errorReport.setOsVersion(deviceInfo.osVersion + getAndroidVersion());

        errorReport.setDiskTotal(deviceInfo.totalSpace);

        // An existing timestamp is kept, so repeated calls before a reset keep the time of the
        // first call.
        if (TextUtils.isEmpty(errorReport.getTimestamp())) {
            errorReport.setTimestamp(
                errorReport.formatTimestamp(System.currentTimeMillis())
            );
        }

        // applyErrorPanel passes the action item's icon URL here, which holds an HTTP code string
        // or is empty.
        errorReport.setResponseCode(errorCode);
    }

    /**
     * Requests the public IP and copies the full report afterwards whether the request succeeds or
     * fails. The IP is stored by onSuccess, or "N/A" by onError, before doFinally runs, so the
     * copied text carries an IP value either way.
     */
    private static void fetchIpAndCopy(final ErrorPanel panel, final View view) {
        Single<PublicIp> publicIpSingle = RepositoryHolder.getInstance()
            .createIpRepository()
            .getPublicIp()
            .observeOn(io.reactivex.schedulers.Schedulers.io());

        // chain the copy to clipboard option to our fetch
        publicIpSingle = publicIpSingle.doFinally(() -> {
            timber.log.Timber.d("Copy to clip %s", ErrorReport.getInstance().toString());
            postCopyAction(panel, view);
            // Clearing disposes every observer currently held in the shared set once this request
            // ends.
            compositeDisposable.clear();
        });

        DisposableSingleObserver<PublicIp> observer = new DisposableSingleObserver<PublicIp>() {

            @Override
            public void onSuccess(PublicIp publicIp) {
                String ipAddress = publicIp.getIp();
                timber.log.Timber.i("ip call api %s", ipAddress);
                ErrorReport.getInstance().setIpAddress(ipAddress);
            }

            @Override
            public void onError(Throwable e) {
                ErrorReport.getInstance().setIpAddress("N/A");
            }

        };

        // Subscribing starts the request; the observer is then added to the set so doFinally can
        // dispose it.
        publicIpSingle.subscribeWith(observer);

        compositeDisposable.add(observer);
    }

    /**
     * Treats null and empty alike: ("", "Limit reached") returns "Limit reached", while ("3 of 3",
     * anything) returns "3 of 3".
     */
    private static String valueOrDefault(final String value, final String defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return value;
    }

    /**
     * The view both anchors the snackbar and resolves the message string; postCopyAction calls
     * this from the view's posted runnable.
     */
    private static void showCopiedSnackbar(final View view) {
        Snackbar
            .make(view,
                view.getContext().getString(copy_to_clipboard_snackbar_msg),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Chooses dialog content from the wrapped cause: too many streams and invalid credentials give
     * dismissible dialogs, while any other cause, including a null one, gives a dialog that cannot
     * be dismissed.
     */
    private static void handleConcurrencyError(final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder,
        final Context context, final ConcurrencyException exception) {
        Throwable throwable = exception.getCause();

        if (throwable instanceof ConcurrencyTooManyStreamsException) {
            timber.log.Timber.e(exception, "CONCURRENCY_STATE_TOO_MANY_STREAMS");
            errorDialogStateBuilder.setTitle(context.getString(video_concurrency_error_title));
            errorDialogStateBuilder.setMessage(context.getString(video_concurrency_error_message));
            // The fixed code is shown as the action label only in the too-many-streams case.
            errorDialogStateBuilder.setActionLabel(String.valueOf(130401));
            errorDialogStateBuilder.setDismissible(true);
        } else if (throwable instanceof CredentialsInvalidException) {
            timber.log.Timber.e(exception, "CONCURRENCY_CREDENTIALS_ERROR");
            errorDialogStateBuilder.setTitle(context.getString(video_concurrency_token_error_title));
            errorDialogStateBuilder.setMessage(context.getString(video_concurrency_token_error_message));
            errorDialogStateBuilder.setDismissible(true);
        } else {
            timber.log.Timber.e(exception, "CONCURRENCY_STATE_GENERIC_ERROR");
            errorDialogStateBuilder.setTitle(context.getString(video_concurrency_generic_error_title));
            errorDialogStateBuilder.setMessage(context.getString(video_concurrency_generic_error_message));
            errorDialogStateBuilder.setDismissible(false);
        }
    }

    /**
     * Connectivity is checked first, so an offline device gets the retryable no-internet dialog
     * even when the exception wraps a concurrency failure.
     */
    private static void handlePlaybackError(final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder,
        final Context context,
        final ExoPlaybackException exception) {
        timber.log.Timber.e(exception, "Video playback error");


        if (!NetworkUtils.isConnected(context)) {
            errorDialogStateBuilder.setRetryable(true);
            // Title comes from the settings' phone number value and the message from its
            // no-internet message, the same pair used for IOException elsewhere in this class.
            errorDialogStateBuilder
                .setTitle(AnalyticsConfigHolder.INSTANCE.getSettings().getPhoneNumber());
            errorDialogStateBuilder
                .setMessage(AnalyticsConfigHolder.INSTANCE.getSettings().getNoInternetMessage());
            errorDialogStateBuilder.setDismissible(true);
        } else {
            // A ConcurrencyException is looked for exactly three causes deep; one at any other
            // depth falls through to the generic playback message.
            if (exception.getCause() != null
                && exception.getCause().getCause() != null
                && exception.getCause().getCause().getCause() != null
                && exception.getCause().getCause().getCause() instanceof ConcurrencyException) {
                handleConcurrencyError(errorDialogStateBuilder, context,
                    (ConcurrencyException) exception.getCause().getCause().getCause());
            } else {
                String playerError = ExoVideoPlayer.getErrorMessage(exception, context);
                String errorMessage = playerError;
                // If the playback code resource reads "PB" and ExoPlayer's errorCode is 2001, the
                // code becomes "PB 2001".
                String errorCode =
                    context.getString(playback_error_code) + " " + exception.errorCode;
                showErrorDialogMessage(errorDialogStateBuilder, errorMessage, errorCode, context);
            }
        }
    }

    /**
     * Picks dialog content from the cause of a VideoAuthorizationException. The generic title and
     * dismissibility are set first as defaults; branches that only set a message keep them, while
     * branches that use showErrorDialogMessage or set their own title replace them.
     */
    private static void handleAuthorizationError(final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder,
        final Context context, final VideoAuthorizationException exception) {
        AppPreferences appPreferences = AnalyticsConfigHolder.INSTANCE
            .getSettings();

        errorDialogStateBuilder.setTitle(appPreferences.getGenericMessageTitle());
        errorDialogStateBuilder.setDismissible(true);
        String genericMessage = appPreferences
            .getGenericMessageMessage();

        final String errorCode = context.getString(playback_error_code);
        Throwable cause = exception.getCause();

        // With no cause, the exception's own message becomes the secondary label.
        if (cause == null) {
            timber.log.Timber.e(exception, "AUTHORIZATION_ERROR_GENERIC_ERROR");
            showErrorDialogMessage(errorDialogStateBuilder, exception.getMessage(), errorCode, context);
        } else if (cause instanceof CountryBlockedException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_COUNTRY_BLOCKED");
            final String geoBlockError = context.getString(geo_blocked);
            showErrorDialogMessage(errorDialogStateBuilder, geoBlockError, errorCode, context);
        } else if (cause instanceof DeviceRegistrationLimitReachedException) {
            final DeviceRegistrationLimitReachedException registrationLimit = (DeviceRegistrationLimitReachedException) cause;
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_REGISTRATION_LIMIT_REACHED");

            // Server-supplied detail and message are used when present; when null or empty, the
            // settings' region id and user type values fill the title and message.
            errorDialogStateBuilder.setTitle(valueOrDefault(registrationLimit.getLimitDetail(), appPreferences.getRegionId()));
            errorDialogStateBuilder.setMessage(valueOrDefault(registrationLimit.getLimitMessage(), appPreferences.getUserType()));
        } else if (cause instanceof DeviceDeregistrationLimitReachedException) {
            DeviceDeregistrationLimitReachedException deregistrationLimit = (DeviceDeregistrationLimitReachedException) cause;
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_DEREGISTERED_TO_ANOTHER_USER");
            final String defaultMessage = context.getString(device_deregistration_limit_reached);
            errorDialogStateBuilder.setMessage(valueOrDefault(deregistrationLimit.getLimitMessage(), defaultMessage));
        } else if (cause instanceof DeviceNoLeanBackOutSideHomeException) {
            DeviceNoLeanBackOutSideHomeException noLeanBack = (DeviceNoLeanBackOutSideHomeException) cause;
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_NO_LEAN_BACK_OUT_SIDE_HOME");
            String defaultNoLeanBackTitle = context.getString(device_no_lean_back_error_title);
            String defaultNoLeanBackMessage = context.getString(device_no_lean_back_error_message);
            errorDialogStateBuilder.setTitle(valueOrDefault(noLeanBack.getTitle(), defaultNoLeanBackTitle));
            errorDialogStateBuilder.setMessage(valueOrDefault(noLeanBack.getErrorMessage(), defaultNoLeanBackMessage));
        } else if (cause instanceof DeviceProximityModeAlreadyInUseException) {
            DeviceProximityModeAlreadyInUseException proximity = (DeviceProximityModeAlreadyInUseException) cause;
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_PROXIMITY_MODE_ALREADY_IN_USE");
            String defaultProximityErrorTitle = context.getString(device_proximity_already_in_use_error_title);
            errorDialogStateBuilder.setTitle(valueOrDefault(proximity.getTitle(), defaultProximityErrorTitle));
            errorDialogStateBuilder.setMessage(valueOrDefault(proximity.getErrorMessage(), defaultProximityErrorTitle));
        } else if (cause instanceof MissingConnectIdException || cause instanceof UserNotEligibileException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_INVALID_ACCOUNT_STATUS");
            final String noSubError = context.getString(must_be_subscriber);
            showErrorDialogMessage(errorDialogStateBuilder, noSubError, errorCode, context);
        } else if (cause instanceof DeviceRegisteredToAnotherUserException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_DEVICE_REGISTERED_TO_ANOTHER_USER");
            final String registeredToAnotherUserError = context
                .getString(device_access_registered_to_another_user);
            showErrorDialogMessage(errorDialogStateBuilder, registeredToAnotherUserError, errorCode,
                context);
        } else if (cause instanceof CredentialsInvalidException
            || cause instanceof ConnectNotLoggedInException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_LOGIN_REQUIRED");

            // The intent opens the class the navigator returns from getSecondaryClass, so the
            // dialog's action leads to that screen.
            Class authActivity = AppComponents.getAppManager().getNavigator(context).getSecondaryClass();
            errorDialogStateBuilder.setTitle(appPreferences.getGenericMessageTitle());
            // Three space-separated parts: the authorisation text filled with the generic message,
            // the error-code label and the playback error code.
            String httpErrorString = String.format("%1$s %2$s %3$s",
                context.getString(video_authorisation_http_error, genericMessage),
                context.getString(error_code_str),
                context.getString(playback_error_code));
            errorDialogStateBuilder.setMessage(httpErrorString);
            errorDialogStateBuilder.setIntent(new Intent(context.getApplicationContext(), authActivity));
            resetAndCloseDialog(errorDialogStateBuilder);

            // Here the secondary label is a fixed token-error message and the action label is the
            // playback error code, not an HTTP code.
            String error = context.getString(video_concurrency_token_error_message);
            errorDialogStateBuilder.setSecondaryLabel(error);

            String errorCodeString = String.valueOf(context.getString(playback_error_code));
            errorDialogStateBuilder.setActionLabel(errorCodeString);
        } else if (cause instanceof HttpException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_HTTP_ERROR");
            HttpException authError = (HttpException) cause;

            // HTTP 451 is treated as geo-blocking: the dialog can be dismissed but not closed, and
            // its action label reads "451".
            if (451 == authError.code()) {
                errorDialogStateBuilder.setTitle(appPreferences.getGeoBlockingTitle());
                errorDialogStateBuilder.setMessage(appPreferences.getGeoBlockingMessage());
                errorDialogStateBuilder.setActionLabel(String.valueOf(authError.code()));
                errorDialogStateBuilder.setCloseable(false);
                errorDialogStateBuilder.setDismissible(true);
            } else {
                // Four space-separated parts, e.g. the generic text, the error-code label, the
                // report's current error code and 500.
                String httpErrorString = String.format("%1$s %2$s %3$s %4$s",
                    context.getString(video_authorisation_http_error, genericMessage),
                    context.getString(error_code_str),
                    ErrorReport.getInstance().getErrorCode(),
                    authError.code());
                errorDialogStateBuilder.setMessage(httpErrorString);
                // A fixed tag, not an error message, becomes the secondary label in this case.
                errorDialogStateBuilder.setSecondaryLabel("AUTHORIZATION_ERROR_HTTP_ERROR");
                errorDialogStateBuilder.setActionLabel(String.valueOf(authError.code()));
                resetAndCloseDialog(errorDialogStateBuilder);
            }
        } else if (cause instanceof IOException) {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_NETWORK_ERROR");
            // Network failures get the retryable no-internet dialog; dismissibility keeps the
            // default set above.
            errorDialogStateBuilder.setTitle(appPreferences.getPhoneNumber());
            errorDialogStateBuilder.setRetryable(true);
            errorDialogStateBuilder.setMessage(appPreferences.getNoInternetMessage());
        } else {
            timber.log.Timber.e(cause, "AUTHORIZATION_ERROR_GENERIC_ERROR");
            // The cause's localized message becomes the secondary label through
            // showErrorDialogMessage.
            final String unknownErrorMessage = cause.getLocalizedMessage();
            showErrorDialogMessage(errorDialogStateBuilder, unknownErrorMessage, errorCode, context);
        }
    }

    /**
     * Fills the report first and then starts the IP fetch, because the copy at the end of that
     * fetch reads the report.
     */
    public static void handleErrorReport(final Context context, final Throwable throwable,
        final View view,
        final ErrorPanel panel,
        final String statusCode, final String statusMessage) {
        // The throwable's toString, its class name plus message, becomes the error text, with
        // statusMessage appended.
        populateReport(context, throwable.toString(), statusCode, statusMessage);
        fetchIpAndCopy(panel, view);
    }

    /**
     * Builds a new action item: applyErrorPanel shows its key as alert text and its label as retry
     * message, the icon URL carries an HTTP code as text, the deeplink carries detail text, and
     * the visible and enabled flags decide which panel buttons appear.
     */
    public static ActionItem toActionItem(final Context context, final Throwable e) {
        AppPreferences preferences = AnalyticsConfigHolder.INSTANCE.getSettings();
        ActionItem.ActionItemBuilder actionItemBuilder = new ActionItem.ActionItemBuilder();
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;

            // 451 hides the item and stores "451" in the icon URL, which applyErrorPanel turns
            // into hiding the retry button.
            if (451 == exception.code()) {

                actionItemBuilder.setLabel(preferences.getGeoBlockingMessage());
                actionItemBuilder.setKey(preferences.getGeoBlockingTitle());
                actionItemBuilder.setVisible(false);
                actionItemBuilder.setIconUrl(exception.code() + "");
            } else {
                String networkString = preferences.getGenericMessageMessage();
                final String errorCodeString = context.getString(error_code_str);
                String statusCode = ErrorReport.getInstance().getErrorCode();
                // E.g. the generic text, the error-code label, the report's error code and 503
                // joined by spaces; the HTTP code is also kept as the icon URL.
                String httpErrorString = String
                    .format("%1$s %2$s %3$s %4$s", networkString, errorCodeString,
                        statusCode,
                        exception.code());
                actionItemBuilder.setLabel(httpErrorString);
                actionItemBuilder.setKey(preferences.getGenericMessageTitle());
                actionItemBuilder.setVisible(true);

                actionItemBuilder.setDeeplink("");
                actionItemBuilder.setIconUrl(exception.code() + "");
            }
        } else if (e instanceof IOException) {
            // Only a disconnected device gets the no-internet text and an enabled item; an
            // IOException while connected falls back to the generic message with the exception
            // text as detail.
            if (!NetworkUtils.isConnected(context)) {
                // An enabled item is what lets applyErrorPanel offer the copy-report button when
                // reports are not hidden.
                actionItemBuilder.setEnabled(true);
                actionItemBuilder.setKey(preferences.getPhoneNumber());
                actionItemBuilder.setLabel(preferences.getNoInternetMessage());
            } else {
                populateActionItemMessage(actionItemBuilder, e.getMessage());
            }
        } else if (e instanceof CredentialsInvalidException
            || e instanceof ConnectNotLoggedInException) {
            // Login-required errors carry an intent to the navigator's secondary class and a
            // login-required message in the deeplink.
            Class authActivity = AppComponents.getAppManager().getNavigator(context).getSecondaryClass();

            actionItemBuilder.setIntent(new Intent(context.getApplicationContext(), authActivity));
            actionItemBuilder.setVisible(true);
            String errorMessage = context.getString(error_login_required);
            actionItemBuilder.setDeeplink(errorMessage);
            actionItemBuilder.setIconUrl("");
            actionItemBuilder.setKey(preferences.getGenericMessageTitle());
            actionItemBuilder.setLabel(preferences.getGenericMessageMessage());
        } else if (e instanceof ConnectLoginException) {
            String errorMessage = context.getString(login_server_error);
            populateActionItemMessage(actionItemBuilder, errorMessage);
        } else {
            populateActionItemMessage(actionItemBuilder, e.getMessage());
        }
        return actionItemBuilder.build();
    }

    /**
     * Maps a throwable to one string resource, with the connecting-to-server text as the default;
     * a null or unmatched throwable passes no check and keeps it.
     */
    public static String resolveErrorMessage(final Throwable throwable, final Context context) {
        String errorMessage = context.getString(login_error_connecting_to_server);

        // later checks take precedence over earlier ones
        if (throwable instanceof MissingConnectIdException
            || throwable instanceof UserNotEligibileException) {
            errorMessage = context.getString(login_error_connecting_to_server);
        }
        if (throwable instanceof CredentialsInvalidException
            || throwable instanceof ConnectNotLoggedInException) {
            errorMessage = context.getString(video_concurrency_token_error_title);
        }
        if (throwable instanceof HttpException) {
            errorMessage = context.getString(download_failreason_server);
        }
        if (throwable instanceof IOException) {
            errorMessage = context.getString(network_error);
        }
        if (throwable instanceof ConnectLoginException) {
            errorMessage = context.getString(login_server_error);
        }

        return errorMessage;
    }

    /**
     * Branch order matters: a ConcurrencyException two causes deep is checked before the
     * exception's own type, so it wins over the authorization and playback paths. A null exception
     * matches no instanceof branch and reaches the generic message.
     */
    public static ErrorDialogState toErrorDialogState(final Throwable exception,
        final Context context) {
        AppPreferences preferences = AnalyticsConfigHolder.INSTANCE
            .getSettings();
        final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder = new ErrorDialogState.ErrorDialogStateBuilder();
        // The original throwable is stored on the dialog state whatever branch follows.
        errorDialogStateBuilder.setError(exception);
        final String errorCode = context.getString(playback_error_code);
        if (exception != null
            && exception.getCause() != null
            && exception.getCause().getCause() != null
            && exception.getCause().getCause() instanceof ConcurrencyException) {
            handleConcurrencyError(errorDialogStateBuilder,
                context,
                (ConcurrencyException) exception.getCause().getCause());
        } else if (exception instanceof VideoAuthorizationException) {
            handleAuthorizationError(errorDialogStateBuilder,
                context,
                (VideoAuthorizationException) exception);
        } else if (exception instanceof ExoPlaybackException) {
            handlePlaybackError(errorDialogStateBuilder,
                context,
                (ExoPlaybackException) exception);
        } else if (exception instanceof DeviceInfoServiceApi.DrmDeviceIdException) {
            // The DRM device id lookup failure gets its own message, shown through the standard
            // generic dialog.
            timber.log.Timber.e(exception, "Failed to acquire device id");
            final String drmErrorMessage = context
                .getString(video_playback_error_drm);
            showErrorDialogMessage(errorDialogStateBuilder, drmErrorMessage, errorCode,
                context);
        } else if (exception instanceof PlayIntegrityException) {
            // Integrity failures get a dismissible dialog with fixed verification texts and no
            // error code.
            String title = context.getString(verification_error_title);
            errorDialogStateBuilder.setTitle(title);
            String message = context
                .getString(verification_error_message);
            errorDialogStateBuilder.setMessage(message);

            errorDialogStateBuilder.setDismissible(true);
        } else if (exception instanceof IOException) {
            // Plain IOExceptions get the retryable no-internet dialog, titled with the settings'
            // phone number value.
            errorDialogStateBuilder.setRetryable(true);
            errorDialogStateBuilder
                .setTitle(AnalyticsConfigHolder.INSTANCE.getSettings().getPhoneNumber());
            errorDialogStateBuilder
                .setMessage(AnalyticsConfigHolder.INSTANCE.getSettings().getNoInternetMessage());
        } else if (exception instanceof HttpException) {
            HttpException watermarkException = (HttpException) exception;
            // Only 451 fills title and message here; any other HTTP code leaves the builder with
            // just the error set.
            if (451 == watermarkException.code()) {
                errorDialogStateBuilder.setTitle(preferences.getGeoBlockingTitle());
                errorDialogStateBuilder.setMessage(preferences.getGeoBlockingMessage());
            }
        } else if (exception instanceof WatermarkTokenException) {
            // The CDN message is a format resource filled with four values: the generic message text,
            // the error code label, the report error code and the HTTP code.
            if (exception.getCause() != null && exception.getCause() instanceof HttpException) {
                HttpException cause = (HttpException) exception.getCause();
                errorDialogStateBuilder.setDismissible(true);
                errorDialogStateBuilder.setCloseable(true);
                String error = context.getString(watermark_cdn_error_message);
                String networkString = preferences.getGenericMessageMessage();
                final String errorCodeString = context.getString(error_code_str);
                String statusCode = ErrorReport.getInstance().getErrorCode();
                String errorMessage = String
                    .format(Locale.getDefault(), error, networkString, errorCodeString, statusCode, cause.code());
                errorDialogStateBuilder.setMessage(errorMessage);
                errorDialogStateBuilder.setTitle(preferences.getGenericMessageTitle());
                // The action label holds only the HTTP code, e.g. "403".
                String errorCodeString2 = String.valueOf(cause.code());
                errorDialogStateBuilder.setActionLabel(errorCodeString2);
            } else {
                // Without an HTTP cause, the resolved generic message is shown with the fixed code
                // "CDNAT".
                final String genericVideoError = resolveErrorMessage(exception, context);
                showErrorDialogMessage(errorDialogStateBuilder, genericVideoError,
                    "CDNAT", context);
            }
        } else {
            timber.log.Timber.e(exception, "Generic error");
            // Every unmatched exception goes through resolveErrorMessage and gets the playback
            // error code.
            final String genericVideoError = resolveErrorMessage(exception, context);
            showErrorDialogMessage(errorDialogStateBuilder,
                genericVideoError,
                errorCode,
                context);
        }
        return errorDialogStateBuilder.build();
    }

    /**
     * Fills a caller-owned builder for the same error families as toActionItem, but with per-error
     * texts. Unlike toActionItem, an IOException gets the no-internet text without a connectivity
     * check, and an unmatched error puts its toString in the deeplink.
     */
    public static void populateActionItem(ActionItem.ActionItemBuilder aib,
        Throwable error,
        Context context) {
        AppPreferences preferences = AnalyticsConfigHolder.INSTANCE
            .getSettings();

        if (error instanceof CountryBlockedException) {
            populateActionItemMessage(aib, context.getString(geo_blocked));
        } else if (error instanceof DeviceRegistrationLimitReachedException) {
            // Label and key come from the settings' user type and region id values, not from the
            // exception.
            aib.setLabel(AnalyticsConfigHolder.INSTANCE.getSettings()
                .getUserType());
            aib.setKey(AnalyticsConfigHolder.INSTANCE.getSettings()
                .getRegionId());
        } else if (error instanceof DeviceDeregistrationLimitReachedException) {
            String deviceLimit = context.getString(device_deregistration_limit_reached);
            aib.setLabel(deviceLimit);
            // The same deregistration text serves as both key and label.
            aib.setKey(deviceLimit);
        } else if (error instanceof MissingConnectIdException
            || error instanceof UserNotEligibileException) {
            populateActionItemMessage(aib, context.getString(must_be_subscriber));
        } else if (error instanceof DeviceRegisteredToAnotherUserException) {
            populateActionItemMessage(aib,
                context.getString(device_access_registered_to_another_user));
        } else if (error instanceof CredentialsInvalidException
            || error instanceof ConnectNotLoggedInException) {
            String error_string = context.getString(downloads_need_to_login);

            // The generic fallback fields are set first and the intent is added on top, so the
            // item keeps the generic title and label with the login text as detail.
            populateActionItemMessage(aib, error_string);

            Class authActivity = AppComponents.getAppManager().getNavigator(context).getSecondaryClass();

            aib.setIntent(new Intent(context.getApplicationContext(), authActivity));
        } else if (error instanceof HttpException) {
            HttpException exception = (HttpException) error;

            if (451 == exception.code()) {
                aib.setLabel(preferences.getGeoBlockingMessage());
                aib.setKey(preferences.getGeoBlockingTitle());
                aib.setVisible(false);
                aib.setIconUrl(exception.code() + "");
            } else {
                String networkString = preferences.getGenericMessageMessage();
                final String errorCodeString = context.getString(error_code_str);
                String statusCode = ErrorReport.getInstance().getErrorCode();
                String httpErrorString = String
                    .format("%1$s %2$s %3$s %4$s", networkString, errorCodeString,
                        statusCode,
                        exception.code());
                aib.setLabel(httpErrorString);
                aib.setKey(preferences.getGenericMessageTitle());
                aib.setVisible(true);
                aib.setIconUrl(exception.code() + "");
                aib.setDeeplink("");
            }
        } else if (error instanceof IOException) {
            aib.setEnabled(true);
            aib.setLabel(preferences.getNoInternetMessage());
            aib.setKey(preferences.getPhoneNumber());
        } else if (error instanceof ConnectLoginException) {
            String errorLogin = context.getString(login_server_error);
            populateActionItemMessage(aib, errorLogin);
        } else {
            populateActionItemMessage(aib, error.toString());
        }
    }

    /**
     * Shared fallback: the generic title and message from settings become key and label, the
     * specific text goes in the deeplink, which applyErrorPanel later passes to handleErrorReport
     * as the status message, and the icon URL is left empty so no HTTP code is implied.
     */
    private static void populateActionItemMessage(ActionItem.ActionItemBuilder actionItemBuilder,
        final String errorMessage) {
        AppPreferences preferences = AnalyticsConfigHolder.INSTANCE
            .getSettings();
        actionItemBuilder.setKey(preferences.getGenericMessageTitle());
        actionItemBuilder.setLabel(preferences.getGenericMessageMessage());
        actionItemBuilder.setIconUrl("");
        actionItemBuilder.setDeeplink(errorMessage);
        // Visibility is switched on only when error reports are not hidden, the same condition
        // under which the report is reset.
        resetAndShowItem(actionItemBuilder);
    }

    /**
     * Builds the standard generic dialog: settings title, dismissible and closeable, the code as
     * action label and the specific message as secondary label. With a code the message reads like
     * "Something went wrong Error code: PB 2001"; with a null or empty code it falls back to the
     * authorisation text filled with the generic message.
     */
    private static void showErrorDialogMessage(final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder,
        final String errorMessage,
        final String errorCode, final Context context) {
        AppPreferences preferences = AnalyticsConfigHolder.INSTANCE
            .getSettings();
        if (TextUtils.isEmpty(errorCode)) {
            String baseMessage = context
                .getString(video_authorisation_http_error, preferences.getGenericMessageMessage());
            // Formatting with a single %1$s returns the base message unchanged.
            String fullMessage = String.format("%1$s", baseMessage);
            errorDialogStateBuilder.setMessage(fullMessage);
        } else {
            String networkString = preferences.getGenericMessageMessage();
            final String errorCodeString = context.getString(error_code_str);
            String fullMessage = String.format("%1$s %2$s %3$s", networkString, errorCodeString,
                errorCode);
            errorDialogStateBuilder.setMessage(fullMessage);
        }
        errorDialogStateBuilder.setDismissible(true);
        errorDialogStateBuilder.setCloseable(true);
        errorDialogStateBuilder.setTitle(preferences.getGenericMessageTitle());
        errorDialogStateBuilder.setActionLabel(errorCode);
        errorDialogStateBuilder.setSecondaryLabel(errorMessage);
        resetAndCloseDialog(errorDialogStateBuilder);
    }

    /**
     * Resets the shared report and makes the item visible only when the app config does not hide
     * error reports; otherwise both are left as they are.
     */
    private static void resetAndShowItem(final ActionItem.ActionItemBuilder actionItemBuilder) {
        if (!AnalyticsConfigHolder.INSTANCE.getAppConfig().isErrorReportHidden()) {
            ErrorReport.getInstance().reset();
            actionItemBuilder.setVisible(true);
        }
    }

    /**
     * Resets the report and marks the dialog closeable only when error reports are not hidden;
     * callers that set closeable themselves keep that value otherwise.
     */
    private static void resetAndCloseDialog(final ErrorDialogState.ErrorDialogStateBuilder errorDialogStateBuilder) {
        if (!AnalyticsConfigHolder.INSTANCE.getAppConfig().isErrorReportHidden()) {
            ErrorReport.getInstance().reset();
            errorDialogStateBuilder.setCloseable(true);
        }
    }

    /**
     * Runs the clipboard copy, the confirmation snackbar and the copy-button restore on the view's
     * message queue, because the IP callbacks that lead here run on an IO thread. With a null
     * panel only the copy and snackbar happen.
     */
    private static void postCopyAction(final ErrorPanel panel, final View view) {
        view.post(() -> {
            ErrorReport.getInstance().copyToClipboard("Copy text",
                ErrorReport.getInstance().toString());
            showCopiedSnackbar(view);
            if (panel != null) {
                panel.showCopyButton();
            }
        });
    }

    /**
     * Converts the error with toActionItem and renders it on the panel, then sets buttons: a
     * visible item shows network settings, a 451 icon code hides retry, and an enabled item shows
     * a copy button whose click builds and copies the report.
     */
    public static ActionItem applyErrorPanel(Context context, Throwable error, ErrorPanel view) {
        ActionItem actionItem = ErrorHandler.toActionItem(context, error);

        view.setAlertIconText(actionItem.getKey());
        view.setRetryMessage(actionItem.getLabel());
        view.setError(error);

        if (actionItem.isVisible()) {
            view.showNetworkSettings(context);
            // For a visible item the copy button is hidden here; an enabled item can show it again
            // further down.
            if (!AnalyticsConfigHolder.INSTANCE.getAppConfig().isErrorReportHidden()) {
                view.hideCopyButton();
            }
        }

        // isEmpty covers both null and empty icon URLs before parsing; for the geo-block item,
        // "451" parses to 451 and the retry button is hidden.
        if (!TextUtils.isEmpty(actionItem.iconUrl)
            && 451 == Integer.parseInt(actionItem.iconUrl)) {
            view.hideRetryButton();
        }

        if (actionItem.isEnabled() && !AnalyticsConfigHolder.INSTANCE.getAppConfig().isErrorReportHidden()) {
            view.showCopyButton();
            view.hideNetworkSettingsButton();
            // The click passes the icon URL, an HTTP code or empty, as status code and the
            // deeplink as status message, then hides the button; postCopyAction shows it again
            // once the copy is done.
            view.setCopyClickListener(v -> {
                ErrorHandler.handleErrorReport(context, error, v, view, actionItem.getIconUrl(),
                    actionItem.getDeeplink());
                view.hideCopyButton();
            });
        }

        // The panel is shown last, after every button state has been set.
        view.showError();

        return actionItem;
    }
}

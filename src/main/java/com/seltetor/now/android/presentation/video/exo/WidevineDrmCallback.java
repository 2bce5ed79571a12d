/*
 * Answers ExoPlayer's Widevine key and provisioning requests by blocking on a DRM session from the
 * app's repository, adding its session id to the license URL and posting the request through
 * VideoKeyMetaService. A successful response body becomes the returned license bytes. Any other
 * outcome notifies the ErrorListener, and the concurrency error codes throw a
 * ConcurrencyException. Other failures either post a PlayerErrorEvent and return null or throw a
 * WidevineLicenceException, depending on the reporting config. The SessionListener is notified
 * after each HTTP call that completes, whatever its status.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.net.Uri;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.ErrorReport;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.PlayerErrorEvent;
import com.seltetor.now.android.common.events.PlayerErrorType;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyException;
import com.seltetor.now.android.presentation.player.concurrency.ConcurrencyTooManyStreamsException;
import com.seltetor.now.android.repository.common.WidevineLicenceException;
import com.seltetor.now.android.repository.remote.VideoKeyMetaService;
import com.seltetor.now.android.repository.remote.json.LicenseErrorResponseDto;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import app.network.di.NetworkModule;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Response;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

public final class WidevineDrmCallback implements MediaDrmCallback {

    /**
     * License URL used when a key request carries none.
     */
    private final String serverUrl;
    private final SessionProvider sessionProvider;
    /**
     * Chooses the request type, download or streaming, that is sent to the session repository.
     */
    private final boolean isDownload;
    private final ErrorListener errorListener;
    private final SessionListener sessionListener;

    /**
     * Interface definition for handling license acquisition errors.
     */
    public interface ErrorListener {
        /**
         * Called when there is a license acquisition error.
         */
        void onLicenseError();
    }

    public interface SessionProvider {
        DrmSessionDto getSession();
    }

    public interface SessionListener {
        void onSessionNotified();
    }

    private static final Map<String, String> HEADERS = new HashMap<>();
    static {
        String WIDEVINE_SOAP_ACTION = "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense";
        HEADERS.put("Content-Type", "text/xml");
        HEADERS.put("SOAPAction", WIDEVINE_SOAP_ACTION);
    }

    public WidevineDrmCallback(String serverUrl,
                                      SessionProvider sessionProvider, boolean download, ErrorListener errorListener, SessionListener sessionListener) {
        this.serverUrl = serverUrl;
        this.sessionProvider = sessionProvider;
        final Map<String, String> optionalKeyRequestParameters = new HashMap<>();
        this.isDownload = download;
        this.errorListener = errorListener;
        this.sessionListener = sessionListener;
    }

    /**
     * Adds the session as the "ls_session" query parameter. If HttpUrl.parse yields null for the input, the
     * input string is returned unchanged.
     */
    private String appendSessionId(String url, String session) {
        // HttpUrl keeps existing query parameters and appends ls_session after them, encoding the
        // session value.
        HttpUrl parsedUrl = HttpUrl.parse(url);

        if (parsedUrl != null) {
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            builder.addQueryParameter("ls_session", session);
            url = builder.build().toString();
        }
        return url;
    }
    private void notifySessionListener() {
        // Both listeners are optional, and a null one is skipped.
        if (sessionListener != null) {
            sessionListener.onSessionNotified();
        }
    }

    private void notifyErrorListener() {
        if (errorListener != null) {
            errorListener.onLicenseError();
        }
    }

    private byte[] requestLicense(String defaultUrl, byte[] requestData, Map<String, String> requestProperties) throws IOException {
        // Passes no session, and this path serves provisioning requests.
        return requestLicenseWithSession(defaultUrl, requestData, requestProperties, null);
    }

    private byte[] requestLicenseWithSession(String defaultUrl, byte[] requestData, Map<String, String> requestProperties, DrmSessionDto sessionDto) throws IOException {
        // Describes the request only for the exceptions thrown below, and it is replaced when the
        // session URL is used.
        DataSpec dataSpec = new DataSpec(Uri.parse(defaultUrl));
        VideoKeyMetaService metaService = AppComponents.getAppManager().getVideoKeyMetaService();
        Single<DrmSessionDto> observableDrmSession;
        // L3 devices, or a set PlayerHelper flag, use the repository's refresh call, and all
        // others use its get call. Both pass the request type and false.
        if (ErrorReport.getInstance().isWidevineL3() || PlayerHelper.getDrmFlag()) {
            timber.log.Timber.i("License Request for SD Stream");
            observableDrmSession = AppComponents.getAppManager().getDrmSessionRepository().refreshDrmSession(getRequestType(), false).observeOn(AndroidSchedulers.mainThread());
        } else {
            timber.log.Timber.i("License Request for HD Stream");
            observableDrmSession = AppComponents.getAppManager().getDrmSessionRepository().getDrmSession(getRequestType(), false).observeOn(AndroidSchedulers.mainThread());
        }

        String updatedLicenseUrl = "";
        // Blocks the calling thread until the session single emits. A null session leaves the URL
        // empty, so the default URL is used.
        DrmSessionDto session = observableDrmSession.toBlocking().value();
        if (session != null) {
            // append_session_ID_to_url
            updatedLicenseUrl = appendSessionId(defaultUrl, session.getIrdetoControlDto().getSession());
        }

        Response<ResponseBody> response;
        try {
            if (!TextUtils.isEmpty(updatedLicenseUrl)) {
                dataSpec = new DataSpec(Uri.parse(updatedLicenseUrl));
                // The body is created with no media type, and requestProperties are passed
                // alongside it.
                response = metaService.getLicense(updatedLicenseUrl, requestProperties, RequestBody.create(requestData, null)).execute();
            } else {
                response = metaService.getLicense(defaultUrl, requestProperties, RequestBody.create(requestData, null)).execute();
            }

            // Runs for any completed call, success or not, but not when execute() throws.
            notifySessionListener();

            // A failed status or a missing body falls through to the error handling below.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    return body.bytes();
                }
            }

        } catch (Exception e) {
            // Any exception from the call is logged, reported to the error listener and wrapped in
            // a WidevineLicenceException inside the MediaDrmCallbackException.
            timber.log.Timber.e(e);
            notifyErrorListener();
            WidevineLicenceException exceptionWidevine = new WidevineLicenceException(e);
            throw new MediaDrmCallbackException(dataSpec, dataSpec.uri, null, requestData.length, exceptionWidevine);
        }

        /*
            handle_error_response
         */
        LicenseErrorResponseDto errorResponse = LicenseErrorResponseDto.Companion.parseError(response);
        // A non-numeric code makes parseInt throw NumberFormatException here. Codes 130401 and
        // 130402 are mapped to too many streams.
        if (errorResponse != null && errorResponse.getCode() != null) {
            if (Integer.parseInt(errorResponse.getCode()) == 130401 || Integer.parseInt(errorResponse.getCode()) == 130402) {
                // The event is posted only when the config enables error reporting and the
                // settings feature flag is on, while the listener is notified regardless.
                if (NetworkModule.analyticsConfigHolder.getConfig().isErrorReportingEnabled() && NetworkModule.analyticsConfigHolder.getSettings().isFeatureEnabled()) {
                    reportLicenseEvent(PlayerErrorType.CONCURRENCY_ERROR, errorResponse);
                }
                // notify the error listener
                notifyErrorListener();
                throw new MediaDrmCallbackException(dataSpec, dataSpec.uri,null, requestData.length,
                        new ConcurrencyException(new ConcurrencyTooManyStreamsException()));
            }
        }

        // Report licence error
        notifyErrorListener();
        // Uses the same flags as above: when both are on, the error is posted and null is returned
        // instead of throwing.
        if (NetworkModule.analyticsConfigHolder.getConfig().isErrorReportingEnabled() && NetworkModule.analyticsConfigHolder.getSettings().isFeatureEnabled()) {
            reportLicenseEvent(PlayerErrorType.WIDEVINE_LICENCE_ERROR, errorResponse);
            return null;
        } else {
            WidevineLicenceException exceptionWidevine = new WidevineLicenceException(errorResponse.getCode(),
                    new Throwable(errorResponse.getMessage()));

            throw new MediaDrmCallbackException(dataSpec, dataSpec.uri, null, requestData.length, exceptionWidevine);
        }
    }

    private String getRequestType() {
        return isDownload ? "download" : "streaming";
    }

    /**
     * Adds contentId as a query parameter to the license endpoint returned by AuthConfig.server.
     */
    public static String buildLicenseUrl(String contentId) {
        String licenseURL = com.seltetor.now.android.auth.AuthConfig.server("https://licensev2.media-provider.example/licenseServer/widevine/v1/afl/license");
        HttpUrl.Builder builder = HttpUrl.parse(licenseURL).newBuilder();
        builder.addQueryParameter("contentId", contentId);
        return builder.build().toString();
    }

    /**
     * Each key request gets a new map whose only header is an octet-stream Content-Type.
     */
    private Map<String, String> createRequestHeaders(UUID uuid) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        return headers;
    }

    private void reportLicenseEvent(PlayerErrorType eventType, LicenseErrorResponseDto errorDto) {
        // Posts the event type with two empty strings to the app-wide EventBus.
        PlayerErrorEvent playerErrorEvent = new PlayerErrorEvent(eventType, "", "");
        EventBus.getInstance().post(playerErrorEvent);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        timber.log.Timber.d("executeKeyRequest, uuid: %s, requestUrl: %s, defaultUrl: %s", uuid, request.getLicenseServerUrl(), serverUrl);

        byte[] responseBody = null;
        String url = request.getLicenseServerUrl();

        // The URL in the key request wins, and serverUrl is used when it is null or empty.
        if (TextUtils.isEmpty(url)){ url = serverUrl; }
        if (TextUtils.isEmpty(url)){ url = serverUrl; }

        DrmSessionDto sessionDto = null;
        // Without a provider the session stays null.
        if (sessionProvider != null) {
            sessionDto = sessionProvider.getSession();
        }
        // Do licence request in a blocking way.
        try {
            timber.log.Timber.d("License acquisition: %s", url);
            responseBody = requestLicenseWithSession(url, request.getData(), createRequestHeaders(uuid), sessionDto);
        } catch (IOException e) {
            // Each IOException thrown directly in requestLicenseWithSession is a
            // MediaDrmCallbackException, which this cast relies on.
            throw (MediaDrmCallbackException) e;
        }

        return responseBody;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        timber.log.Timber.d("executeProvisionRequest, uuid: %s", uuid);
        byte[] responseBody = null;
        // The signed request passed through Util.fromUtf8Bytes is joined with '&', which assumes
        // getDefaultUrl() already carries a query string.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());

        try {
            // Sends an empty body with no headers, but still goes through the session lookup and
            // error handling of a key request.
            responseBody = requestLicense(url, new byte[0], new HashMap<>());
        } catch (IOException e) {
            // The failing URL goes to analytics before the exception is rethrown.
            AppComponents.getAppManager().getAnalytics().onIoError(url, e);
            throw (MediaDrmCallbackException) e;
        }

        return responseBody;
    }
}

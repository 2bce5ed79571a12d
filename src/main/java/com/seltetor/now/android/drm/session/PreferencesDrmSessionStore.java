/*
 * Persists DRM sessions per content id in the app's default SharedPreferences, with each field
 * under a key made by formatting a pattern with that id, so each content id and session kind gets
 * its own slots. Save methods put all fields through one editor and apply them together. Load
 * methods first test expiry, then rebuild a DrmSessionDto only when the required strings are
 * non-empty, and otherwise return null. Irdeto control sessions keep their expiry as the server
 * string, checked by isSessionExpired with a safety margin, while ticket sessions keep epoch
 * millis compared directly with the current time.
 */
package com.seltetor.now.android.drm.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class PreferencesDrmSessionStore implements DrmSessionStore {
    /**
     * Ticket session keys. Here expiry is a long of epoch millis, unlike the Irdeto control slots
     * below, which keep expiry as the raw server string.
     */
    private static final String PREFERENCE_SESSION_ID_PATTERN = "PREFERENCE_SESSION_ID_%s";
    private static final String PREFERENCE_TICKET_ID_PATTERN = "PREFERENCE_TICKET_ID_%s";
    private static final String PREFERENCE_SESSION_EXPIRY_MILLIS_PATTERN = "PREFERENCE_SESSION_EXPIRY_MILLIS_%s";
    /**
     * Used to reach the application context for preferences, and passed directly to the
     * connectivity check in the streaming loaders.
     */
    private final Context context;

    /**
     * Each session kind (download, SD streaming, streaming) has its own four keys for JWT, type,
     * expiry and streaming filter, so saving one kind never overwrites another for the same
     * content. For content id "abc" the JWT key becomes
     * PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_JWT_abc.
     */
    private static final String PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_JWT_PATTERN = "PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_JWT_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_TYPE_PATTERN = "PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_TYPE_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_EXPIRY_PATTERN = "PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_EXPIRY_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_STREAMING_FILTER_PATTERN = "PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_STREAMING_FILTER_%s";

    private static final String PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_JWT_PATTERN = "PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_JWT_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_TYPE_PATTERN = "PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_TYPE_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_EXPIRY_PATTERN = "PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_EXPIRY_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_STREAMING_FILTER_PATTERN = "PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_STREAMING_FILTER_%s";

    private static final String PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_JWT_PATTERN = "PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_JWT_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_TYPE_PATTERN = "PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_TYPE_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_EXPIRY_PATTERN = "PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_EXPIRY_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_STREAMING_FILTER_PATTERN = "PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_STREAMING_FILTER_%s";

    /**
     * Per-content flags. The SD one is written only by saveSdStreamingSession and read only by
     * loadSdStreamingSession.
     */
    private static final String PREFERENCE_IRDETO_CONTROL_IS_RETRY_PLAYBACK_PATTERN = "PREFERENCE_IRDETO_CONTROL_IS_RETRY_PLAYBACK_%s";
    private static final String PREFERENCE_IRDETO_CONTROL_IS_SD_STREAMING_PATTERN = "PREFERENCE_IRDETO_CONTROL_IS_SD_STREAMING_%s";

    /**
     * Savers and isRetryPlayback call context.getApplicationContext() without a null check, so
     * they need a non-null context; the loaders return null instead.
     */
    public PreferencesDrmSessionStore(Context context) {
        this.context = context;
    }

    /**
     * Parses the expiry as an ISO local date-time with no offset, reads it as UTC, and reports
     * expired once now reaches the shifted time. For example, expiry 10:00:00 with a 60000 ms
     * margin is expired from 09:59:00 UTC on.
     */
    private boolean isSessionExpired(String sessionExpiry) {
        try {
            Timber.d("Expiry Time From server %s", sessionExpiry);
            // ISO_LOCAL_DATE_TIME rejects the empty default for a missing key and any text with an
            // offset such as a trailing Z, so both throw and end in the catch.
            ZonedDateTime expiresUTC = LocalDateTime
                    .parse(sessionExpiry, DateTimeFormatter.ISO_LOCAL_DATE_TIME).atZone(ZoneId.of("UTC"));
            if (expiresUTC != null) {
                Timber.d("Expiry Time in UTC %s", expiresUTC.toString());
                ZonedDateTime nowUTC = Instant.now().atZone(ZoneId.of("UTC"));

                Timber.d("Current Time in UTC %s", nowUTC.toString());
                // The session is treated as expired a fixed margin before its real expiry
                ZonedDateTime alteredExpiryUTC = Instant
                        .ofEpochMilli(expiresUTC.toInstant().toEpochMilli() - Constants.timeoutMillis)
                        .atZone(ZoneId.of("UTC"));
                Timber.i("Altered expiry time in UTC %s",
                        alteredExpiryUTC.toString());
                if (expiresUTC != null) {
                    // Equality also counts as expired, so the shifted boundary instant itself
                    // triggers a re-fetch.
                    if (nowUTC.isAfter(alteredExpiryUTC)
                            || nowUTC.isEqual(alteredExpiryUTC)) {
                        Timber.i("DRM session expired, to be re-fetched");
                        return true;
                    } else {
                        return false;
                    }

                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void saveDownloadSession(DrmSessionDto session, String contentId) {
        // The dto's Irdeto control object must be non-null, since every field is read from it.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        // Per SharedPreferences, putting a null string removes that key, so a missing field clears
        // any older value.
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_JWT_PATTERN, contentId), session.getIrdetoControlDto().getSession());
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_TYPE_PATTERN, contentId), session.getIrdetoControlDto().getType());
        // Stored verbatim, so it must be in the local date-time form isSessionExpired parses, or
        // later loads treat the session as expired.
        String formattedExpiry = session.getIrdetoControlDto().getExpiry();
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_EXPIRY_PATTERN, contentId), formattedExpiry);
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_STREAMING_FILTER_PATTERN, contentId), session.getIrdetoControlDto().getStreamingFilter());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate load sees the new values.
        edit.apply();
    }

    /**
     * Returns null unless a stored expiry lies in the future and both ticket and session id are
     * non-empty. No margin is applied here, and at the exact expiry instant the session still
     * counts as valid.
     */
    @Override
    public DrmSessionDto loadTicketSession(String contentId) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // A missing key yields 0, the epoch, which is always in the past, so an absent or cleared
        // expiry returns null.
        long storedExpiryMillis = prefs.getLong(String.format(PREFERENCE_SESSION_EXPIRY_MILLIS_PATTERN, contentId), 0);
        Instant expiryMillis = Instant.ofEpochMilli(storedExpiryMillis);
        if (Instant.now().isAfter(expiryMillis)) {
            return null;
        }

        DrmSessionDto session = new DrmSessionDto();
        String ticketId = prefs.getString(String.format(PREFERENCE_TICKET_ID_PATTERN, contentId), null);
        String sessionId = prefs.getString(String.format(PREFERENCE_SESSION_ID_PATTERN, contentId), null);

        if (!StringUtils.isEmpty(ticketId) && !StringUtils.isEmpty(sessionId)) {
            // Instant.toString gives ISO-8601 with a Z suffix, the same form saveTicketSession
            // reads back with Instant.parse.
            session.setSessionIdAndTicket(sessionId, ticketId, expiryMillis.toString());
            return session;
        }
        return null;
    }

    /**
     * Removes only the ticket expiry. Ticket and session id stay stored, but loadTicketSession
     * then sees 0 and returns null, and the Irdeto control expiry keys are untouched.
     */
    @Override
    public void clearSessionExpiry(String contentId) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(String.format(PREFERENCE_SESSION_EXPIRY_MILLIS_PATTERN, contentId));
        edit.apply();
    }

    @Override
    public void saveTicketSession(DrmSessionDto session, String contentId) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(String.format(PREFERENCE_TICKET_ID_PATTERN, contentId), session.getTicket());
        edit.putString(String.format(PREFERENCE_SESSION_ID_PATTERN, contentId), session.getSessionId());

        // Instant.parse needs an ISO-8601 instant with a zone such as "...T10:00:00Z". Any other
        // form throws here before apply, so nothing from this call is stored.
        Instant expiry = Instant.parse(session.getExpiryDatetime());
        edit.putLong(String.format(PREFERENCE_SESSION_EXPIRY_MILLIS_PATTERN, contentId), expiry.toEpochMilli());
        edit.apply();
    }

    @Override
    public void setRetryPlayback(String contentId, boolean retryPlayback) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(String.format(PREFERENCE_IRDETO_CONTROL_IS_RETRY_PLAYBACK_PATTERN, contentId), retryPlayback);
        edit.apply();
    }

    @Override
    public DrmSessionDto loadDownloadSession(String contentId, Boolean forceFetch) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A missing expiry defaults to "", which isSessionExpired reports as expired.
        String storedIrdetoControlExpiry = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_EXPIRY_PATTERN, contentId), "");
        // Unlike the streaming loaders, a true flag here returns the stored session even when
        // expired. forceFetch is unboxed only when the session is expired, so a null flag throws
        // only in that case.
        if (isSessionExpired(storedIrdetoControlExpiry) && !forceFetch) {
            return null;
        }
        DrmSessionDto session = new DrmSessionDto();
        String storedIrdetoControlType = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_TYPE_PATTERN, contentId), null);
        String storedIrdetoControlJwt = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_JWT_PATTERN, contentId), null);
        String storedIrdetoControlStreamingFilter = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_DOWNLOAD_SESSION_STREAMING_FILTER_PATTERN, contentId), null);

        // The type and JWT are required, while the streaming filter may be null. Even with
        // forceFetch true, missing type or JWT still gives null.
        if (!StringUtils.isEmpty(storedIrdetoControlType) && !StringUtils.isEmpty(storedIrdetoControlJwt)) {
            session.setSessionTypeAndExpiry(storedIrdetoControlJwt, storedIrdetoControlType,
                    storedIrdetoControlExpiry, storedIrdetoControlStreamingFilter, false);
            return session;
        }
        return null;
    }

    @Override
    public void saveSdStreamingSession(DrmSessionDto session, String contentId) {
        // Same layout as saveStreamingSession, plus a separate key holding the SD stream flag.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_JWT_PATTERN, contentId), session.getIrdetoControlDto().getSession());
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_TYPE_PATTERN, contentId), session.getIrdetoControlDto().getType());
        // Only this saver writes the SD flag, so loadSdStreamingSession's default false applies
        // when it was never saved.
        edit.putBoolean(String.format(PREFERENCE_IRDETO_CONTROL_IS_SD_STREAMING_PATTERN, contentId), session.getIrdetoControlDto().isSDStream());
        String formattedExpiry = session.getIrdetoControlDto().getExpiry();
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_EXPIRY_PATTERN, contentId), formattedExpiry);
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_STREAMING_FILTER_PATTERN, contentId), session.getIrdetoControlDto().getStreamingFilter());
        edit.apply();
    }

    @Override
    public void saveStreamingSession(DrmSessionDto session, String contentId) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_JWT_PATTERN, contentId), session.getIrdetoControlDto().getSession());
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_TYPE_PATTERN, contentId), session.getIrdetoControlDto().getType());
        String formattedExpiry = session.getIrdetoControlDto().getExpiry();
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_EXPIRY_PATTERN, contentId), formattedExpiry);
        edit.putString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_STREAMING_FILTER_PATTERN, contentId), session.getIrdetoControlDto().getStreamingFilter());
        edit.apply();
    }

    @Override
    public DrmSessionDto loadSdStreamingSession(String contentId, Boolean refresh) {
        if (context == null || refresh) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }


        // Checked before reading preferences, so while offline even a valid stored session is not
        // returned.
        if (!NetworkUtils.isConnected(context)) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String storedIrdetoControlExpiry = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_EXPIRY_PATTERN, contentId), "");
        // A missing or unparseable expiry counts as expired and yields null.
        if (isSessionExpired(storedIrdetoControlExpiry)) {
            return null;
        }
        Timber.i("DRM session not expired");
        DrmSessionDto session = new DrmSessionDto();
        String storedIrdetoControlType = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_TYPE_PATTERN, contentId), null);
        String storedIrdetoControlJwt = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_JWT_PATTERN, contentId), null);
        String storedIrdetoControlStreamingFilter = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_SD_STREAMING_SESSION_STREAMING_FILTER_PATTERN, contentId), null);
        // Missing flag defaults to false.
        boolean isSdStream = prefs.getBoolean(String.format(PREFERENCE_IRDETO_CONTROL_IS_SD_STREAMING_PATTERN, contentId), false);

        if (!StringUtils.isEmpty(storedIrdetoControlType) && !StringUtils.isEmpty(storedIrdetoControlJwt)) {
            session.setSessionTypeAndExpiry(storedIrdetoControlJwt, storedIrdetoControlType,
                    storedIrdetoControlExpiry, storedIrdetoControlStreamingFilter, isSdStream);
            return session;
        }
        return null;
    }

    @Override
    public boolean isRetryPlayback(String contentId) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getBoolean(String.format(PREFERENCE_IRDETO_CONTROL_IS_RETRY_PLAYBACK_PATTERN, contentId), false);
    }

    @Override
    public DrmSessionDto loadStreamingSession(String contentId, Boolean refresh) {
        if (context == null || refresh) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }


        if (!NetworkUtils.isConnected(context)) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String storedIrdetoControlExpiry = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_EXPIRY_PATTERN, contentId), "");
        if (isSessionExpired(storedIrdetoControlExpiry)) {
            return null;
        }
        Timber.i("DRM session not expired");
        DrmSessionDto session = new DrmSessionDto();
        String storedIrdetoControlType = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_TYPE_PATTERN, contentId), null);
        String storedIrdetoControlJwt = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_JWT_PATTERN, contentId), null);
        String storedIrdetoControlStreamingFilter = prefs.getString(String.format(PREFERENCE_IRDETO_CONTROL_STREAMING_SESSION_STREAMING_FILTER_PATTERN, contentId), null);

        // Both type and JWT must be non-empty, otherwise null is returned even though the expiry
        // check passed.
        if (!StringUtils.isEmpty(storedIrdetoControlType) && !StringUtils.isEmpty(storedIrdetoControlJwt)) {
            session.setSessionTypeAndExpiry(storedIrdetoControlJwt, storedIrdetoControlType,
                    storedIrdetoControlExpiry, storedIrdetoControlStreamingFilter, false);
            return session;
        }
        return null;
    }

}

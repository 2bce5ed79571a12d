/*
 * Stores one offline download as a Realm record, keyed by its server id, with its transfer
 * progress, failure reason, licence state, owner and expiry data. The integer codes in
 * downloadState and licenseState are read by the is* predicates. getStatusText tests those
 * predicates one after another to build a localized status line, and the line can be colored.
 * Times are stored as epoch seconds and durations as plain seconds, and both are turned into
 * threeten types on read. Once set, the expiry and played instants only move earlier, and the
 * methods at the end forward to the same accessors under other names.
 */
package com.seltetor.now.android.repository.realm.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.utils.DateFormatHelper;

import app.common.res.values.PaletteColors;
import app.common.res.values.AppStrings;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Every field is read and written through its realmGet$/realmSet$ pair, and the public getters and
 * setters go through those pairs rather than touching fields directly.
 */
public class Download extends RealmObject {

    /**
     * Realm primary key, so at most one Download exists per downloadServerId; it is set through
     * setDownloadServerId or setServerId.
     */
    @PrimaryKey
    private String downloadServerId;
    /**
     * 0 queued, 1 downloading, 2 paused, 4 failed, 5 licence phase (licenseState then decides the
     * text); any other value, such as 3, falls through to the suspended text in getStatusText.
     */
    private int downloadState;
    private long size;
    /**
     * Percent complete: getProgressText prints it with a percent sign and getDownloadedBytes
     * divides it by 100.
     */
    private float progress;
    private String url;
    private int failReason;
    /**
     * 0 or 1 acquiring, 2 acquired, 3 needs user intervention; the predicates consult it only
     * while downloadState is 5.
     */
    private int licenseState;
    /**
     * Epoch seconds of the earliest play, boxed so null can stand for never played;
     * getPlayedDateTime then returns null.
     */
    private Long datePlayed;
    private String licenseErrorMessage;
    /**
     * Both expiry durations are plain seconds, exposed as Duration by getCompleteExpiry and
     * getPlayedExpiry.
     */
    private long completeExpirySeconds;
    private long playedExpirySeconds;
    private int serverDownloadState;
    /**
     * Epoch seconds, read back in the system default zone by getExpiryDateTime and shown in the
     * available-until status text.
     */
    private long dateExpiry;
    private String username;
    private String userId;
    private byte[] licenseData;
    private String licenseUrl;

    private VideoMetadata videoMetadata;
    /**
     * Starts as an empty list from the constructor, so a new instance returns a list, not null,
     * from getRepresentationKeys and getKeys.
     */
    private RealmList<DownloadRepresentationKey> keys;

    /**
     * Defaults for a new record: queued state, fail reason 3 (which failReasonText maps to the
     * unknown text), licence state 0 and an empty key list.
     */
    public Download() {
        realmSet$downloadState(0);
        realmSet$failReason(3);
        realmSet$licenseState(0);
        // The default expiry is built from now and 3650 days. updateDateExpiry only replaces it
        // when the new date passes its isBefore check against the stored value.
        realmSet$dateExpiry(Instant.now().plus(3650, ChronoUnit.DAYS).getEpochSecond());

        realmSet$keys(new RealmList<>());
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public String getDownloadUrl() {
        return realmGet$url();
    }

    public long getDownloadSize() {
        return realmGet$size();
    }

    public String getUsername() {
        return realmGet$username();
    }

    public byte[] getLicenseData() {
        return realmGet$licenseData();
    }

    public String getLicenseErrorMessage() {
        return realmGet$licenseErrorMessage();
    }

    public int getServerDownloadState() {
        return realmGet$serverDownloadState();
    }

    public int getFailReason() {
        return realmGet$failReason();
    }

    public int getLicenseState() {
        return realmGet$licenseState();
    }

    public int getDownloadState() {
        return realmGet$downloadState();
    }

    /**
     * The first matching branch picks the text; examples: state 1 with progress 37.8 gives "37%",
     * state 0 gives the queued label, a space and the percent, and state 5 with licence state 4
     * matches none of the licence checks and ends in the suspended text.
     */
    public SpannableString getStatusText(Context context) {
        SpannableString spanString;
        if (isLicenceAcquired()) {
            spanString = availableUntilSpan(context);
        } else if (isAcquiringLicence()) {
            spanString = new SpannableString(context.getString(AppStrings.acquiring_licence));
        } else if (isFailed()) {
            spanString = new SpannableString(failReasonText(context));
        } else if (needsLicenceUserIntervention()) {
            // Prefers the message saved with the record; the generic intervention string is used
            // only when none was stored.
            String text = getLicenseErrorMessage();
            if (text == null) {
                text = context.getString(AppStrings.download_fail_reason_licence_error_user_intervention);
            }
            spanString = new SpannableString(text);
        } else if (isDownloading()) {
            spanString = new SpannableString(getProgressText());
        } else if (isQueued()) {
            spanString = new SpannableString(context.getString(AppStrings.download_queued) + " " + getProgressText());
        } else if (isPaused()) {
            spanString = new SpannableString(context.getString(AppStrings.download_paused_with_progress) + " " + getProgressText());
        } else {
            spanString = new SpannableString(context.getString(AppStrings.suspended_download));
        }
        return spanString;
    }

    public VideoMetadata getVideoMetadata() {
        return realmGet$videoMetadata();
    }

    public RealmList<DownloadRepresentationKey> getRepresentationKeys() {
        return realmGet$keys();
    }

    public Duration getCompleteExpiry() {
        // Duration.ofSeconds turns the stored count back into a Duration, so 7200 reads as two
        // hours.
        return Duration.ofSeconds(realmGet$completeExpirySeconds());
    }

    public Duration getPlayedExpiry() {
        return Duration.ofSeconds(realmGet$playedExpirySeconds());
    }

    public ZonedDateTime getExpiryDateTime() {
        // Uses the device's current default zone, so the same stored second can show a different
        // local time after a zone change.
        return Instant.ofEpochSecond(realmGet$dateExpiry()).atZone(ZoneId.systemDefault());
    }

    public ZonedDateTime getPlayedDateTime() {
        // Returns null when no play has been recorded.
        return realmGet$datePlayed() != null ? ZonedDateTime.ofInstant(Instant.ofEpochSecond(realmGet$datePlayed()), ZoneId.systemDefault()) : null;
    }

    /**
     * Colors the whole line red when expiry is less than two days away, otherwise white; e.g. now
     * Monday 10:00 and expiry Wednesday 09:00 is before Wednesday 10:00, so it is red. When
     * DateFormatHelper.isSameDay reports today, only the time is shown, otherwise a medium date.
     */
    private SpannableString availableUntilSpan(Context context) {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime expiry = getExpiryDateTime();
        int expiryColor;
        if (expiry.isBefore(now.plusDays(2))) {
            expiryColor = ContextCompat.getColor(context, PaletteColors.download_expiring_red);
        } else {
            expiryColor = ContextCompat.getColor(context, PaletteColors.white);
        }

        DateFormatHelper dateformat = new DateFormatHelper();
        String dateText;
        if (dateformat.isSameDay(now, expiry)) {
            dateText = dateformat.formatTime(expiry);
        } else {
            dateText = dateformat.formatMediumDate(expiry);
        }

        String availabilityText = context.getString(AppStrings.available_until, dateText);
        SpannableString spannableString = new SpannableString(availabilityText);
        // The span covers the full string, from index 0 to its length, so the color applies to
        // label and date alike.
        spannableString.setSpan(new ForegroundColorSpan(expiryColor), 0, availabilityText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public String getDownloadServerId() {
        return realmGet$downloadServerId();
    }

    public long realmGet$size() {
        return size;
    }

    public String realmGet$userId() {
        return userId;
    }

    public float getDownloadProgress() {
        return realmGet$progress();
    }

    public String realmGet$url() {
        return url;
    }

    public int realmGet$failReason() {
        return failReason;
    }

    public String getProgressText() {
        // The cast truncates toward zero, so 42.9 prints as "42%"; Locale.US keeps the digits
        // ASCII whatever the device locale.
        int percentNormal = (int) getDownloadProgress();
        return String.format(Locale.US, "%1$d%%", percentNormal);
    }

    private String failReasonText(Context context) {
        // 0 server, 1 network, 2 insufficient space, 4 download limit, 5 file not found; the
        // default 3 and any other code give the unknown text.
        if (getFailReason() == 2) {
            return context.getString(AppStrings.download_fail_reason_insufficient_space);
        } else if (getFailReason() == 0) {
            return context.getString(AppStrings.download_failreason_server);
        } else if (getFailReason() == 1) {
            return context.getString(AppStrings.download_failreason_network);
        } else if (getFailReason() == 4) {
            return context.getString(AppStrings.download_failreason_download_limit);
        } else if (getFailReason() == 5) {
            return context.getString(AppStrings.download_failreason_file_not_found);
        } else {
            return context.getString(AppStrings.download_failreason_unknown);
        }
    }

    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String username) {
        this.username = username;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public void realmSet$downloadServerId(String serverId) { this.downloadServerId = serverId; }

    public void realmSet$progress(float progress) {
        this.progress = progress;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$size(long size) {
        this.size = size;
    }

    public void realmSet$failReason(int failReason) {
        this.failReason = failReason;
    }

    public String realmGet$downloadServerId() {
        return downloadServerId;
    }

    public Long realmGet$datePlayed() {
        return datePlayed;
    }

    public void realmSet$datePlayed(Long datePlayed) {
        this.datePlayed = datePlayed;
    }

    public long realmGet$completeExpirySeconds() {
        return completeExpirySeconds;
    }

    public void realmSet$completeExpirySeconds(long completeExpirySeconds) {
        this.completeExpirySeconds = completeExpirySeconds;
    }

    public long realmGet$playedExpirySeconds() {
        return playedExpirySeconds;
    }

    public void realmSet$playedExpirySeconds(long playedExpirySeconds) {
        this.playedExpirySeconds = playedExpirySeconds;
    }

    public int realmGet$serverDownloadState() {
        return serverDownloadState;
    }

    public void realmSet$serverDownloadState(int serverDownloadState) {
        this.serverDownloadState = serverDownloadState;
    }

    public int realmGet$licenseState() {
        return licenseState;
    }

    public void realmSet$licenseState(int licenseState) {
        this.licenseState = licenseState;
    }

    public long realmGet$dateExpiry() {
        return dateExpiry;
    }

    public void realmSet$dateExpiry(long dateExpiry) {
        this.dateExpiry = dateExpiry;
    }

    public int realmGet$downloadState() {
        return downloadState;
    }

    public void realmSet$downloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public VideoMetadata realmGet$videoMetadata() {
        return videoMetadata;
    }

    public void realmSet$videoMetadata(VideoMetadata videoMetadata) {
        this.videoMetadata = videoMetadata;
    }

    public void realmSet$licenseErrorMessage(String licenseErrorMessage) {
        this.licenseErrorMessage = licenseErrorMessage;
    }

    public String realmGet$licenseErrorMessage() {
        return licenseErrorMessage;
    }

    /**
     * True for state 0, or for state 5 with licence state 0 or 1.
     */
    public boolean isQueuedOrAcquiringLicence() {
        return isQueued() || isAcquiringLicence();
    }

    private boolean isQueued() {
        return getDownloadState() == 0;
    }

    public boolean hasLicenceError() {
        // Same condition as needsLicenceUserIntervention: state 5 with licence state 3.
        return getDownloadState() == 5 && getLicenseState() == 3;
    }

    public boolean isAcquiringLicence() {
        return getDownloadState() == 5 && (getLicenseState() == 1 || getLicenseState() == 0);
    }

    public boolean needsLicenceUserIntervention() {
        return getDownloadState() == 5 && getLicenseState() == 3;
    }

    public boolean isLicenceAcquired() {
        return getDownloadState() == 5 && getLicenseState() == 2;
    }

    public boolean isFailed() {
        return getDownloadState() == 4;
    }

    public boolean isDownloading() {
        return getDownloadState() == 1;
    }

    public boolean isPaused() {
        return getDownloadState() == 2;
    }

    public void setCompleteExpiry(Duration newDateCompleteExpiry) {
        // Only whole seconds are stored, because Duration.getSeconds drops the nanosecond part, so
        // 1.9 s is kept as 1.
        realmSet$completeExpirySeconds(newDateCompleteExpiry.getSeconds());
    }

    public void setExpiryDateTime(ZonedDateTime newDateExpiry) {
        // Stores epoch seconds. The stored value changes only when the new date passes isBefore against
        // the current expiry, so calls that fail that check are ignored.
        if (newDateExpiry.isBefore(getExpiryDateTime())) {
            realmSet$dateExpiry(newDateExpiry.toEpochSecond());
        }
    }

    // keeps the earliest played date
    public void setPlayedDateTime(ZonedDateTime newDatePlayed) {
        // The first call just stores the value; after that the smaller epoch second wins, e.g.
        // stored 1000 with new 900 stores 900, while new 1200 leaves 1000.
        if (realmGet$datePlayed() == null) {
            realmSet$datePlayed(newDatePlayed.toEpochSecond());
        } else {
            realmSet$datePlayed(Math.min(newDatePlayed.toEpochSecond(), realmGet$datePlayed()));
        }
    }

    public void setDownloadProgress(float progress) {
        realmSet$progress(progress);
    }

    public void setDownloadServerId(String serverId) {
        realmSet$downloadServerId(serverId);
    }

    public void setDownloadSize(long fileSize) {
        realmSet$size(fileSize);
    }

    public void setDownloadState(int downloadState) {
        realmSet$downloadState(downloadState);
    }

    public void setDownloadUrl(String url) {
        realmSet$url(url);
    }

    public void setLicenseData(byte[] licenseData) { realmSet$licenseData(licenseData); }

    public void setFailReason(int failReason) {
        realmSet$failReason(failReason);
    }

    public void setLicenseErrorMessage(String licenseErrorMessage) {
        realmSet$licenseErrorMessage(licenseErrorMessage);
    }

    public void setLicenseState(int licenseState) {
        realmSet$licenseState(licenseState);
    }

    public void setPlayedExpiry(Duration newDatePlayedExpiry) {
        realmSet$playedExpirySeconds(newDatePlayedExpiry.getSeconds());
    }

    public void setServerDownloadState(int serverDownloadState) { realmSet$serverDownloadState(serverDownloadState); }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public void setVideoMetadata(VideoMetadata videoMetadata) {
        realmSet$videoMetadata(videoMetadata);
    }

    public String realmGet$licenseUrl() {
        return licenseUrl;
    }

    public void realmSet$licenseUrl(String s) {
        licenseUrl = s;
    }

    /**
     * Raw RealmList type used by the persistence layer; getRepresentationKeys returns the same
     * list typed.
     */
    public RealmList realmGet$keys() {
        return keys;
    }

    public void realmSet$keys(RealmList list) {
        keys = list;
    }

    public void realmSet$licenseData(byte[] biteArray) {
        licenseData = biteArray;
    }

    public byte[] realmGet$licenseData() {
        return licenseData;
    }

    public float realmGet$progress() {
        return progress;
    }

    @Override
    public String toString() {
        // Only the scalar fields are listed; licence bytes, licence url, video metadata and keys
        // are left out.
        return "Download{"
                + "downloadServerId='" + realmGet$downloadServerId() + '\''
                + ", downloadState=" + realmGet$downloadState()
                + ", downloadSize=" + realmGet$size()
                + ", downloadProgress=" + realmGet$progress()
                + ", downloadUrl='" + realmGet$url() + '\''
                + ", failReason=" + realmGet$failReason()
                + ", licenseState=" + realmGet$licenseState()
                + ", datePlayed=" + realmGet$datePlayed()
                + ", licenseErrorMessage='" + realmGet$licenseErrorMessage() + '\''
                + ", completeExpirySeconds=" + realmGet$completeExpirySeconds()
                + ", playedExpirySeconds=" + realmGet$playedExpirySeconds()
                + ", serverDownloadState=" + realmGet$serverDownloadState()
                + ", dateExpiry=" + realmGet$dateExpiry()
                + ", username='" + realmGet$username() + '\''
                + ", userId='" + realmGet$userId() + '\''
                + '}';
    }

    // The names the download service, the DAO's callers and the screens use for the accessors
    // above.

    public float getProgress() {
        return getDownloadProgress();
    }

    public void setProgress(float progress) {
        setDownloadProgress(progress);
    }

    public void setSize(long size) {
        setDownloadSize(size);
    }

    public void setState(int state) {
        setDownloadState(state);
    }

    public String getUrl() {
        return getDownloadUrl();
    }

    public void setUrl(String url) {
        setDownloadUrl(url);
    }

    public void setServerId(String serverId) {
        setDownloadServerId(serverId);
    }

    public RealmList<DownloadRepresentationKey> getKeys() {
        return getRepresentationKeys();
    }

    public void updateExpiry(ZonedDateTime expiry) {
        // Goes through setExpiryDateTime, so the same only-if-earlier rule applies.
        setExpiryDateTime(expiry);
    }

    public void updatePlayedDate(ZonedDateTime played) {
        // Goes through setPlayedDateTime, so the earliest date is kept.
        setPlayedDateTime(played);
    }

    public Duration getCompleteExpiryDate() {
        return getCompleteExpiry();
    }

    public Duration getPlayedExpiryDate() {
        return getPlayedExpiry();
    }

    public boolean isLicenseReady() {
        return isLicenceAcquired();
    }

    public boolean isLicenseErrored() {
        return hasLicenceError();
    }

    // The downloads list compares rows by these two: the state, licence state, fail reason and
    // licence message that pick the status text, and the bytes fetched so far.
    public String getStateDescription() {
        // Example: state 4, licence state 0, fail reason 2 and no message give "4/0/2/null"; a
        // null message becomes the text "null".
        return getDownloadState() + "/" + getLicenseState() + "/" + getFailReason() + "/" + getLicenseErrorMessage();
    }

    public long getDownloadedBytes() {
        // Size times percent over 100, worked out in float and then truncated by the cast; e.g.
        // size 2,000,000 at progress 25.5 gives 510,000 bytes.
        return (long) (getDownloadSize() * getDownloadProgress() / 100);
    }
}

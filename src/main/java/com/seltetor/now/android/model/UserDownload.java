/*
 * A download record for a title on one device, with its season, episode and expiry time. Its one
 * computed method formats the expiry as coloured text relative to the current moment, and a static
 * comparator orders downloads by device id.
 */
package com.seltetor.now.android.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.seltetor.now.android.utils.DateFormatHelper;

import common.ui.theme.resources.PaletteColors;

import java.util.Comparator;

import org.threeten.bp.ZonedDateTime;

public class UserDownload {
    private String title;
    private String downloadId;
    private ZonedDateTime expiryTime;
    private int episode;
    private int season;
    private String deviceId;
    private String deviceName;

    public UserDownload(String title, String downloadId, ZonedDateTime expiryTime, int episode, int season, String deviceId, String deviceName) {
        this.title = title;
        this.downloadId = downloadId;
        this.expiryTime = expiryTime;
        this.episode = episode;
        this.season = season;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    /**
     * Uses the current time from the system default zone. When now and the expiry fall on the same
     * day, only the time is shown; otherwise a medium date is shown. The colour span covers the
     * whole string.
     */
    public SpannableString getExpiryDateFormatted(Context context) {
        DateFormatHelper dateFormatHelper = new DateFormatHelper();
        ZonedDateTime now = ZonedDateTime.now();
        String formattedExpiryTime;
        if (dateFormatHelper.isSameDay(now, expiryTime)) {
            formattedExpiryTime = dateFormatHelper.formatTime(expiryTime);
        } else {
            formattedExpiryTime = dateFormatHelper.formatMediumDate(expiryTime);
        }

        // The threshold is exactly 48 hours after now. An expiry at now plus 47 hours is red and
        // one at now plus 48 hours is not. Any expiry already in the past is also before the
        // threshold, so it is red.
        ZonedDateTime twoDaysFromNow = now.plusDays(2L);
        // When isBefore returns true against the value built from now, the text is red; otherwise white.
        boolean expiresWithinTwoDays = expiryTime.isBefore(twoDaysFromNow);
        int color = expiresWithinTwoDays ? PaletteColors.download_expiring_red : PaletteColors.white;
        int colorInt = ContextCompat.getColor(context, color);
        SpannableString spannableString = new SpannableString(formattedExpiryTime);
        spannableString.setSpan(new ForegroundColorSpan(colorInt), 0, formattedExpiryTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getEpisode() {
        return episode;
    }

    public int getSeason() {
        return season;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Episode, season and the device fields are left out of this text.
     */
    @Override
    public String toString() {
        return "UserDownload{" +
                "title='" + title + '\'' +
                ", downloadId='" + downloadId + '\'' +
                ", expiryTime=" + expiryTime +
                '}';
    }

    /**
     * Compares device ids only, so downloads on the same device count as equal; a null device id
     * in o1 throws a NullPointerException.
     */
    public static final Comparator<UserDownload> COMPARATOR = new Comparator<UserDownload>() {
        @Override
        public int compare(UserDownload o1, UserDownload o2) {
            return o1.getDeviceId().compareTo(o2.getDeviceId());
        }
    };
}

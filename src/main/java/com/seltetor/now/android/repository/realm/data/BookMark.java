/*
 * Holds a viewer's saved position in one video, in whole seconds, and decides where playback
 * should resume. Instances come from a server response through fromBookMarkResponse, from forVideo
 * with no position, or from the constructor. getResumePosition combines the stored seconds with
 * the video's duration and uses isWatched to restart finished videos from zero. The timestamp
 * field keeps a last-modified time in epoch milliseconds.
 */
package com.seltetor.now.android.repository.realm.data;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;
import com.seltetor.now.android.utils.DateFormatHelper;

import java.util.concurrent.TimeUnit;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.chrono.ChronoZonedDateTime;

public class BookMark {

    /**
     * Epoch milliseconds, set from the response's last-modified date; the shown code reads it only
     * in toString.
     */
    private long timestamp;
    private String videoId;
    private String genref;
    private long timeInSeconds;

    public BookMark() {
    }

    public BookMark(String videoId, String genref, long timeInSeconds) {
        this.videoId = videoId;
        this.genref = genref;
        this.timeInSeconds = timeInSeconds;
    }

    /**
     * The result has a null videoId, so callers that need it must set it with setVideoId.
     */
    public static BookMark fromBookMarkResponse(BookMarkResponseDto bookMarkResponse) {
        BookMark bookMark = new BookMark(null, bookMarkResponse.genref, TimeUnit.SECONDS.convert(bookMarkResponse.getTimeInSeconds(), TimeUnit.SECONDS));
        bookMark.setGenref(bookMarkResponse.getGenref());
        ChronoZonedDateTime lastModifiedDate = DateFormatHelper.parseDate(bookMarkResponse.getLastModifiedDate());
        // When parseDate returns null, ZonedDateTime.now() supplies the date so the timestamp is still set.
        if (lastModifiedDate == null) {
            lastModifiedDate = ZonedDateTime.now();
        }
        bookMark.setTimestamp(lastModifiedDate.toInstant().toEpochMilli());
        return bookMark;
    }

    /**
     * The position stays 0, so getResumePosition returns ZERO for this bookmark until
     * setTimeInSeconds is called.
     */
    public static BookMark forVideo(String videoId, String genref) {
        BookMark bookMark = new BookMark();
        bookMark.setVideoId(videoId);
        bookMark.setGenref(genref);
        return bookMark;
    }

    public String getGenref() {
        return genref;
    }

    public org.threeten.bp.Duration getResumePosition(org.threeten.bp.Duration videoDuration) {
        // Any of three cases restarts playback. isWatched runs before isZero but itself returns
        // false for durations of 0 or less, so no division by zero occurs. Example: with a 1000 s
        // duration, 500 s saved gives 50%, so 500 s is returned; 950 s saved gives 95%, so ZERO is
        // returned.
        if (this.timeInSeconds < 1 || isWatched(videoDuration) || videoDuration.isZero()) {
            return org.threeten.bp.Duration.ZERO;
        } else {
            return org.threeten.bp.Duration.ofSeconds(timeInSeconds);
        }
    }

    public long getTimeInSeconds() {
        return timeInSeconds;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Counts as watched once at least 92% of the duration has been reached.
     */
    public boolean isWatched(org.threeten.bp.Duration videoDuration) {
        if (videoDuration.getSeconds() <= 0) {
            return false;
        }
        // Integer division truncates. With getSeconds() at 1000, 920 gives 92 and counts as watched, while
        // 919 gives 91 and does not.
        return ((this.timeInSeconds * 100) / videoDuration.getSeconds()) >= 92;
    }

    public void setGenref(String genref) {
        this.genref = genref;
    }

    /**
     * TimeUnit.convert truncates to whole seconds, so 90500 milliseconds stores 90.
     */
    public void setTimeInSeconds(long time, TimeUnit unit) {
        this.timeInSeconds = TimeUnit.SECONDS.convert(time, unit);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        return "BookMark{" +
                "genref='" + genref + '\'' +
                ", timeInSeconds=" + timeInSeconds +
                ",videoId='" + videoId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

}

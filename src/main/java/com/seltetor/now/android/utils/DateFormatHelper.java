/*
 * Formats and parses threeten date-times for display. Each instance method first shifts its input
 * into the device's zone, captured when the helper is built, and then applies one of the shared
 * static patterns. formatShareTitle combines two of those methods with a resource separator. The
 * static methods need no instance. formatDuration turns a Duration into localized hour and minute
 * phrases, and parseDate tries several input formats in turn until one succeeds.
 */
package com.seltetor.now.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.resources.generated.values.AppStrings;
import app.resources.generated.values.PluralsRes;

import java.text.ParseException;

import logging.api.AppLog;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.format.FormatStyle;

public class DateFormatHelper {

    /**
     * Captured once in the constructor, so a later change to the system zone does not affect an
     * existing helper.
     */
    private final ZoneId zone;
    /**
     * ofPattern without a Locale uses the default locale at class load, so month and weekday names
     * in these patterns follow that locale.
     */
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter timeWithSecondsFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter minuteSecondFormat = DateTimeFormatter.ofPattern("mm:ss");
    private static final DateTimeFormatter hourMinuteColonFormat = DateTimeFormatter.ofPattern("HH':'mm");
    private static final DateTimeFormatter weekdayDayMonthTimeFormat = DateTimeFormatter.ofPattern("EE d MMM HH:mm");
    private static final DateTimeFormatter weekdayDayMonthFormat = DateTimeFormatter.ofPattern("EE d MMM");
    private static final DateTimeFormatter shortWeekdayDayMonthFormat = DateTimeFormatter.ofPattern("EEE, dd MMM");
    private static final DateTimeFormatter weekdayTimeFormat = DateTimeFormatter.ofPattern("EEEE dd MMM - HH:mm");
    private static final DateTimeFormatter isoDateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter isoDateTimeFormatWithTimeZone = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZZ");
    private static final DateTimeFormatter weekdayDayMonthYearShortFormat = DateTimeFormatter.ofPattern("EEE, dd MMM yy");
    private static final DateTimeFormatter dayMonthYearFormat = DateTimeFormatter.ofPattern("dd MMMM yyyy");
    private static final DateTimeFormatter dayMonthYearShortFormat = DateTimeFormatter.ofPattern("dd MMM yy");
    private static final DateTimeFormatter dayMonthYearTimeFormat = DateTimeFormatter.ofPattern("dd MMMM yyyy HH:mm");
    private static final DateTimeFormatter dayMonthFormat = DateTimeFormatter.ofPattern("d MMM");
    private static final DateTimeFormatter weekdayFormat = DateTimeFormatter.ofPattern("EE");

    /**
     * Localized rather than fixed, so field order and month spelling vary by locale.
     */
    private static final DateTimeFormatter mediumLocalizedFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

    public DateFormatHelper() {
        zone = ZoneId.systemDefault();
    }

    /**
     * Splits whole seconds into hours and leftover minutes and drops any remaining seconds. For
     * example, 5430 s gives 1 hour and (5430 - 3600) / 60 = 30 minutes. Each part that is zero is
     * replaced by the zero-value string, and trim removes any outer spaces around the joined
     * result.
     */
    public static String formatDuration(Context context, org.threeten.bp.Duration duration) {
        Resources res = context.getResources();

        int durationInSeconds = (int) duration.getSeconds();
        int hours = durationInSeconds / (60 * 60);
        int mins = (durationInSeconds - (hours * 60 * 60)) / 60;

        String hoursStr = pluralOrZero(res, PluralsRes.livetv_event_hours, AppStrings.livetv_event_zero_value, hours);
        String minsStr = pluralOrZero(res, PluralsRes.livetv_event_mins, AppStrings.livetv_event_zero_value, mins);
        return (hoursStr + " " + minsStr).trim();
    }

    private static String pluralOrZero(Resources r, int plurals, int zeroStringId, int number) {
        // number is passed twice: once to pick the plural form and once as the format argument
        // that fills the phrase.
        return number == 0 ? r.getString(zeroStringId) : r.getQuantityString(plurals, number, number);
    }

    public String formatIsoDateTime(org.threeten.bp.ZonedDateTime date) throws ParseException {
        // withZoneSameInstant keeps the moment but changes the wall-clock fields. For example,
        // 10:00Z printed for a +02:00 device zone shows 12:00.
        return date.withZoneSameInstant(zone).format(isoDateTimeFormat);
    }

    public String formatDayTime(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(weekdayDayMonthTimeFormat);
    }

    public String formatWeekdayDayMonth(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(weekdayDayMonthFormat);
    }

    public String formatDayMonthYearTime(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(dayMonthYearTimeFormat);
    }

    public String formatShortWeekdayDayMonth(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(shortWeekdayDayMonthFormat);
    }

    public String formatWeekday(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(weekdayFormat);
    }

    public String formatDayMonth(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(dayMonthFormat);
    }

    public String formatDayMonthYear(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(dayMonthYearFormat);
    }

    public String formatShareTitle(Context context, org.threeten.bp.ZonedDateTime date) {
        Resources res = context.getResources();
        // Date and time are both shifted to the device zone, so they always describe the same
        // local moment.
        return formatDayMonthYear(date) + res.getString(AppStrings.share_title_string_builder) + formatTime(date);
    }

    public String formatMediumDate(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(mediumLocalizedFormat);
    }

    public String formatWeekdayDayMonthYearShort(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(weekdayDayMonthYearShortFormat);
    }

    public String formatDayMonthYearShort(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(dayMonthYearShortFormat);
    }

    public boolean isSameDay(org.threeten.bp.ZonedDateTime date1, org.threeten.bp.ZonedDateTime date2) {
        // Compares calendar dates in the device zone, not in the inputs' own zones. In a +02:00
        // zone, 22:30Z and 23:30Z on the same UTC day become 00:30 and 01:30 on the next local
        // day, so the result is true.
        return date1.withZoneSameInstant(zone).toLocalDate().isEqual(date2.withZoneSameInstant(zone).toLocalDate());
    }

    public String formatTime(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(timeFormat);
    }

    public String formatHourMinute(org.threeten.bp.ZonedDateTime date) {
        return date.withZoneSameInstant(zone).format(hourMinuteColonFormat);
    }

    /**
     * Returns null for null or empty input. Otherwise it tries the formats in order and returns
     * the first that parses, or null if every attempt fails.
     */
    public static org.threeten.bp.ZonedDateTime parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            AppLog.debug("Empty date.");
            return null;
        }

        org.threeten.bp.ZonedDateTime date = null;

        try {
            // ISO_DATE_TIME needs an offset or zone in the text. Text without one fails here
            // silently and falls to the next attempt.
            date = org.threeten.bp.ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_DATE_TIME);
        } catch (DateTimeParseException e) {
            // fall through to the next pattern
        }

        if (date == null) {
            try {
                // Text with no offset is read as local time in the Africa/Johannesburg zone.
                date = LocalDateTime.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                        .atZone(ZoneId.of("Africa/Johannesburg"));
            } catch (DateTimeParseException e) {
                AppLog.error(e, "Failed to deserialize using custom pattern and SA timezone. Malformed date.");
            }
        }

        if (date == null) {
            try {
                // Handles milliseconds followed by a numeric offset such as +0200.
                DateTimeFormatter customFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = org.threeten.bp.ZonedDateTime.parse(dateStr, customFormat);
            } catch (DateTimeParseException e) {
                AppLog.error(e, "Failed to deserialize using custom pattern and SA timezone. Malformed date.");
            }
        }

        if (date == null) {
            try {
                DateTimeFormatter customFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS+SSSS");
                date = org.threeten.bp.ZonedDateTime.parse(dateStr, customFormat);
            } catch (DateTimeParseException e) {
                AppLog.error(e, "Failed to deserialize using custom pattern and SA timezone. Malformed date.");
            }
        }

        // Null here means every attempt failed; the failed attempts after the first have already
        // been logged.
        return date;
    }
}

/*
 * Converts between java.util.Date and epoch-millisecond Long values in both directions, passing
 * null through unchanged; fromDate gives the same result as toTimestamp.
 */
package com.welredor.android.common.room.converter;

import java.util.Date;

public final class DateConverters {
    public static final DateConverters instance = new DateConverters();

    public static final DateConverters INSTANCE = instance;

    private DateConverters() {
    }

    public static final Date toDate(Long value) {
        return value == null ? null : new Date(value.longValue());
    }

    public static final Long toTimestamp(Date value) {
        return value == null ? null : Long.valueOf(value.getTime());
    }


    public static final Long fromDate(Date value) {
        return toTimestamp(value);
    }
}

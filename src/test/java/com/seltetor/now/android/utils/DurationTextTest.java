package com.seltetor.now.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.pojos.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Duration;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * The texts that join a number to its unit or a date to its time: an episode's duration, the time
 * left before it expires, and the date of a shared event.
 */
@RunWith(RobolectricTestRunner.class)
public class DurationTextTest {

    @Test
    public void durationsTimeLeftAndShareDatesReadWithTheirUnitsAndJoiningWords() {
        Context context = AppComponents.getInstance();

        // A zero part adds nothing.
        assertEquals("30 mins", DateFormatHelper.formatDuration(context, Duration.ofMinutes(30)));
        assertEquals("1 hour", DateFormatHelper.formatDuration(context, Duration.ofMinutes(60)));
        assertEquals("1 hour 30 mins", DateFormatHelper.formatDuration(context, Duration.ofMinutes(90)));

        VideoItem expiring = new VideoItem();
        expiring.setExpiryDateTimeObject(ZonedDateTime.now().plusMinutes(135).plusSeconds(30));
        assertEquals("Available for 2h 15 min", VideoTextFormatter.buildAvailabilityText(context, expiring).toString());
        expiring.setExpiryDateTimeObject(ZonedDateTime.now().plusSeconds(30));
        assertEquals(context.getString(R.string.expiring_soon), VideoTextFormatter.buildAvailabilityText(context, expiring).toString());

        ZonedDateTime evening = ZonedDateTime.of(2026, 12, 17, 18, 0, 0, 0, ZoneId.systemDefault());
        assertEquals("17 December 2026 at 18:00", new DateFormatHelper().formatShareTitle(context, evening));
    }
}
